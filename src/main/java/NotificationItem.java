/*
 * Draws a list row for a chat, credit, file, photo or group-invite event, with an icon and text
 * chosen from an opcode and a direction. setState picks what is drawn on the right: state -1 shows
 * icon 19, state 1 shows icon 18, and state 2 replaces the label with a progress bar driven by
 * setValue and setMaxValue. Focusing the row makes the parent host, not the row itself, the
 * screen's command host.
 */
import javax.microedition.lcdui.Graphics;

public class NotificationItem extends TextItem {
	private ScreenHost parent;
	
	private int state;
	private int value;
	private int maxValue;
	
	public NotificationItem(String arg, boolean outgoing, char opcode, ScreenHost parent) {
	  super("", -1, null);
		
		this.parent = parent;
		// opcode picks the icon and text, and outgoing picks the variant. An unknown opcode leaves the
		// text empty.
		switch (opcode) {
		case 'C':
			icon = ImageCache.icons[0];
			if (outgoing) {
				// For an outgoing chat event, arg is looked up as a chat name, so it must name a
				// known chat.
				text = "Ngintun" + ChatEntry.getChatByName(arg).getTitle();
			} else {
				text = "Babaturan anyar " + TextUtil.displayName(arg);
			}
			break;
		case 'R':
			icon = ImageCache.icons[6];
			if (outgoing) {
				text = "Kintun" + arg + " GoCredits";
			} else {
				text = arg + " GoCredits";
			}
			break;
		case 'F':
			icon = ImageCache.icons[21];
			if (outgoing) {
				text = "Kintun file";
			} else {
				text = "File anyar (" +  arg + "kb)";
			}
			break;
		case 'I':
			icon = ImageCache.icons[20];
			if (outgoing) {
				text = "Kintun poto";
			} else {
				text = "Poto anyar (" +  arg + "kb)";
			}
			break;
		case 'G':
			icon = ImageCache.icons[27];
			if (outgoing) {
				text = "Invited to GroupChat";
			} else {
				text = "GroupChat Invite";
			}
			break;
		}
		// maxValue starts at 1 and setMaxValue ignores 0, so the progress bar is never given a
		// zero maximum.
		maxValue = 1;
	}
	
	public void setState(int state) {
		this.state = state;
		repaint();
	}
	
	public void setMaxValue(int maxValue) {
		if (maxValue == 0) {
			return;
		}
		this.maxValue = maxValue;
		repaint();
	}
	
	public void setValue(int value) {
		this.value = value;
		repaint();
	}
	
	public void clearImage() {
		displayImage = null;
	}
	
	public int getHeight() {
		// Computed once and cached. It is tall enough for the font and for icon 18, each with 3 px
		// of padding. A 12 px font and a 16 px icon give 22, with centerY 11.
		if (height == -1) {
			height = 3 + Theme.listFont.getHeight() + 3;
			int minHeight = 3 + ImageCache.icons[18].getHeight() + 3;
			if (minHeight > height) {
				height = minHeight;
			}
			centerY = height >> 1;
		}
		return height;
	}
	
	public void paint(Graphics g, int w, int h) {
		// In state 2 the progress bar covers the whole row, so the label is skipped.
		if (state != 2) {
			super.paintLabel(g, w, h, Theme.listFont);
		}
		// State 0, or any value not listed here, draws the label alone.
		switch (state) {
		case -1:
			g.drawImage(ImageCache.icons[19], w, centerY, Graphics.RIGHT | Graphics.VCENTER);
			break;
		case 1:
			g.drawImage(ImageCache.icons[18], w, centerY, Graphics.RIGHT | Graphics.VCENTER);
			break;
		case 2:
			TextUtil.drawProgressBar(g, 0, 0, w, h, Theme.listFont, value, maxValue, focused, true);
			break;
		}
	}
	
	public void focus() {
		super.focus();
		// The parent host, not this item, receives the screen's commands while the row is focused.
		owner.setHost(parent);
	}
}

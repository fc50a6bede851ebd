import javax.microedition.lcdui.Graphics;

public class CheckItem extends TextItem implements ScreenHost {
	
	private boolean checked = false;

	public CheckItem(String label) {
		super(label, -1, null);
		addCommand("Pilih");
		super.label = "Pilih";
	}

	public int getHeight() {
		// A height of -1 means not yet measured. It is computed once from the font plus 6 px, and
		// centerY is cached with it.
		if (height == -1) {
			height = Theme.font.getHeight() + 6;
			centerY = height >> 1;
		}
		return height;
	}

	public void paint(Graphics g, int width, int height) {
		super.paintLabel(g, width, height, Theme.font);
		
		// A square with side iconSize sits at the right edge, centered on the row. For example,
		// iconSize 12 and centerY 10 give y = 4.
		int size = DisplayCanvas.iconSize;
		int x = width - size;
		int y = centerY - (size >> 1);
		
		g.setColor(Theme.backgroundColor);
		g.fillRect(x, y, size, size);
		g.setColor(Theme.highlightColor);
		g.drawRect(x + 1, y + 1, size - 1, size - 1);
		g.setColor(Theme.borderColor);
		g.drawRect(x, y, size, size);
		
		if (checked)
			g.drawImage(ImageCache.icons[18], x + 1, centerY, Graphics.VCENTER | Graphics.LEFT);
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public void focus() {
		super.focus();
		owner.setHost(this);
	}
	
	public void handleCommand(String command) {
		// This compares references, so it matches only the same literal that was registered with
		// addCommand.
		if (command == "Pilih") {
			toggle();
		} else {
			if (owner instanceof ScreenHost)
				((ScreenHost)owner).handleCommand(command);
		}
	}
	
	public void toggle() {
		checked = !checked;
		repaint();
	}
	
}

/*
 * A form field that draws a label above its value and edits that value in a native TextBox. Four
 * TextBoxes are shared by all fields. showTextBox chooses one by mode (phone, then masked, then
 * numeric, else plain), points all four at this item and loads the current text. commandAction
 * writes the text back on OK, restores it on Cancel, sends Clipboard to the clipboard screen and
 * applies formatting in place. After OK or Cancel it tells the optional listener, empties the box
 * and shows the owner screen again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextInputItem extends TextItem implements ScreenHost, CommandListener, StatusListener {
	/**
	 * These boxes are created once and shared by every field. activeBox is the one most recently
	 * shown.
	 */
	private static TextBox textBox;
	private static TextBox numericBox;
	private static TextBox phoneBox;
	private static TextBox passwordBox;
	private static TextBox activeBox;
	
	private String fieldLabel;
	private boolean masked;
	private boolean editable;
	private boolean showClipboard;
	private boolean showFormatting;
	private boolean numeric;
	private boolean phone;
	private boolean trimSpaces;
	private StatusListener listener;
	/** The value the editor opened with, which Cancel puts back. */
	private String previousText;
	
	private int maxSize;
	
	/**
	 * Flag bits are 1 masked, 2 numeric, 4 phone, 8 read-only and 16 clipboard. For example, 17
	 * gives a masked field with the clipboard command. Several mode bits may be set, and
	 * showTextBox then prefers phone, then masked, then numeric.
	 */
	public TextInputItem(String label, int size, byte flags) {
		masked          = TextUtil.hasFlag(flags, (byte)1);
		editable        = !TextUtil.hasFlag(flags, (byte)8);
		showClipboard   = TextUtil.hasFlag(flags, (byte)16);
		numeric         = TextUtil.hasFlag(flags, (byte)2);
		phone           = TextUtil.hasFlag(flags, (byte)4);
		init(label, size);
	}
	
	public TextInputItem(String label, int size) {
		resetFlags();
		init(label, size);
	}
	
	public TextInputItem(String label, int size, StatusListener listener) {
		resetFlags();
		this.listener = listener;
		init(label, size);
	}
	
	private void resetFlags() {
		editable = true;
		masked = false;
		showClipboard = false;
		showFormatting = false;
		numeric = false;
		phone = false;
	}
	
	private void init(String label, int size) {
		fieldLabel = label;
		maxSize = size;
		text = "";
		// The "Edit" command reaches handleCommand, which opens the editor.
		addCommand("Edit");
		createBoxes();
	}
	
	public void setTrimSpaces(boolean flag) {
		trimSpaces = flag;
	}
	
	public void setShowClipboard(boolean flag) {
		showClipboard = flag;
	}
	
	public void setShowFormatting(boolean flag) {
		showFormatting = flag;
	}
	
	/**
	 * The mode setters clear the other two modes, so a setter leaves at most one mode on. Passing
	 * false turns all three off.
	 */
	public void setMasked(boolean flag) {
		masked = flag;
		phone = false;
		numeric = false;
	}
	
	public void setNumeric(boolean flag) {
		numeric = flag;
		phone = false;
		masked = false;
	}
	
	public void setPhone(boolean flag) {
		phone = flag;
		numeric = false;
		masked = false;
	}
	
	public void setEditable(boolean flag) {
		editable = flag;
	}
	
	private void createBoxes() {
		if (textBox == null) {
			// These starting capacities are replaced on each opening by setMaxSize(maxSize).
			textBox = new TextBox("", "", 160, TextField.ANY);
			textBox.addCommand(Constants.CMD_OK);
			textBox.addCommand(Constants.CMD_CANCEL);
		}
		if (numericBox == null) {
			numericBox = new TextBox("", "", 10, TextField.NUMERIC);
			numericBox.addCommand(Constants.CMD_OK);
			numericBox.addCommand(Constants.CMD_CANCEL);
		}
		if (passwordBox == null) {
			passwordBox = new TextBox("", "", 10, TextField.PASSWORD);
			passwordBox.addCommand(Constants.CMD_OK);
			passwordBox.addCommand(Constants.CMD_CANCEL);
		}
		if (phoneBox == null) {
			phoneBox = new TextBox("", "", 11, TextField.NUMERIC | TextField.PHONENUMBER);
			phoneBox.addCommand(Constants.CMD_OK);
			phoneBox.addCommand(Constants.CMD_CANCEL);
		}
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
		repaint();
	}
	
	public void setMaxSize(int size) {
		maxSize = size;
	}
	
	public void setLabel(String label) {
		fieldLabel = label;
		repaint();
	}
	
	public int getHeight() {
		// The height covers two rows of the field font, one for the label and one for the value,
		// each with 3 px. A 12 px font gives 30.
		return 2 * (Theme.fieldFont.getHeight() + 3);
	}
	
	public int getWidth() {
		return -1;
	}
	
	public void paint(Graphics g, int width, int height) {
		g.setFont(Theme.fieldFont);
		int y = 3;
		g.setColor(Theme.labelColor);
		g.drawString(fieldLabel, 0, y, Graphics.LEFT | Graphics.TOP);
		y += Theme.fieldFont.getHeight();
		
		String shown = (masked ? TextUtil.mask(text, '*') : text);
		TextUtil.drawTextField(g, focused, editable, 0, y, width, Theme.fieldFont.getHeight(), Theme.fieldFont, shown);
	}
	
	public void focus() {
		super.focus();
		// The item makes itself host so that its "Edit" command reaches handleCommand.
		owner.setHost(this);
	}
	
	private void showTextBox() {
		if (!editable) {
			return;
		}
		// The boxes are shared, so their listener is reset on every opening. Otherwise commands
		// would reach whichever field opened them last.
		textBox.setCommandListener(this);
		phoneBox.setCommandListener(this);
		passwordBox.setCommandListener(this);
		numericBox.setCommandListener(this);
		if (phone) {
			activeBox = phoneBox;
		} else if (masked) {
			activeBox = passwordBox;
		} else if (numeric) {
			activeBox = numericBox;
		} else {
			activeBox = textBox;
		}
		activeBox.setMaxSize(maxSize);
		activeBox.setTitle(fieldLabel);
		// A null text leaves the box as it is, which is empty after any earlier OK or Cancel.
		if (text != null) {
			activeBox.setString(text);
		}
		previousText = text;
		
		// Commands are added or removed on every opening, because a shared box may still carry
		// another field's commands.
		if (showClipboard) {
			activeBox.addCommand(Constants.CMD_CLIPBOARD);
		} else {
			activeBox.removeCommand(Constants.CMD_CLIPBOARD);
		}
		
		if (showFormatting)	{
			activeBox.addCommand(Constants.CMD_BOLD);
			activeBox.addCommand(Constants.CMD_ITALIC);
			activeBox.addCommand(Constants.CMD_UNDERLINE);
			activeBox.addCommand(Constants.CMD_STRIKE);
		} else {
			activeBox.removeCommand(Constants.CMD_BOLD);
			activeBox.removeCommand(Constants.CMD_ITALIC);
			activeBox.removeCommand(Constants.CMD_UNDERLINE);
			activeBox.removeCommand(Constants.CMD_STRIKE);
		}
		
		DisplayCanvas.setDisplayable(activeBox);
	}
	
	public void handleCommand(String name) {
		// == compares references, so this relies on the shared "Edit" literal used in init.
		if (name == "Edit") {
			showTextBox();
		}
	}
	
	public void commandAction(Command cmd, Displayable d) {
		if (cmd == Constants.CMD_OK) {
			text = activeBox.getString();
			if (trimSpaces) {
				text = TextUtil.stripSpaces(text);
			}
			// Masked values are never copied into the clipboard.
			if (!masked) {
				Twogo.clipboard.keep(text);
			}
		} else if (cmd == Constants.CMD_CANCEL) {
			// Formatting already changed the value, so Cancel restores the one the editor opened with.
			text = previousText;
		} else if (cmd == Constants.CMD_CLIPBOARD) {
			DisplayCanvas.showCanvas();
			// The chosen clipboard text comes back through acceptText, which shows the editor
			// again.
			Twogo.clipboard.open(this);
			return;
		} else if (cmd == Constants.CMD_BOLD || cmd == Constants.CMD_ITALIC || cmd == Constants.CMD_UNDERLINE
				 || cmd == Constants.CMD_STRIKE) {
			SendMessageForm.applyFormat(activeBox, cmd);
			text = activeBox.getString();
			if (trimSpaces) {
				text = TextUtil.stripSpaces(text);
			}
			// Formatting returns early, so the editor stays open and the listener is not told.
			return;
		}
		if (cmd == Constants.CMD_OK || cmd == Constants.CMD_CANCEL) {
			if (listener != null) {
				if (cmd == Constants.CMD_OK) {
					listener.acceptText(text);
				} else if (cmd == Constants.CMD_CANCEL) {
					listener.finish();
				}
			}
			// The box is emptied so that the next field to open it does not see this value.
			activeBox.setString("");
			DisplayCanvas.showCanvas();
			DisplayCanvas.setCurrentScreen(owner);
		}
	}
	
	public void edit() {
		handleCommand("Edit");
	}
	
	public void acceptText(String text) {
		// Pasted text is added only if it fits the active box's limit, and the editor is shown
		// again either way.
		if (activeBox.getString().length() + text.length()
		    <= activeBox.getMaxSize()) {
			activeBox.setString(activeBox.getString() + text);
		}
		DisplayCanvas.setDisplayable(activeBox);
	}
	
	/**
	 * Nothing is needed when the clipboard closes without a choice.
	 */
	public void finish() {
	}
}

/*
 * Manages one reusable native TextBox for composing a message. open records the listener and the
 * screen to return to, and sets the length limit. commandAction then handles Send, Clipboard,
 * Cancel and the four formatting commands. Sent text goes to the listener through acceptText after
 * newlines are flattened. Clipboard text comes back into the box through this object's own
 * acceptText. The static applyFormat is shared with other editors that hold their own TextBox.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class SendMessageForm implements CommandListener, StatusListener {
	
	private TextBox sendBox;
	private StatusListener target;
	private BaseScreen returnScreen; // shown again when the box is closed
	
	public SendMessageForm() {
		buildBox();
	}
	
	private void buildBox() {
		sendBox = new TextBox("", "", 1000, TextField.ANY);
		sendBox.addCommand(Constants.CMD_SEND);
		sendBox.addCommand(Constants.CMD_CLIPBOARD);
		sendBox.addCommand(Constants.CMD_UNDERLINE);
		sendBox.addCommand(Constants.CMD_ITALIC);
		sendBox.addCommand(Constants.CMD_BOLD);
		sendBox.addCommand(Constants.CMD_STRIKE);
		sendBox.addCommand(Constants.CMD_CANCEL);
		sendBox.setCommandListener(this);
	}
	
	public void open(String name, StatusListener target, BaseScreen returnScreen, int max) {
		this.target = target;
		this.returnScreen = returnScreen;
		sendBox.setTitle("Send");
		// The box keeps its earlier text between openings, unless that text is already as long as
		// the new limit or longer.
		if (sendBox.getString().length() >= max) {
			sendBox.setString("");
		}
		sendBox.setMaxSize(max);
		DisplayCanvas.setDisplayable(sendBox);
	}
	
	// Puts the markup character around the last word
	private static String insertMarkup(String s, char c) {
		// For example, "hi there" with '*' becomes "hi *there*", and "hi" becomes "*hi*". An empty
		// string makes charAt(-1) throw, so the text comes back unchanged.
		try {
			int end = s.length() - 1;
			int cursor = end;
			while (s.charAt(cursor) != ' ' && cursor > 0) {
				cursor--;
			}
			if (cursor == 0) {
				s = c + s;
			} else {
				s = s.substring(0, cursor + 1) + c + s.substring(cursor + 1);
			}
			cursor = end;
			// The first insertion shifted the text right by one, so scanning from the old end
			// index lands on the last word's final character or just before it.
			while (s.charAt(cursor) != ' ' && cursor < s.length() - 1) {
				cursor++;
			}
			s = s.substring(0, cursor + 1) + c + s.substring(cursor + 1);
			return s;
		} catch (Exception ex) {
			return s;
		}
	}
	
	public static void applyFormat(TextBox sendBox, Command cmd) {
		// Each markup adds two characters, so nothing is applied unless both fit within the box's
		// limit.
		if ((sendBox.getString().length() + 2) > sendBox.getMaxSize()) {
			return;
		}
		if (cmd == Constants.CMD_BOLD) {
			sendBox.setString(insertMarkup(sendBox.getString(), '*'));
		} else if (cmd == Constants.CMD_UNDERLINE) {
			sendBox.setString(insertMarkup(sendBox.getString(), '_'));
		} else if (cmd == Constants.CMD_ITALIC) {
			sendBox.setString(insertMarkup(sendBox.getString(), '/'));
		} else if (cmd == Constants.CMD_STRIKE) {
			sendBox.setString(insertMarkup(sendBox.getString(), '~'));
		}
	}
	
	public void commandAction(Command cmd, Displayable displayable) {
		// With no return screen, every command, Send included, just shows the main screen and
		// leaves the box text as it is.
		if (returnScreen == null) { // No screen to return to
			DisplayCanvas.showCanvas();
			DisplayCanvas.setCurrentScreen(Twogo.mainScreen);
			return;
		}
		
		if (cmd == Constants.CMD_SEND) {
			// Newlines become two spaces.
			String s = TextUtil.replace(sendBox.getString(), "\n", "  ");
			// The box is cleared before the blank check, so blank input is also wiped.
			sendBox.setString("");
			// Text made only of spaces is handled as Cancel. returnScreen is known to be non-null
			// here, so the recursive call reaches the cancel branch.
			if (TextUtil.replace(s, " ", "").equals("")) {
				commandAction(Constants.CMD_CANCEL, null);
				return;
			}
			DisplayCanvas.showCanvas();
			DisplayCanvas.setCurrentScreen(returnScreen);
			// The sent text is kept in the clipboard before the listener receives it.
			Twogo.clipboard.keep(s);
			target.acceptText(s);
		} else if (cmd == Constants.CMD_CLIPBOARD) {
			DisplayCanvas.showCanvas();
			Twogo.clipboard.open(this);
		} else if (cmd == Constants.CMD_CANCEL) {
			DisplayCanvas.showCanvas();
			DisplayCanvas.setCurrentScreen(returnScreen);
			target.finish();
		} else {
			applyFormat(sendBox, cmd);
		}
	}
	
	public void acceptText(String text) {
		// Pasted text is added only if the result fits the limit. Otherwise it is dropped, and the
		// box is shown again either way.
		if (sendBox.getString().length() + text.length() <= sendBox.getMaxSize()) {
			sendBox.setString(sendBox.getString() + text);
		}
		DisplayCanvas.setDisplayable(sendBox);
	}
	
	/**
	 * Nothing is needed when the clipboard closes without a choice.
	 */
	public void finish() {
	}
}

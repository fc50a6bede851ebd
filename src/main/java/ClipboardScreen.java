import java.util.Vector;

/**
 * Texts entered earlier in the text boxes, newest first. Choosing one hands it to the box that
 * opened the clipboard, through acceptText.
 */
public class ClipboardScreen extends ShortcutScreen implements ActionListener {
    private Vector texts = new Vector();
    private StatusListener listener;

    public ClipboardScreen() {
        super("Clipboard");
        rightLabel = "Balik";
    }

    /**
     * A text already kept moves to the top; only the last ten are kept.
     */
    public void keep(String text) {
        if (text.length() == 0) {
            return;
        }
        texts.removeElement(text);
        texts.insertElementAt(text, 0);
        if (texts.size() > 10) {
            texts.removeElementAt(10);
        }
    }

    public void open(StatusListener listener) {
        this.listener = listener;
        clear();
        if (texts.size() == 0) {
            Messages.addText("Clipboard kosong.", this);
        }
        for (int i = 0; i < texts.size(); i++) {
            addItem(new MarkedListItem((String) texts.elementAt(i), null, this));
        }
        setSelected(0);
        DisplayCanvas.setCurrentScreen(this);
    }

    public void onCommand(String text, String data) {
        listener.acceptText(text);
    }

    /**
     * Leaving without a choice shows the box again unchanged.
     */
    public void goBack() {
        listener.acceptText("");
    }
}

import java.util.Enumeration;

/**
 * The smileys of ImageCache, each shown under its code. Choosing one hands the code to the
 * listener through acceptText.
 */
public class EmoticonScreen extends ShortcutScreen implements ActionListener {
    private StatusListener listener;

    public EmoticonScreen() {
        super("Emotikon");
        rightLabel = "Balik";
    }

    /**
     * The list is built on the first show, once the emoticon sheet is loaded.
     */
    public void show(StatusListener listener) {
        this.listener = listener;
        if (size() == 0) {
            Enumeration e = ImageCache.smileys.keys();
            while (e.hasMoreElements()) {
                String code = (String) e.nextElement();
                addItem(new MarkedListItem(code, ImageCache.getSmiley(code), this));
            }
        }
        setSelected(0);
        DisplayCanvas.setCurrentScreen(this);
    }

    public void onCommand(String code, String data) {
        listener.acceptText(code);
    }

    /**
     * Leaving without a choice gives the listener an empty text, which shows its input again.
     */
    public void goBack() {
        listener.acceptText("");
    }
}

import javax.microedition.lcdui.AlertType;

/**
 * A chat log: lines and items that stay scrolled to the newest one while the reader is there.
 * FIRE on a line without commands writes a message.
 */
public class ListScreen extends ShortcutScreen {

    public ListScreen(String title) {
        super(title);
        centerLabel = "Write";
    }

    /** Adds an item; the selection follows it if it was on the last item or the screen is hidden. */
    public void appendItem(Item item) {
        insert(item, size(), false);
    }

    /**
     * A line in colour Constants.colors[color]. A line that starts with Strings.tagPrefix carries
     * "[time]" after it, shown only while message times are on.
     */
    public void insertLine(int index, String text, int color, boolean sound) {
        if (text.startsWith(Strings.tagPrefix)) {
            text = text.substring(Strings.tagPrefix.length());
            if (!AppSettings.showMsgTimes)
                text = text.substring(text.indexOf(']') + 1);
            text = text.trim();
        }
        insert(new TextBlockItem(text, Constants.colors[color]), index, sound);
    }

    public void appendLine(String text, int color, boolean sound) {
        insertLine(size(), text, color, sound);
    }

    public void appendPrefixed(String prefix, String text, boolean sound) {
        appendLine(prefix + text, 0, sound);
    }

    public void writeMessage() {
        sendCommand("Write");
    }

    protected void fire() {
        Item it = getItem(selectedIndex);
        if (it == null || it.commands == null)
            writeMessage();
        else
            super.fire();
    }

    private void insert(Item item, int index, boolean sound) {
        boolean follow = selectedIndex >= size() - 1 || !isShown();
        insertItem(item, index);
        if (follow)
            setSelected(size() - 1);
        else
            layoutItems(true);
        if (sound)
            AlertType.INFO.playSound(Twogo.display);
    }
}

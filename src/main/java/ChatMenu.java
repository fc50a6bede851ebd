import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Menu screen whose position is a path of keys joined by the separator character. Each instance
 * registers itself under its key so findMenu can reach it.
 */
public class ChatMenu extends ShortcutScreen implements ActionListener {
    private static Hashtable menusByKey = new Hashtable();
    public static char separator;
    public static String defaultLabel;
    public Hashtable itemsByKey = new Hashtable();
    public Button backItem;
    public boolean collecting = false;
    public Vector pendingMessages = new Vector();
    public String rootKey;
    public String currentKey;

    public static ChatMenu findMenu(String key) {
        return (ChatMenu) menusByKey.get(key);
    }

    public ChatMenu(String displayName, String entryKey, String menuKey, BaseScreen parent) {
        super(displayName);
        // The root path starts with the separator. For example, entry key "main" becomes separator
        // + "main", and opening "x" below it gives separator + "main" + separator + "x".
        rootKey = new StringBuffer().append(separator).append(entryKey).toString();
        currentKey = rootKey;
        backItem = new Button("Balik", this);
        // The registry key carries the leading separator, so findMenu callers must pass it the
        // same way. A later menu with the same key replaces this one.
        menusByKey.put(new StringBuffer().append(separator).append(menuKey).toString(), this);
        this.backScreen = parent;
    }

    public void navigateTo(String newKey) {
        currentKey = newKey;
        clear();
        showNotify();
    }

    public void sendText(String text) {
        Messages.addText(text, this);
    }

    public void addButton(String text, String command, int iconIndex) {
        addItem(text, command, iconIndex, false);
    }

    public void addItem(String text, String command, int iconIndex, boolean isMarked) {
        Image image;
        if (iconIndex == -1) {
            image = null;
        } else {
            image = ImageCache.icons[iconIndex];
        }
        Item item = new MarkedListItem(text, image, isMarked, this);
        if (command == null) {
            item.label = defaultLabel;
        } else {
            item.label = command;
        }
        addItem(item);
        // Items are keyed by the separator-delimited path of the current menu plus their text
        itemsByKey.put(new StringBuffer().append(currentKey).append(separator).append(text).toString(), item);
    }

    public void addImageItem(String text, String label, String targetKey, int iconIndex) {
        String commandData = new StringBuffer().append(targetKey).append(ChatTask.FIELD_SEPARATOR).append(currentKey).append(separator).append(text).toString();
        Item item = new CommandItem(text, ImageCache.icons[iconIndex], commandData, this);
        if (label == null) {
            item.label = defaultLabel;
        } else {
            item.label = label;
        }
        addItem(item);
    }

    public void recordPending(String message) {
        if (!collecting) {
            return;
        }
        pendingMessages.addElement(message);
    }

    public void showNotify() {
        super.showNotify();
        if (size() == 0) {
            // Lines queued while the menu was at another path are late answers for that path
            // (a row picked before its list had all arrived); replaying them left this path
            // never asked for, or a parent half listed. They are dropped, and the contents of
            // the current path are requested; the loading state shows until they arrive.
            pendingMessages.removeAllElements();
            Twogo.connection.send("GCS", currentKey);
            BaseScreen.setBusy(true);
            return;
        }
        // The back item goes only below the root, and only if it is not already last. Repeated
        // showNotify calls therefore add it once.
        if (!currentKey.equals(rootKey) && getItem(size() - 1) != backItem) {
            addItem(backItem);
        }
        layoutItems(false);
    }

    public void onCommand(String command, String data) {
        // Compared by reference, so only the same interned literal selects the back branch. Any
        // other command becomes a new path segment.
        if (command == "Balik") {
            // Drops the last segment. For example, separator + "main" + separator + "x" becomes
            // separator + "main".
            currentKey = currentKey.substring(0, currentKey.lastIndexOf(separator));
        } else {
            currentKey = new StringBuffer().append(currentKey).append(separator).append(command).toString();
        }
        clear();
        // Queued messages belong to the path just left, so they are discarded.
        pendingMessages.removeAllElements();
        BaseScreen.setBusy(true);
        DisplayCanvas.setCurrentScreen(this);
    }

    public void clear() {
        super.clear();
        itemsByKey.clear();
    }

    static {
        separator = '\u001f';
    }
}

/*
 * A credits-screen row for one pending "Get" offer, holding its kind, key, user name, item name
 * and detail for whatever later handles it. The row reads "Get <item> (<user>)", and each new row
 * is appended to the shared pendingItems list.
 */
import java.util.Vector;

public class PendingGet extends MarkedListItem {
    public static Vector pendingItems;
    private char kind;
    private String key;
    private String userName;
    private String itemName;
    private String detail;

    public PendingGet(char kind, String key, String userName, String itemName, String detail) {
        super("", "Tambih", ImageCache.icons[6], Twogo.creditsScreen);
        this.kind = kind;
        this.key = key;
        this.userName = userName;
        this.itemName = itemName;
        this.detail = detail;
        this.setText("Get " + itemName + " (" + userName + ")");
        // init must have run first, or pendingItems is null and this line throws.
        pendingItems.addElement(this);
    }

    public String getUserName() {
        return this.userName;
    }

    public String getItemName() {
        return this.itemName;
    }

    public char getKind() {
        return this.kind;
    }

    public String getKey() {
        return this.key;
    }

    public String getDetail() {
        return this.detail;
    }

    /**
     * Calling this again replaces the list and drops every earlier row.
     */
    public static void init() {
        PendingGet.pendingItems = new Vector();
    }
}

/**
 * The contact list: every contact group's row with its online/total count, followed, while the
 * group is open, by the rows of its contacts in name order.
 */
public class ContactListScreen extends ScrollForm {

    public ContactListScreen() {
        super("Daftar Babaturan");
        backScreen = Twogo.mainScreen;
    }

    public void build() {
        for (int g = 0; g < Twogo.groups.size(); g++) {
            ContactGroup group = ContactGroup.getAt(g);
            addItem(group.getMenu());
            int total = 0, online = 0;
            for (int i = 0; i < Twogo.contacts.size(); i++) {
                ChatEntry entry = ChatEntry.getEntry(i);
                if (entry == null || entry.category != group) {
                    continue;
                }
                // Requests are listed but not counted; "show online friends" hides offline contacts.
                boolean request = entry instanceof FriendRequest;
                boolean on = entry.statusChar == Constants.STATUS_AVAILABLE || entry.statusChar == Constants.STATUS_BUSY;
                if (!request) {
                    total++;
                    if (on) {
                        online++;
                    }
                }
                if (group.isOpen() && (on || request || !AppSettings.showFriendsOnline)) {
                    addItem(entry.getView());
                }
            }
            group.updateTitle(total, online);
        }
    }

    /** Moves every contact of one group into another, which is made if missing. */
    public void moveGroup(String from, String to) {
        ContactGroup target = ContactGroup.getOrCreate(to);
        for (int i = 0; i < Twogo.contacts.size(); i++) {
            ChatEntry entry = ChatEntry.getEntry(i);
            if (entry != null && entry.category != null && entry.category.getName().equals(from)) {
                entry.category = target;
            }
        }
        rebuild();
    }
}

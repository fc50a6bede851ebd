/**
 * The home menu: one row per feature (Constants.itemLabels), with live counts on the contact,
 * chat and room rows. Rows are dispatched by their label.
 */
public class HomeScreen extends ScrollForm implements ScreenHost {
    private SelectImageItem[] rows = new SelectImageItem[Constants.itemLabels.length];

    public HomeScreen() {
        super("Ngobrol");
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new SelectImageItem(i, this);
        }
        // Back stays here; leaving is the "Kaluar" row. The menu needs no roster, so it may build at once.
        backScreen = this;
        markReady();
    }

    public void build() {
        int contacts = 0, online = 0, chats = 0;
        for (int i = 0; i < Twogo.contacts.size(); i++) {
            Buddy buddy = ChatEntry.getChatAt(i);
            if (buddy != null) {
                contacts++;
                if (buddy.statusChar != Constants.STATUS_DEFAULT) {
                    online++;
                }
                if (buddy.hasChatWindow()) {
                    chats++;
                }
            }
        }
        String[] counts = {online + "/" + contacts, chats + Twogo.groupChats.size() + "", Twogo.rooms.size() + ""};
        for (int i = 0; i < rows.length; i++) {
            rows[i].setText(i < counts.length ? Constants.itemLabels[i] + " (" + counts[i] + ")" : Constants.itemLabels[i]);
            addItem(rows[i]);
        }
    }

    /** The selected row shows its own icon, the others their unselected one. */
    public void layoutItems(boolean repaint) {
        super.layoutItems(repaint);
        if (selectedIndex < size()) {
            rows[selectedIndex].refreshImage();
        }
    }

    /** Opens the feature of the row with this label. */
    public void handleCommand(String label) {
        int row = rows.length;
        while (--row >= 0 && !Constants.itemLabels[row].equals(label)) {
        }
        switch (row) {
            case 0:
                DisplayCanvas.setCurrentScreen(Twogo.contactList);
                break;
            case 1:
                DisplayCanvas.setCurrentScreen(Twogo.chatListScreen);
                break;
            case 2:
                DisplayCanvas.setCurrentScreen(Twogo.roomList);
                break;
            case 3:
                Twogo.profileScreen.openDefault();
                Twogo.connection.send("PO");
                break;
            case 4:
                Twogo.friendsScreen.show();
                break;
            case 5:
                Twogo.phoneBook.show();
                break;
            case 6:
                Twogo.connection.send("GC");
                Twogo.creditsScreen.loadItems();
                break;
            case 7:
                Twogo.chatListForm.load(true);
                break;
            case 8:
                Twogo.starRanks.show();
                break;
            case 9:
                Twogo.settingsMenu.show();
                break;
            case 10:
                Twogo.midlet.closeApp();
                break;
        }
    }
}

/**
 * Lists pending friend requests, rooms, open chats and groups, with the group-chat button always
 * last.
 */
public class ChatListScreen extends ScrollForm implements ActionListener {

    private Button groupButton = new Button("Pencet 7 kanggo Kelompok oBrolan", this);

    public ChatListScreen() {
        super("Obrolan Hirup");
        groupButton.label = "";
        topItemCount = 3;
    }

    public void build() {
        // Add pending
        for (int i = 0; i < Twogo.contacts.size(); i++) {
            // Each contacts index is probed through ChatEntry.getEntry, and only FriendRequest
            // entries are added here, so pending requests list ahead of rooms, chats and groups.
            ChatEntry ce = ChatEntry.getEntry(i);
            if (ce instanceof FriendRequest) {
                addItem(ce.getView());
            }
        }

        for (int i = 0; i < Twogo.rooms.size(); i++) {
            Room room = Room.getAt(i);
            addItem(room.getView());
        }

        // Build list
        for (int i = 0; i < Twogo.contacts.size(); i++) {
            // The same contacts indices are walked a second time. getChatAt may give null for an
            // index, which is skipped, and only buddies with an open chat window get a row.
            Buddy bud = ChatEntry.getChatAt(i);
            if (bud == null) {
                continue;
            }
            if (bud.hasChatWindow()) {
                addItem(bud.getView());
            }
        }

        for (int i = 0; i < Twogo.groupChats.size(); i++) {
            GroupChat gc = (GroupChat) Twogo.groupChats.elementAt(i);
            addItem(gc.getView());
        }

        // The empty notice appears only when no request, room, chat or group row was added. The
        // group button is appended after it either way, so it stays the last item.
        if (size() == 0) {
            Messages.addText("Anjeun teu boga obrolan aktif. anjeun bisa mulai tina daftar babaturan anjeun.", this);
        }
        addItem(groupButton);

        backScreen = Twogo.mainScreen;
    }

    public void onCommand(String command, String info) {
    }

    public void handleKey(int keyCode, int action) {
        // While shortcuts are hidden, key '7' marks the screen busy, repaints and sends CPC. The
        // key is still passed to the superclass handler afterwards.
        if (!ShortcutScreen.shortcutsVisible && keyCode == '7') {
            setBusy(true);
            repaint();
            Twogo.connection.send("CPC");
        }
        super.handleKey(keyCode, action);
    }
}

/**
 * One room or group chat: a row for the lists plus its own chat screen, kept in sync with Twogo's
 * shared room and online vectors.
 */
public class Room implements ScreenHost, StatusListener {

    public String id;
    public MenuChoice view;
    public String displayName;
    public ChatScreen chatScreen;

    public Room(String name, String id) {
        this.id = id;
        this.displayName = name;
        String shortId = id;
        // Only the last separator-joined segment of the id is shown, so an id of two segments
        // shows just the second; an id without the separator is shown whole.
        String[] parts = TextUtil.split(shortId, ChatMenu.separator);
        shortId = parts[parts.length - 1];
        chatScreen = new ChatScreen(this, shortId);
        view = new MenuChoice(shortId, -1, ImageCache.icons[2], this);
        view.addCommand("Obrolan");
        view.addCommand("Daftar pengguna");
        view.addCommand("Tambih Seseorang");
        view.addCommand("Laporken kasalahan");
        view.addCommand("Tinggalken kamar");
        // The chat screen repeats the row's commands except "Obrolan", because "Obrolan" is what
        // opens this screen.
        chatScreen.addCommand("Daftar pengguna");
        chatScreen.addCommand("Tambih Seseorang");
        chatScreen.addCommand("Laporken kasalahan");
        chatScreen.addCommand("Tinggalken kamar");
    }

    /**
     * "Ban User" is only ever offered on the chat screen, never on the row.
     */
    public void setBanned(boolean banned) {
        if (banned) {
            chatScreen.addCommand("Ban User");
        } else {
            chatScreen.removeCommand("Ban User");
        }
    }

    public String getId() {
        return id;
    }

    public MenuChoice getView() {
        return view;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ChatScreen getChatScreen() {
        return chatScreen;
    }

    public void setOnline(boolean value) {
        view.setActive(value);
        if (value) {
            // The contains check keeps each room in onlineRooms once, but the counter below is
            // adjusted on every call with true.
            if (!Twogo.onlineRooms.contains(this))
                Twogo.onlineRooms.addElement(this);
            Twogo.updateCounters(2);
        } else {
            // Going offline hides the row; coming online only reactivates it and does not
            // make it visible again.
            view.setVisible(false);
            Twogo.onlineRooms.removeElement(this);
        }

        Twogo.contactList.rebuild();
        Twogo.roomList.setRoomActive(id, value);
    }

    public void handleCommand(String command) {
        // Commands are compared by reference, so they must be the same string literals passed to
        // addCommand.
        if (command == "Obrolan") {
            DisplayCanvas.setCurrentScreen(chatScreen);
        } else if (command == "Tinggalken kamar") {
            // Goes offline and unregisters (back to the list) before sending the leave request, so
            // the server's notice shows over the list.
            setOnline(false);
            removeSelf();
            Twogo.connection.send("CRP", id);
        } else if (command == "Daftar pengguna" || command == "Tambih Seseorang") {
            Twogo.userActions.addMember(id, 1);
        } else if (command == "Ban User") {
            Twogo.userActions.banUser(id, 1);
        } else if (command == "Laporken kasalahan") {
            Twogo.userActions.reportAbuse(id);
        } else if (command == "Write") {
            if (AppSettings.inlineEdit)
                BaseScreen.inputBox.show(chatScreen, this);
            else
                Twogo.textInput.open(getDisplayName(), this, getChatScreen(), 250);
        }
    }

    public void onDefault() {
        handleCommand("Obrolan");
    }

    /**
     * Unregisters this room and its group chat, then leaves chatScreen null, so the object cannot
     * reopen its chat afterwards.
     */
    public void removeSelf() {
        Twogo.rooms.removeElement(this);
        Twogo.groupChats.removeElement(GroupChat.findGroup(id));
        setOnline(false);
        Twogo.updateCounters(-1);
        chatScreen = null;
        // Group chats return to the group list; other rooms return to the group list only if
        // that was the last screen, otherwise to the room list, emptied so it lists its path anew
        // without this room's hidden row.
        if (this instanceof GroupChat) {
            Twogo.chatListScreen.rebuild();
            DisplayCanvas.setCurrentScreen(Twogo.chatListScreen);
        } else {
            Twogo.contactList.rebuild();
            Twogo.chatListScreen.rebuild();
            Twogo.roomList.clearRooms();
            if (Twogo.lastScreen == Twogo.chatListScreen) {
                DisplayCanvas.setCurrentScreen(Twogo.chatListScreen);
            } else {
                DisplayCanvas.setCurrentScreen(Twogo.roomList);
            }
        }
        System.gc();
    }

    public void acceptText(String text) {
        Twogo.connection.send("CM", getId(), text);
    }

    public void finish() {
    }

    /**
     * Linear search that returns the first exact id match, or null.
     */
    public static Room findById(String inId) {
        for (int i = 0; i < Twogo.rooms.size(); i++) {
            Room b = (Room) Twogo.rooms.elementAt(i);
            if (b.id.equals(inId)) {
                return b;
            }
        }
        return null;
    }

    public static Room getAt(int index) {
        return (Room) Twogo.rooms.elementAt(index);
    }

    /**
     * Same as findById, but matches the display name.
     */
    public static Room findByName(String c) {
        for (int i = 0; i < Twogo.rooms.size(); i++) {
            Room b = getAt(i);
            if (b.getDisplayName().equals(c)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Prefix match on ids of online entries, ignoring entries that are not Room.
     */
    public static boolean hasOnlineStartingWith(String domain) {
        for (int i = 0; i < Twogo.onlineRooms.size(); i++) {
            if (Twogo.onlineRooms.elementAt(i) instanceof Room) {
                Room b = (Room) Twogo.onlineRooms.elementAt(i);
                if (b.getId().startsWith(domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Registers the room and reloads the contact list so it shows at once.
     */
    public static Room create(String name, String id) {
        Room b = new Room(name, id);
        Twogo.rooms.addElement(b);
        Twogo.contactList.rebuild();
        return b;
    }
}

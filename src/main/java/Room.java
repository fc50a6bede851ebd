/**
 * One buddy or room: a form entry for the list plus its own chat screen, kept in sync with Twogo's
 * shared buddy and online vectors.
 */
public class Room implements ScreenHost, StatusListener {

    public String id;
    public MenuChoice form;
    public String displayName;
    public ChatScreen menu;

    public Room(String name, String id) {
        this.id = id;
        this.displayName = name;
        String shortId = id;
        // Only the last separator-joined segment of the id is shown, so an id of two segments
        // shows just the second; an id without the separator is shown whole.
        String[] parts = TextUtil.split(shortId, ChatMenu.separator);
        shortId = parts[parts.length - 1];
        menu = new ChatScreen(this, shortId);
        form = new MenuChoice(shortId, -1, ImageCache.icons[2], this);
        form.addCommand("Obrolan");
        form.addCommand("Daftar pengguna");
        form.addCommand("Tambih Seseorang");
        form.addCommand("Laporken kasalahan");
        form.addCommand("Tinggalken kamar");
        // The chat screen repeats the form's commands except "Obrolan", because "Obrolan" is what
        // opens this screen.
        menu.addCommand("Daftar pengguna");
        menu.addCommand("Tambih Seseorang");
        menu.addCommand("Laporken kasalahan");
        menu.addCommand("Tinggalken kamar");
    }

    /**
     * "Ban User" is only ever offered on the chat screen, never on the form entry.
     */
    public void setBanned(boolean banned) {
        if (banned) {
            menu.addCommand("Ban User");
        } else {
            menu.removeCommand("Ban User");
        }
    }

    public String getId() {
        return id;
    }

    public MenuChoice getForm() {
        return form;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ChatScreen getMenu() {
        return menu;
    }

    public void setOnline(boolean value) {
        form.setActive(value);
        if (value) {
            // The contains check keeps each buddy in onlineBuddies once, but the counter below is
            // adjusted on every call with true.
            if (!Twogo.onlineBuddies.contains(this))
                Twogo.onlineBuddies.addElement(this);
            Twogo.updateCounters(2);
        } else {
            // Going offline hides the form entry; coming online only reactivates it and does not
            // make it visible again.
            form.setVisible(false);
            Twogo.onlineBuddies.removeElement(this);
        }

        Twogo.contactList.rebuild();
        Twogo.roomList.setRoomActive(id, value);
    }

    public void handleCommand(String command) {
        // Commands are compared by reference, so they must be the same string literals passed to
        // addCommand.
        if (command == "Obrolan") {
            DisplayCanvas.setCurrentScreen(menu);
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
                BaseScreen.inputBox.show(menu, this);
            else
                Twogo.textInput.open(getDisplayName(), this, getMenu(), 250);
        }
    }

    public void onDefault() {
        handleCommand("Obrolan");
    }

    /**
     * Unregisters this buddy and its group chat, then leaves menu null, so the object cannot
     * reopen its chat afterwards.
     */
    public void removeSelf() {
        Twogo.buddies.removeElement(this);
        Twogo.groupChats.removeElement(GroupChat.findGroup(id));
        setOnline(false);
        Twogo.updateCounters(-1);
        menu = null;
        // Group chats return to the group list; other buddies return to the group list only if
        // that was the last screen, otherwise to the room list, emptied so it lists its path anew
        // without this buddy's hidden row.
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
        for (int i = 0; i < Twogo.buddies.size(); i++) {
            Room b = (Room) Twogo.buddies.elementAt(i);
            if (b.id.equals(inId)) {
                return b;
            }
        }
        return null;
    }

    public static Room getAt(int index) {
        return (Room) Twogo.buddies.elementAt(index);
    }

    /**
     * Same as findById, but matches the display name.
     */
    public static Room findByName(String c) {
        for (int i = 0; i < Twogo.buddies.size(); i++) {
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
        for (int i = 0; i < Twogo.onlineBuddies.size(); i++) {
            if (Twogo.onlineBuddies.elementAt(i) instanceof Room) {
                Room b = (Room) Twogo.onlineBuddies.elementAt(i);
                if (b.getId().startsWith(domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Registers the buddy and reloads the buddy list so it shows at once.
     */
    public static Room create(String name, String id) {
        Room b = new Room(name, id);
        Twogo.buddies.addElement(b);
        Twogo.contactList.rebuild();
        return b;
    }
}

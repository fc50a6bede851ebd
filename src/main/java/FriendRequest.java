/**
 * A pending friend request shown as a row with accept and decline commands. Accepting removes the
 * entry and then sends an "AB" add request with its key, title, the "Babaturan" group and its kind
 * code. Declining sends "W" with the key first and removes the entry afterwards.
 */
public class FriendRequest extends ChatEntry {
    public FriendRequest(String key, String title) {
        this.key = key;
        this.title = title;
        this.statusChar = (Constants.requestStatus);
        this.category = ContactGroup.getOrCreate("Babaturan");
        initView();
        addButtons();
    }

    public void initView() {
        view = new MenuChoice(title, Theme.requestLabel, ImageCache.icons[12], this);
    }

    public void addButtons() {
        view.addCommand("Tarima Babaturan");
        view.addCommand("Decline Friend");
    }

    public void refreshView() {
        view.setImage(ImageCache.icons[12]);
        view.setStyle(Theme.requestLabel);
    }

    public void delete(boolean sync) {
        ChatEntry.removeEntry(key);
        if (Twogo.chatListScreen != null && Twogo.chatListScreen.isShown()) {
            Twogo.chatListScreen.rebuild();
        }
    }

    public boolean canChat() {
        return true;
    }

    public void handleCommand(String command) {
        // Commands are compared by identity, so they match only when the very same String object
        // is passed, as the literals registered with addCommand are.
        if (command == "Tarima" || command == "Tarima Babaturan") {
            ChatEntry.removeEntry(key);
            Twogo.connection.send(new String[] {"AB", key, title, "Babaturan", getKindCode() + "", "0"});
        } else if (command == "Decline" || command == "Decline Friend") {
            Twogo.connection.send("W", key);
            ChatEntry.removeEntry(key);
        }
        if (Twogo.chatListScreen != null) {
            Twogo.chatListScreen.rebuild();
        }
    }

    public void onOpen() {
        view.owner.activate();
    }
}

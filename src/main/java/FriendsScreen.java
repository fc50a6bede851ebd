/**
 * Ways to add a friend: by id (modes 0 and 1 of AddBuddyForm) or from the phone book. A group set
 * on addForm beforehand stays picked in the form.
 */
public class FriendsScreen extends ShortcutScreen implements ActionListener {
    public AddBuddyForm addForm = new AddBuddyForm();

    public FriendsScreen() {
        super("Tambih Babaturan");
        addItem(new MarkedListItem(Constants.labels[0], ImageCache.icons[13], this));
        addItem(new MarkedListItem(Constants.labels[1], ImageCache.icons[14], this));
        addItem(new MarkedListItem("Buku Telepon", ImageCache.icons[36], this));
    }

    public void show() {
        setSelected(0);
        backScreen = DisplayCanvas.getCurrentScreen();
        DisplayCanvas.setCurrentScreen(this);
    }

    public void onCommand(String command, String data) {
        if (command == Constants.labels[0]) {
            addForm.loadContact(0, null, null, true, true);
        } else if (command == Constants.labels[1]) {
            addForm.loadContact(1, null, null, true, true);
        } else {
            Twogo.phoneBook.show();
        }
    }
}

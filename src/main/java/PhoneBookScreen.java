/**
 * Names from the phone's address book. Choosing one opens the number form filled with that
 * contact's number; "Nomer Seluler" opens it empty.
 */
public class PhoneBookScreen extends ShortcutScreen implements ActionListener {
    private PhoneAddForm numberForm = new PhoneAddForm();

    public PhoneBookScreen() {
        super("Buku Telepon");
    }

    /**
     * The address book is read once, by ContactsReader; the list is rebuilt from it on every open.
     */
    public void show() {
        clear();
        addItem(new MarkedListItem("Nomer Seluler", ImageCache.icons[36], this));
        ContactsReader.loadContacts();
        for (int i = 0; i < ContactsReader.size(); i++) {
            addItem(new MarkedListItem(ContactsReader.getName(i), ImageCache.icons[13], this));
        }
        setSelected(0);
        backScreen = DisplayCanvas.getCurrentScreen();
        DisplayCanvas.setCurrentScreen(this);
    }

    public void onCommand(String name, String data) {
        if (name == "Nomer Seluler") {
            numberForm.setPhone(null);
        } else {
            numberForm.setPhone(ContactsReader.getNumberByName(name));
        }
    }
}

/**
 * One-field form for adding a contact by phone number: setPhone fills the field and shows the
 * form. "Tambih Babaturan" sends "RAN" with the typed number and switches to the contact list.
 */
public class PhoneAddForm extends ShortcutScreen implements ActionListener {
    private TextInputItem phoneField = new TextInputItem("Nomer Seluler:", 12);
    private Button submitCommand;

    public PhoneAddForm() {
        super("Tambih Babaturan");
        phoneField.setPhone(true);
        addItem(phoneField);

        submitCommand = new Button("Tambih Babaturan", this);
        addItem(submitCommand);
    }

    /**
     * A null number shows an empty field; back always leads to Twogo.phoneBook.
     */
    public void setPhone(String text) {
        if (text != null) {
            phoneField.setText(text);
        } else {
            phoneField.setText("");
        }
        setSelected(0);
        backScreen = Twogo.phoneBook;
        DisplayCanvas.setCurrentScreen(this);
    }

    public void onCommand(String command, String context) {
        if (command == "Tambih Babaturan") {
            Twogo.connection.send("RAN", phoneField.getText());
            DisplayCanvas.setCurrentScreen(Twogo.contactList);
        } else {
            DisplayCanvas.setCurrentScreen(backScreen);
        }
    }
}

/**
 * Name entry for a new contact group. The group is kept locally until contacts are moved into it.
 */
public class NewGroupForm extends ShortcutScreen implements ActionListener {
    private TextInputItem nameField = new TextInputItem("Nami Kelompok:", 30);

    public NewGroupForm() {
        super("Kelompok anyar");
        addItem(nameField);
        addItem(new Button("Jieun", this));
    }

    public void show() {
        nameField.setText("");
        setSelected(0);
        backScreen = DisplayCanvas.getCurrentScreen();
        DisplayCanvas.setCurrentScreen(this);
    }

    public void onCommand(String command, String data) {
        String name = nameField.getText();
        if (name.length() == 0) {
            return;
        }
        ContactGroup.getOrCreate(name);
        Twogo.contactList.rebuild();
        DisplayCanvas.setCurrentScreen(Twogo.contactList);
    }
}

/**
 * Moves a contact to another contact group, picked from the groups there are.
 */
public class MoveForm extends ShortcutScreen implements ActionListener {
    private TextPickerItem groupField = new TextPickerItem("Kelompok");
    private Buddy buddy;

    public MoveForm() {
        super("Pindahken Babaturan");
        addItem(groupField);
        addItem(new Button("Pindahken", this));
    }

    /**
     * The picker is refilled on every open and starts on the contact's own group.
     */
    public void open(Buddy buddy) {
        this.buddy = buddy;
        groupField.clearItems();
        for (int i = 0; i < Twogo.groups.size(); i++) {
            groupField.addCommand(ContactGroup.getAt(i).getName());
        }
        groupField.setText(buddy.category.getName());
        setSelected(0);
        backScreen = DisplayCanvas.getCurrentScreen();
        DisplayCanvas.setCurrentScreen(this);
    }

    public void onCommand(String command, String data) {
        String group = groupField.getText();
        Twogo.connection.send("MV", buddy.getKey(), group);
        buddy.setCategory(group);
        Twogo.contactList.rebuild();
        DisplayCanvas.setCurrentScreen(Twogo.contactList);
    }
}

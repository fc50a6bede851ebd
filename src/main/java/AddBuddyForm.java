/**
 * Form that adds a contact: loadContact fills the id, nickname and group fields, adds the items
 * and shows the screen, and onCommand sends one "AB" request built from the fields. The mode and
 * editable values that loadContact stores are used again by onCommand, so loadContact must run
 * before the button can be pressed. The mode sets the id field's label and decides whether a
 * domain suffix is appended on submit.
 */
public class AddBuddyForm extends ShortcutScreen implements ActionListener {
    private TextInputItem nameField = new TextInputItem("NamiPengguna:", 200);
    private TextInputItem nickField = new TextInputItem("NamiGeroan:", 30);
    private TextPickerItem groupField = new TextPickerItem("Kelompok");
    private Button submitCommand = new Button("Tambih Babaturan", this);
    private int mode;
    private boolean editable;

    public AddBuddyForm() {
        super("Tambih Babaturan");
    }

    public void setGroup(String g) {
        groupField.setText(g);
    }

    public void loadContact(int mode, String id, String name, boolean idEditable, boolean editable) {
        this.mode = mode;
        this.editable = editable;
        clear();
        if (mode == 0 || mode == 1) {
            // Modes 0 and 1 take their label from Constants.labels; every other mode gets the
            // plain "Id:" label.
            nameField.setLabel(Constants.labels[mode] + ":");
        } else {
            nameField.setLabel("Id:");
        }
        if (id != null)
            nameField.setText(id);
        else
            nameField.setText("");
        nameField.setEditable(idEditable);
        addItem(nameField);

        // With no name given, the nickname defaults to the part of the id before '@', so
        // "ana@host" gives "ana"; an id without '@' leaves the nickname empty.
        if (id != null && name == null) {
            int delim = id.indexOf('@');
            if (delim != -1) {
                name = id.substring(0, delim);
            }
        }

        if (name != null)
            nickField.setText(name);
        else
            nickField.setText("");

        groupField.clearItems();
        for (int i = 0; i < Twogo.groups.size(); i++) {
            ContactGroup g = ContactGroup.getAt(i);
            groupField.addCommand(g.getName());
        }
        // Only this exact placeholder string is replaced by the default group "Babaturan"; any
        // other text, including a group left from an earlier load, is kept.
        if (groupField.getText() == "Mangga pilih...")
            groupField.setText("Babaturan");
        // With one group or none, the picker is not shown, but its text is still sent as the
        // group.
        if (Twogo.groups.size() > 1) {
            addItem(groupField);
        }
        addItem(submitCommand);
        setSelected(0);
        // Back returns to the last screen, or to the contact list if there was none.
        backScreen = Twogo.lastScreen;
        if (backScreen == null)
            backScreen = Twogo.contactList;
        DisplayCanvas.setCurrentScreen(this);
    }

    public void onCommand(String id, String pk) {
        String newId = nameField.getText();
        String nick = nickField.getText();
        // In mode 0, "ana" becomes "ana" + Constants.domainSuffix; an id that already ends with
        // the suffix is left alone.
        if (mode == 0 && !newId.endsWith(Constants.domainSuffix)) {
            newId += Constants.domainSuffix;
        }
        if (ChatEntry.isFriendRequest(newId)) {
            ChatEntry.removeEntry(newId);
            Twogo.contactList.rebuild();
        }
        // Field order is id, nickname, group, mode as a decimal string, then "1" or "0" for
        // editable.
        Twogo.connection.send(new String[] {"AB", newId, nick, groupField.getText(), mode + "", editable ? "1" : "0"});
        DisplayCanvas.setCurrentScreen(Twogo.contactList);
    }
}

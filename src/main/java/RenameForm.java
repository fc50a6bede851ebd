/**
 * One name field for a contact, a contact group or a group chat. The target kept by open decides
 * how "Simpen" renames it.
 */
public class RenameForm extends ShortcutScreen implements ActionListener {
    private TextInputItem nameField = new TextInputItem("Nami Anyar:", 30);
    private Object target;

    public RenameForm() {
        super("UbahNami");
        addItem(nameField);
        addItem(new Button("Simpen", this));
    }

    public void open(Buddy buddy) {
        edit(buddy, buddy.getTitle());
    }

    public void open(GroupChat group) {
        edit(group, group.getDisplayName());
    }

    public void open(ContactGroup group) {
        edit(group, group.getName());
    }

    /**
     * Back returns to the screen the rename was chosen from.
     */
    private void edit(Object target, String name) {
        this.target = target;
        nameField.setText(name);
        setSelected(0);
        backScreen = DisplayCanvas.getCurrentScreen();
        DisplayCanvas.setCurrentScreen(this);
    }

    public void onCommand(String command, String data) {
        String name = nameField.getText();
        if (name.length() == 0) {
            return;
        }
        // Buddy.setName sends RC and ContactGroup.setName sends RN; a group chat is renamed here.
        if (target instanceof Buddy) {
            ((Buddy) target).setName(name, true);
        } else if (target instanceof GroupChat) {
            Twogo.connection.send("CPN", ((GroupChat) target).getId(), name);
            ((GroupChat) target).rename(name);
        } else {
            ((ContactGroup) target).setName(name);
        }
        // A group row shows its counts again once the list is rebuilt.
        Twogo.contactList.rebuild();
        DisplayCanvas.setCurrentScreen(backScreen);
    }
}

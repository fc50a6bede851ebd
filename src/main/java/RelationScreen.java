/**
 * The own relationship and what the user is looking for. "Simpen" sends both indexes with REL and
 * rebuilds the own profile.
 */
public class RelationScreen extends ShortcutScreen implements ActionListener {
    private TextPickerItem relationField = new TextPickerItem("Hubungan:");
    private TextPickerItem seekingField = new TextPickerItem("Neangan:");

    public RelationScreen() {
        super("Gentos Hubungan");
        // Picker entries are added in array order, so a picker's selected index is also the index
        // into relationNames or seekingNames that AppSettings keeps and REL sends.
        for (int i = 0; i < Constants.relationNames.length; i++) {
            relationField.addCommand(Constants.relationNames[i]);
        }
        for (int i = 0; i < Constants.seekingNames.length; i++) {
            seekingField.addCommand(Constants.seekingNames[i]);
        }
        addItem(relationField);
        addItem(seekingField);
        addItem(new Button("Simpen", this));
    }

    public void show() {
        // Preselects the saved choices; AppSettings.relation and AppSettings.seeking must be valid
        // indexes into their name arrays, or this lookup throws.
        relationField.setText(Constants.relationNames[AppSettings.relation]);
        seekingField.setText(Constants.seekingNames[AppSettings.seeking]);
        setSelected(0);
        // Stored before switching screens, so that saving returns to the screen this form was
        // opened from.
        backScreen = DisplayCanvas.getCurrentScreen();
        DisplayCanvas.setCurrentScreen(this);
    }

    public void onCommand(String command, String data) {
        // The settings are updated before the send and before buildProfileMenu runs.
        AppSettings.relation = relationField.getSelectedIndex();
        AppSettings.seeking = seekingField.getSelectedIndex();
        Twogo.connection.send("REL", String.valueOf(AppSettings.relation), String.valueOf(AppSettings.seeking));
        Twogo.profileScreen.buildProfileMenu();
        DisplayCanvas.setCurrentScreen(backScreen);
    }
}

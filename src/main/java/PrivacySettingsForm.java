/**
 * Settings screen with three "Nya"/"Ulah" pickers, each tied to one AppSettings flag. show()
 * copies the flags into the pickers and opens the screen, and saveSettings copies them back, saves
 * them and rebuilds the contact list.
 */
public class PrivacySettingsForm extends ShortcutScreen implements ToggleListener
{
    private TextPickerItem showFriendsItem = new TextPickerItem("Tampilken Babaturan hirup", this);
    private TextPickerItem profilePicItem;
    private TextPickerItem startFriendsItem;

    public PrivacySettingsForm()
    {
        super("Pengaturan");

        showFriendsItem.addCommand("Nya");
        showFriendsItem.addCommand("Ulah");
        addRow(showFriendsItem, 1, 8);

        profilePicItem = new TextPickerItem("Tingaliken Profil Pics", this);
        profilePicItem.addCommand("Nya");
        profilePicItem.addCommand("Ulah");
        addRow(profilePicItem, 1, 8);

        startFriendsItem = new TextPickerItem("Show Friends on Start", this);
        startFriendsItem.addCommand("Nya");
        startFriendsItem.addCommand("Ulah");
        addRow(startFriendsItem, 1, 8);
    }

    /**
     * The pickers are overwritten from the stored flags on every show, so each visit starts from
     * the saved values.
     */
    public void show()
    {
        // Load current values
        showFriendsItem.setText(AppSettings.showFriendsOnline ? "Nya" : "Ulah");
        profilePicItem.setText(AppSettings.showProfilePics ? "Nya" : "Ulah");
        startFriendsItem.setText(AppSettings.showFriendsOnStart ? "Nya" : "Ulah");

        setSelected(showFriendsItem);
        backScreen = Twogo.settingsMenu;
        DisplayCanvas.setCurrentScreen(this);
    }

    public void saveSettings(String value)
    {
        // A flag is true only when its picker reads exactly "Nya".
        AppSettings.showFriendsOnline = showFriendsItem.getText().equals("Nya");
        AppSettings.showProfilePics = profilePicItem.getText().equals("Nya");
        AppSettings.showFriendsOnStart = startFriendsItem.getText().equals("Nya");
        AppSettings.save();

        Twogo.contactList.rebuild();
    }
}

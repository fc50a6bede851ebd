/**
 * Alert settings: which kinds of event alert (AppSettings.toggles by the kind Twogo.alert and
 * Twogo.flash are given) and whether alerts make a sound (toggles[8]).
 */
public class SettingsScreen extends ShortcutScreen implements ToggleListener {
    private static final String[] names = {"Babaturan hirup", "Pesan anyar", "Pesan dina obrolan", "Sora"};
    /**
     * Row i reads and writes AppSettings.toggles[kinds[i]], so this array must stay the same
     * length and order as names. For example, row 3 ("Sora") is toggles[8], the sound switch that
     * Twogo.alert checks.
     */
    private static final int[] kinds = {0, 1, 4, 8};
    private TextPickerItem[] pickers = new TextPickerItem[names.length];

    public SettingsScreen() {
        super("Alert Settings");
        for (int i = 0; i < names.length; i++) {
            pickers[i] = new TextPickerItem(names[i], this);
            pickers[i].addCommand("Nya");
            pickers[i].addCommand("Ulah");
            addRow(pickers[i], 1, 8);
        }
    }

    public void refreshValues() {
        for (int i = 0; i < names.length; i++) {
            // saveSettings treats only the exact text "Nya" as on, so these two option texts must
            // match the commands added in the constructor.
            pickers[i].setText(AppSettings.toggles[kinds[i]] ? "Nya" : "Ulah");
        }
        // The screen reloads every picker from the settings before it shows, then starts on the
        // first row with the settings menu as its back target.
        setSelected(0);
        backScreen = Twogo.settingsMenu;
        DisplayCanvas.setCurrentScreen(this);
    }

    public void saveSettings(String value) {
        for (int i = 0; i < names.length; i++) {
            // Any picker change runs this, and it rewrites all four toggles from the pickers'
            // current texts, not just the one that changed.
            AppSettings.toggles[kinds[i]] = pickers[i].getText().equals("Nya");
        }
        AppSettings.save();
    }
}

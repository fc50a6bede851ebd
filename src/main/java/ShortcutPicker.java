/**
 * Picks one of the shortcut names; the choice is stored in Constants.shortcutIndex as soon as it
 * changes.
 */
public class ShortcutPicker extends ShortcutScreen implements ToggleListener {
    private TextPickerItem picker = new TextPickerItem("", this);

    public ShortcutPicker() {
        super("");
        for (int i = 0; i < Constants.shortcutNames.length; i++) {
            // The options are added in Constants.shortcutNames order, so getSelectedIndex returns
            // an index into that array.
            picker.addCommand(Constants.shortcutNames[i]);
        }
        addRow(picker, 1, 8);
    }

    public void showPrompt(String title, String prompt, BaseScreen back) {
        setTitle(title);
        picker.setLabel(prompt);
        setSelected(0);
        backScreen = back;
        DisplayCanvas.setCurrentScreen(this);
    }

    public void setIndex(int index) {
        // Only the shown text changes; the listener is not called, so nothing is saved. An index
        // outside shortcutNames throws.
        picker.setText(Constants.shortcutNames[index]);
    }

    public void saveSettings(String value) {
        // This runs after an option is chosen, so the text is one of the options and the index is
        // never -1 here.
        Constants.shortcutIndex = picker.getSelectedIndex();
        AppSettings.save();
    }
}

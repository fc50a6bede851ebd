/**
 * Password change form with three masked fields at item indices 0 to 2: old, new and confirm.
 * reset clears all three and shows the form. On "Terasken", validate returns null when all is well
 * or an error text. The old entry must equal AppSettings.password, and TextUtil.checkMatch judges
 * the new and confirm pair. On success, the new password is stored and saved, sent with "SPS", and
 * the form is reset.
 */
public class PasswordForm extends ShortcutScreen implements ActionListener {

    public PasswordForm() {
        super("Gentos Sandi");
        TextInputItem t = new TextInputItem("Sandi Hebeul:", 10);
        t.setMasked(true);
        addRow(t, 1, 8);

        t = new TextInputItem("Sandi Anyar:", 10);
        t.setMasked(true);
        addRow(t, 1, 8);

        t = new TextInputItem("Konfirmasi Sandi:", 10);
        t.setMasked(true);
        addRow(t, 1, 8);

        addItem(new Button("Terasken", this));
    }

    public void reset() {
        ((TextInputItem) getItem(0)).setText("");
        ((TextInputItem) getItem(1)).setText("");
        ((TextInputItem) getItem(2)).setText("");
        setSelected(0);
        backScreen = Twogo.settingsMenu;
        DisplayCanvas.setCurrentScreen(this);
    }

    public String validate() {
        if (!((TextInputItem) getItem(0)).getText().equals(AppSettings.password)) {
            return "Sandi Hebeul Cocok.";
        }
        // A null from checkMatch means the two new entries are accepted.
        return TextUtil.checkMatch(((TextInputItem) getItem(1)).getText(), ((TextInputItem) getItem(2)).getText());
    }

    public void onCommand(String command, String context) {
        if (command == "Terasken") {
            String alert;
            if ((alert = validate()) != null) {
                Twogo.infoScreen.showScreen("Error", alert, null);
                return;
            }
            // The password is stored and saved locally before "SPS" is sent; reset then empties
            // all three fields for the next visit.
            AppSettings.password = ((TextInputItem) getItem(1)).getText();
            AppSettings.save();
            Twogo.connection.send("SPS", AppSettings.password);
            reset();
        }
    }
}

/**
 * Login screen whose fields are built once in the constructor and re-added by show, which fills in
 * the stored user name and password, the server picker when allowed, and the "Asup" button.
 * Pressing that button calls onCommand, which requires both fields to be non-empty. It then saves
 * the name, the password and a login type ('S' for "Niisaa", 'P' otherwise) to AppSettings and
 * starts ChatTask.login through onAccept.
 */
public class LoginForm extends ShortcutScreen implements ActionListener, ActionHandler {
    private TextInputItem userNameField;
    private TextInputItem passwordField;
    private TextPickerItem serverChoice;
    private Button saveCommand;
    
    public LoginForm() {
        super("Asup Chatwave");
        shortcutsEnabled = false;
        userNameField = new TextInputItem("NamiPengguna:", 30);
        userNameField.setTrimSpaces(true);
        passwordField = new TextInputItem("Sandi:", 10);
        passwordField.setMasked(true);
        serverChoice = new TextPickerItem("Nyambungken");
        serverChoice.addCommand("Niisaa");
        serverChoice.addCommand("De3up");
        saveCommand = new Button("Simpen", this);
    }
    
    public void show(boolean allowServerChoice) {
        clear();
        userNameField.setText(AppSettings.userName);
        addRow(userNameField, 0, 5);
        // Reset to "Niisaa" on every show, so without the picker the login type becomes 'S'.
        serverChoice.setText("Niisaa");
        if (allowServerChoice) {
            addRow(serverChoice, 0, 5);
        }
        passwordField.setText(AppSettings.password);
        addRow(passwordField, 0, 5);
        addItem(saveCommand);
        setSelected(0);
        // Tag and label are set to the literal "Asup", which onCommand compares by reference.
        // Identical literals are interned, so the match holds.
        saveCommand.tag = "Asup";
        saveCommand.label = "Asup";
        // Back leads to this form itself, and the right label reads "Quit".
        backScreen = this;
        rightLabel = "Quit";
        DisplayCanvas.setCurrentScreen(this);
    }
    
    private boolean hasCredentials() {
        // If either field is empty, the form stays open and shows an error with this form as the
        // way back.
        if (passwordField.getText().equals("") || userNameField.getText().equals("")) {
            return false;
        }
        return true;
    }

    public void onCommand(String command, String data) {
        if (command == "Asup") {
            if (!hasCredentials()) {
                Twogo.infoScreen.showScreen(
                        "Error",
                        "Bagian teu menang kosong.",
                        this);
                return;
            }
            // The stored room nickname is the last user's: another user takes the server's.
            if (!userNameField.getText().equals(AppSettings.userName)) {
                AppSettings.roomName = "";
            }
            AppSettings.userName = userNameField.getText();
            AppSettings.password = passwordField.getText();
            AppSettings.loginType = (serverChoice.getText().equals("Niisaa")) ? 'S' : 'P';
            AppSettings.save();
            onAccept();
        }
    }

    public void onAccept() {
        ChatTask.login();
    }

    public void onCancel() {
        Twogo.dialog.close();
    }

}

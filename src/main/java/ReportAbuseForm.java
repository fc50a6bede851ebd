/**
 * Report form on one shared instance with two modes chosen by editMode. showReportForm shows only
 * a 30-char reason field and returns to Twogo.userActions. openReportForm adds explanatory text, a
 * reason picker and a 200-char description, and returns to Twogo.mainScreen. onCommand validates
 * only the second mode. It then leaves the form and either sends CRU (first mode) or removes the
 * contact locally and sends RRU and RU (second mode).
 */
public class ReportAbuseForm extends ShortcutScreen implements ActionListener {
    private static ReportAbuseForm instance = new ReportAbuseForm();
    private static TextInputItem reasonField;
    private static Button submitCommand;
    private static TextPickerItem reasonChoice;
    private static String abuserName;
    private static String abuserId;
    private static boolean editMode;
    
    /**
     * Assigns the static fields. It runs through the static initializer of instance, so the shared
     * items exist before either show method is called.
     */
    public ReportAbuseForm() {
        super("Report Abuse");
        reasonField = new TextInputItem("", 255);
        submitCommand = new Button("Report Abuse", this);
        reasonChoice = new TextPickerItem("");
        reasonChoice.addCommand("Harassing me");
        reasonChoice.addCommand("Being abusive");
        reasonChoice.addCommand("Sending offensive images");
        reasonChoice.addCommand("Sending pornographic images");
        reasonChoice.addCommand("Trying to harm me");
        reasonChoice.addCommand("Other");
    }
    
    public static void showReportForm(String userId, String userName) {
        editMode = true;
        abuserId = userId;
        abuserName = userName;
        // Clearing first drops items from the other mode. Both modes reuse reasonField and
        // submitCommand, with a new label and size each time.
        instance.clear();
        reasonField.setLabel("Reason");
        reasonField.setMaxSize(30);
        instance.addItem(reasonField);
        instance.addItem(submitCommand); 
        instance.setSelected(reasonField);
        instance.backScreen = Twogo.userActions;
        DisplayCanvas.setCurrentScreen(instance);
    }
    
    public static void openReportForm(ChatEntry chatEntry) {
        editMode = false;
        abuserName = chatEntry.getName();
        abuserId = chatEntry.getKey();
        instance.clear();
        Messages.addText(
                "Chatwave is committed to providing a safe " +
                "chat environment. This form allows you to " +
                "report a user for abusive or offensive behaviour.", 
                instance);
        Messages.addText("", instance);
        Messages.addText("Note that:", instance);
        Messages.addText(" * The user will not be informed of your abuse report.", instance);
        Messages.addText(" * The user will be removed from your contact list and blocked from contacting you in future.", instance);
        Messages.addText("", instance);
        Messages.addText("Please report abuse by " + abuserName + " below.", instance);
        // The label is built from the name, so "ann" gives "ann is".
        reasonChoice.setLabel(abuserName + " is");
        instance.addItem(reasonChoice);
        reasonField.setLabel("Description");
        reasonField.setMaxSize(200);
        instance.addItem(reasonField);
        instance.addItem(submitCommand); 
        instance.setSelected(0);
        instance.backScreen = Twogo.mainScreen;
        DisplayCanvas.setCurrentScreen(instance);
    }

    public void onCommand(String command, String data) {
        // Validation applies only in the second mode. A negative picker index or an empty
        // description stops here and the form stays open.
        if (command == "Report Abuse" && !editMode
                && (reasonChoice.getSelectedIndex() < 0 || reasonField.getText().equals(""))) {
            Twogo.infoScreen.showScreen(
                    "Error",
                    "In order to complete the report, you must choose a reason and enter a description.",
                    null);
            return;
        }
        // Every command except a failed validation leaves the form, before the report goes out,
        // so the server's reply shows over the screen returned to.
        instance.goBack();
        if (command == "Report Abuse") {
            if (editMode) {
                Twogo.connection.send("CRU", abuserName, abuserId, reasonField.getText());
            }
            else {
                // Looked up by abuserId through getChatByName. delete(false) closes any chat and
                // removes the entry without sending RB.
                ChatEntry abuser = ChatEntry.getChatByName(abuserId);
                abuser.delete(false);
                // The reason is sent as its picker index in decimal text, followed by the
                // description.
                Twogo.connection.send("RRU", abuserName, reasonChoice.getSelectedIndex() + "", reasonField.getText());
                Twogo.connection.send("RU", abuserId);
            }
        }
    }
}

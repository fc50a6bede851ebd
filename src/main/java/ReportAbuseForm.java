/**
 * A single shared instance is used, with static fields. Constructing another instance would
 * replace the items the shared one displays.
 */
public class ReportAbuseForm extends ShortcutScreen implements ActionListener {
    private static ReportAbuseForm instance = new ReportAbuseForm();
    private static TextInputItem reasonField;
    private static Button submitCommand;
    private static TextPickerItem reasonChoice;
    private static String abuserName;
    private static String abuserId;
    private static boolean editMode;
    
    public ReportAbuseForm() {
        super("Report Abuse");
        reasonField = new TextInputItem("", 255);
        submitCommand = new Button("Report Abuse", this);
        reasonChoice = new TextPickerItem("");
        reasonChoice.addCommand2("Harassing me");
        reasonChoice.addCommand2("Being abusive");
        reasonChoice.addCommand2("Sending offensive images");
        reasonChoice.addCommand2("Sending pornographic images");
        reasonChoice.addCommand2("Trying to harm me");
        reasonChoice.addCommand2("Other");
    }
    
    /**
     * Edit mode sends CRU with the id and free text and skips validation. An empty reason is
     * allowed.
     */
    public static void showReportForm(String userId, String userName) {
        editMode = true;
        abuserId = userId;
        abuserName = userName;
        instance.clear();
        reasonField.setLabel("Reason");
        // The shared field is reset on every open, because report mode sets a limit of 200.
        reasonField.setMaxSize(30);
        instance.addItem((Item) reasonField);
        instance.addItem((Item) submitCommand); 
        instance.setFocusItem(reasonField);
        instance.backScreen = Twogo.reportBackScreen;
        DisplayCanvas.setCurrentScreen(instance);
    }
    
    /**
     * Report mode requires both a picked reason and a description before anything is sent.
     */
    public static void openReportForm(ChatEntry chatEntry) {
        editMode = false;
        abuserName = chatEntry.getName();
        abuserId = chatEntry.getKey();
        instance.clear();
        Messages.add(
                "Chatwave is committed to providing a safe " +
                "chat environment. This form allows you to " +
                "report a user for abusive or offensive behaviour.", 
                instance);
        Messages.add("", instance);
        Messages.add("Note that:", instance);
        Messages.add(" * The user will not be informed of your abuse report.", instance);
        Messages.add(" * The user will be removed from your contact list and blocked from contacting you in future.", instance);
        Messages.add("", instance);
        Messages.add("Please report abuse by " + abuserName + " below.", instance);
        reasonChoice.setLabel(abuserName + " is");
        instance.addItem((Item) reasonChoice);
        reasonField.setLabel("Description");
        reasonField.setMaxSize(200);
        instance.addItem((Item) reasonField);
        instance.addItem((Item) submitCommand); 
        instance.setFocusIndex(0);
        instance.backScreen = Twogo.mainScreen;
        DisplayCanvas.setCurrentScreen(instance);
    }

    public void onCommand(String command, String data) {
        if (command == "Report Abuse") {
            if (editMode) {
                Twogo.commands.sendReport("CRU", abuserName, abuserId, reasonField.getText());
            }
            else {
                if (reasonChoice.getSelectedIndex() < 0 || reasonField.getText().equals("")) {
                    Twogo.alerts.show(
                            "Error",
                            "In order to complete the report, you must choose a reason and enter a description.",
                            null,
                            false);
                    return;
                }
                // The entry is looked up by abuserId. delete(false) removes it locally without a
                // separate server removal, and the report follows.
                ChatEntry abuser = ChatEntry.getChatByName(abuserId);
                abuser.delete(false);
                // The reason is sent as its index. For example, "Other" is sent as "5".
                Twogo.commands.sendReport("RRU", abuserName, reasonChoice.getSelectedIndex() + "", reasonField.getText());
                Twogo.server.reportUser(abuserId);
            }
        }
        // Every command except a failed validation leaves the form.
        instance.goBack();
    }
}

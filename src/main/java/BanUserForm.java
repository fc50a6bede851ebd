/*
 * Collects a reason and a duration for banning one or more people from a chat, and sends one CRB
 * request per person. submitBan or submitBanMany sets the targets on the single shared form.
 * submit then records the chat id, focuses the reason box and shows the form, with
 * Twogo.userActions as its back screen. When the ban button fires, onCommand returns to that
 * screen and sends with whatever duration and reason are then entered.
 */
import java.util.Vector;

public class BanUserForm extends ShortcutScreen implements ActionListener {
	/**
	 * One form serves every ban, so each submit call overwrites the targets and chat id left by
	 * the previous one.
	 */
	private static BanUserForm instance = new BanUserForm();
	
	private TextInputItem reasonBox;
	private TextPickerItem durationChoice;
	private Button submitCommand;
	
	private String singleTarget;
	private Vector targets;
	private String chatId;
	
	public BanUserForm() {
		super("Ban User");
		reasonBox = new TextInputItem("Reason", 30);
		// The picker shows "1 jam" before any choice is made, matching the first of its three
		// options.
		durationChoice = new TextPickerItem("lamana");
		durationChoice.setText("1 jam");
		durationChoice.addCommand("1 jam");
		durationChoice.addCommand("1 hari");
		durationChoice.addCommand("3 hari");
		submitCommand = new Button("Ban User", this);
		addItem(reasonBox);
		addItem(durationChoice);
		addItem(submitCommand);
	}
	
	public static void submitBan(String targetId, String chatId) {
		// Exactly one of singleTarget and targets is set. onCommand uses singleTarget whenever it
		// is not null.
		instance.targets = null;
		instance.singleTarget = targetId;
		submit(chatId);
	}
	
	public static void submitBanMany(Vector targets, String chatId) {
		instance.singleTarget = null;
		instance.targets = targets;
		submit(chatId);
	}
	
	private static void submit(String chatId) {
		instance.chatId = chatId;
		instance.setSelected(instance.reasonBox);
		instance.backScreen = Twogo.userActions;
		DisplayCanvas.setCurrentScreen(instance);
	}
	
	public void onCommand(String name, String kind) {
		// Runs for every action, not only the ban button; first, so the server's reply shows
		// over the screen returned to.
		goBack();
		// == compares references, so this only matches because the Button was built with the same
		// string literal, and Java shares literals that have the same text.
		if (name == "Ban User") {
			if (singleTarget != null) {
				// CRB fields go in this order: duration text, person, reason, chat id.
				Twogo.connection.send("CRB",
				                         durationChoice.getText(),
				                         singleTarget,
				                         reasonBox.getText(),
				                         chatId);
			} else {
				// An empty vector, where nobody was checked, sends nothing but still leaves the
				// form.
				for (int i = 0; i < targets.size(); i++) {
					String target = (String)targets.elementAt(i);
					Twogo.connection.send("CRB",
					                         durationChoice.getText(),
					                         target,
					                         reasonBox.getText(),
					                         chatId);
				}
			}
		}
	}
}

import java.util.Vector;

/**
 * Lists people for one chat action. The entry method that was called last sets the mode, and the
 * mode decides how rows are built and what onCommand does with a chosen row.
 */
public final class UserActionList extends ShortcutScreen implements ActionListener {
	// Modes
	private static final int KICK = 1;
	private static final int ADD = 0;
	private static final int INVITE = 2;
	private static final int SHARE = 3;
	private static final int BAN = 4;
	private static final int BAN_ONE = 5;
	private static final int REPORT_ABUSE = 6;
	
	private String emptyMessage;	// Shown when there is no one to list
	private String actionLabel;	// Action label of each listed entry
	private int count;			// Number of people displayed
	private String targetId;	// Chat or user the action applies to
	private int mode;			// Current mode
	
	public void kickUser(String targetId) {
		mode = KICK;
		actionLabel = "Kick User";
		this.targetId = targetId;
		setTitle("Kick User");
		// No rows are added here. The list is requested with CRQ once this screen shows (the
		// reply is dropped unless it is shown), so addEntry and then finishLoading fill it later.
		startSelection("Select someone to kick:");
		Twogo.connection.send("CRQ", targetId);
	}
	
	public void addMember(String targetId, int type) {
		mode = ADD;
		actionLabel = "Tambih";
		this.targetId = targetId;
		// If the type is neither 0 nor 1, emptyMessage keeps whatever an earlier call left.
		if (type == 0) {
			emptyMessage =
				"You are the only person in this group chat.";
		} else if (type == 1) {
			emptyMessage =
				"You are the only person in this chatroom.";
		}
		setTitle("Tambih Seseorang");
		startSelection("Menta Seseorang jang nambih anjeun:  ");
		Twogo.connection.send("CRQ", targetId);
	}
	
	public void inviteUser(String targetId) {
		mode = INVITE;
		actionLabel = "Invite";
		this.targetId = targetId;
		emptyMessage = "No other 2go friends on your list are currently available" +
		    " for a group chat.";
		setTitle("Invite User");
		startSelection("Select someone to invite:");
		// Skips null slots. Lists only entries with kind code 0 whose status is online or away.
		for (int i = 0; i < Twogo.contacts.size(); i++) {
			UserChat friend = ChatEntry.getUserChatAt(i);
			// Show a list of all people who are available for group chats
			if ((friend == null) ||
			    (friend.getKindCode() != 0) ||
			    (friend.statusChar != Constants.STATUS_AVAILABLE &&
			    	friend.statusChar != Constants.STATUS_BUSY))
			{
				continue;
			}
			addEntry(friend.getTitle(), friend.getStarIndex());
		}
		finishLoading();
	}
	
	public void shareWith(Buddy buddy) {
		mode = SHARE;
		actionLabel = "Share!";
		targetId = buddy.getName();
		emptyMessage = "You have no friends to share.";
		setTitle("Share Friend");
		String originator = buddy.getTitle();
		startSelection("Select who to share with " + originator + ":");
		// Makes three passes over the whole list so friends are grouped online first, then away,
		// then offline. A list of n chats costs 3n lookups.
		for (int i = 0; i < 3; i++) {
			Character targetStatus = null;
			switch (i) {
				case 0:
					targetStatus = Constants.STATUS_AVAILABLE;
					break;
				case 1:
					targetStatus = Constants.STATUS_BUSY;
					break;
				case 2:
					targetStatus = Constants.STATUS_DEFAULT;
					break;
			}
			for (int j = 0; j < Twogo.contacts.size(); j++) {
				ChatEntry friend = ChatEntry.getChatAt(j);
				// The buddy being shared is never offered as a recipient of itself.
				if (friend != null && friend != buddy && friend.statusChar == targetStatus) {
					addFriendEntry(friend);
				}
			}
		}
		finishLoading();
		// Set after startSelection so that leaving returns to the buddy's chat window and not to
		// the screen that startSelection recorded.
		backScreen = buddy.getChatWindow();
	}
	
	public void banUser(String chatId, int type) {
		mode = BAN;
		targetId = chatId;
		if (type == 0) {
			emptyMessage = "You are the only person in this group chat.";
		} else if (type == 1) {
			emptyMessage = "You are the only person in this chatroom.";
		}
		setTitle("Ban User");
		startSelection("Select who to ban:");
		Twogo.connection.send("CRQ", targetId);
	}
	
	public void reportAbuse(String targetId) {
		mode = REPORT_ABUSE;
		actionLabel = "Report Abuse";
		this.targetId = targetId;
		emptyMessage = "You are the only person in this chatroom.";
		setTitle("Report Abuse");
		startSelection("Select who to report:");
		Twogo.connection.send("CRQ", targetId);
	}
	
	public void addEntry(String name, int star) {
		// Ban mode uses check items so that several people can be ticked and sent at once by the
		// button that finishLoading adds.
		if (mode == BAN) {
			CheckItem item = new CheckItem(name);
			// star is used directly as an index, so it must be within ImageCache.smallIcons.
			item.setImage(ImageCache.smallIcons[star]);
			item.addCommand("Ban User");
			addItem(item);
		} else {
			addItem(new MarkedListItem(name, actionLabel, ImageCache.smallIcons[star], this));
		}
		// count decides whether finishLoading shows emptyMessage, so every add must increment it.
		count++;
	}
	
	public void addFriendEntry(ChatEntry source) {
		addItem(new MarkedListItem(source.getView().getText(), actionLabel,
        source.getView().getIcon(), this));
		count++;
	}
	
	private void startSelection(String title) {
		BaseScreen.setBusy(true);
		clear();
		count = 0;
		Messages.addText(title, this);
		// Records the previous screen before switching. onCommand goes back to it after sending.
		backScreen = DisplayCanvas.getCurrentScreen();
		DisplayCanvas.setCurrentScreen(this);
	}
	
	public void finishLoading() {
		BaseScreen.setBusy(false);
		// With no rows, the prompt is removed and only emptyMessage remains. In ban mode the
		// button is still added below it.
		if (count == 0) {
			clear();
			Messages.addText(emptyMessage, this);
		}
		if (mode == BAN) {
			addItem(new Button("Ban User", this));
		}
		repaint();
		DisplayCanvas.setCurrentScreen(this);
	}
	
	public void onCommand(String chatName, String tag) {
		String command = null;
		// ADD, KICK, INVITE and SHARE build a line that is sent below. BAN, BAN_ONE and
		// REPORT_ABUSE hand over to another form and return before sending.
		switch (mode) {
			case ADD:
				command = "CCS"
						+ ChatTask.FIELD_SEPARATOR + targetId + ChatTask.FIELD_SEPARATOR + chatName;
				break;
			case KICK:
				command = "CPK"
						+ ChatTask.FIELD_SEPARATOR + targetId + ChatTask.FIELD_SEPARATOR + chatName;
				break;
			case INVITE:
				// Row text is a display title. keyForTitle turns it back into the key that the
				// lookup expects.
				String chatId = ChatEntry.keyForTitle(chatName);
				ChatEntry chat = ChatEntry.getChatByName(chatId);
				command = "CPI"
						+ ChatTask.FIELD_SEPARATOR + targetId + ChatTask.FIELD_SEPARATOR + chat.getName();
				break;
			case SHARE:
				chatName = ChatEntry.keyForTitle(chatName);
				Buddy friend = ChatEntry.getChatByName(chatName);
				command = "SUSC"
                + ChatTask.FIELD_SEPARATOR + friend.getKey() + ChatTask.FIELD_SEPARATOR + targetId;
				// Used for file transfer functions
				String screenName = targetId + Constants.domainSuffix;
				new FileTransfer('C', ChatEntry.getUserChatByName(screenName), friend.getKey());
				DisplayCanvas.setCurrentScreen(friend.getChatWindow());
				break;
			case BAN:
				Vector targets = new Vector();
				// Only CheckItem rows are collected, which skips the prompt text and the button.
				// Their texts become the targets.
				for (int i = 0; i < size(); i++) {
					if (getItem(i) instanceof CheckItem) {
						CheckItem item = (CheckItem)getItem(i);
						if (item.isChecked()) {
							targets.addElement(item.getText());
						}
					}
				}
				BanUserForm.submitBanMany(targets, targetId);
				return;
			case BAN_ONE:
				BanUserForm.submitBan(chatName, targetId);
				return;
			case REPORT_ABUSE:
				ReportAbuseForm.showReportForm(chatName, targetId);
				return;
		}
		// Back first, so the server's reply shows over the screen returned to.
		DisplayCanvas.setCurrentScreen(backScreen);
		Twogo.connection.sendLine(command);
	}
}

public class ChatList extends ListScreen {

	public boolean firstShow;
	private Buddy owner;
	private TypingIndicator typingIndicator;

	public ChatList(Buddy own) {
		super(own.getTitle());
		owner = own;
		firstShow = true;
		typingIndicator = new TypingIndicator(owner);
	}

	public void addNotice(String text) {
		addLine(text, AppSettings.noticeColor, BaseScreen.systemTag, false);
	}

	public void addLine(String text, int color, String timeStamp, boolean hidden) {
		firstShow = false;
		
		// While the contact is typing, new lines go in before the last row so that row stays at the
		// bottom.
		int index = size();
		if (owner.isTyping())
			index = size() - 1;
		
		insertLine(index, Strings.tagPrefix + " [" + timeStamp + "] *" + "Abdi:" + "* " + text, color, false);
		// Hidden lines are still displayed but are never written to the chat log.
		if (!hidden && owner instanceof UserChat) {
			((UserChat) owner).addHistoryEntry(timeStamp, true, text);
		}
	}

	public void addTyped(String text, int color) {		
		addEntry(text, color, BaseScreen.systemTag, false);
	}

	public void addEntry(String text, int color, String timeStamp, boolean hidden) {
		firstShow = false;

		// Clearing the typing flag means later addLine calls append at the end instead of
		// inserting before the last row.
		owner.setTyping(false, false);		
		// The sound plays only for a visible entry while this screen is in the background. The
		// foreground case uses the alert below instead.
		boolean sound = hidden == false && isShown() == false;
		
		appendLine(Strings.tagPrefix + " [" + timeStamp + "] " + owner.getDisplayTag() + " " + text,  color, sound);
		if (!hidden && isShown()) Twogo.alert(4, 1);

		if (!hidden && owner instanceof UserChat) {
			((UserChat) owner).addHistoryEntry(timeStamp, false, text);
		}
	}

	public void addOfflineNotice(String text, String timeStamp) {
		final int color = 9;

		firstShow = false;
		appendLine(Strings.tagPrefix + " [" + timeStamp + "] " + "Pesan Pareum:" + " " + text,  color, isShown() == false);
		if (owner instanceof UserChat) {
			((UserChat) owner).addHistoryEntry(timeStamp, false, text);
		}
	}

	public void addSystemNote(String text) {
		appendPrefixed("* ", text, true);
	}

	public void appendItem(ChatMessage mb) {
		firstShow = false;
		Item lastMsg = getItem(size() - 1);
		// With no last item, the list counts as scrolled to the bottom, so the new item gets
		// focus.
		boolean wasAtBottom = true;

		if (lastMsg != null)
			wasAtBottom = lastMsg.isFocused();

		addItem(mb.getItem());
		layoutItems(true);

		// Jump to the new item only if the user was already on the last one, so reading older
		// messages is not interrupted.
		if (isShown() == false || wasAtBottom) {
			setSelected(size() - 1);
		}
		if (isShown() == false && mb.isIncoming() == false) {
			setUnread(true);
		}

	}

	public void showNotify() {
		super.showNotify();
		// Showing the window is what opens the chat: it stays open, even before a line is written,
		// until "Tutup Obrolan" (closing it here detached the shown window from its contact).
		firstShow = false;
	}

	public void sendCommand(String cmd) {
		owner.handleCommand(cmd);
	}

	public void writeMessage() {
		sendCommand("Write");
	}

	public void setUnread(boolean unread) {
		owner.setUnread(unread);
	}

	public void setTypingVisible(boolean visible, boolean refresh) {
		if (visible) {
			TypingIndicator.buildPrefix();
			// Appended as a chat line is, so it comes into view at the bottom.
			appendItem(typingIndicator);
		} else {
			int pos = indexOf(typingIndicator);
			// indexOf gives -1 when the indicator was never added, so nothing is done.
			if (pos > -1) removeItemAt(pos, true);
		}
		if (refresh) repaint();
	}

}

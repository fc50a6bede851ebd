import java.util.Vector;

public final class ContactGroup implements ScreenHost, StatusListener {

	public static final char SEPARATOR = "\u0001".charAt(0);

	private static Vector closedNames = new Vector();

	private String name;
	private boolean open;
	private MenuChoice menu;

	public ContactGroup(String title) {
		name = title;
		menu = new MenuChoice(title, -1, null, this);
		menu.addCommand2("Show/Hide");
		menu.addCommand2("Tambih babaturan");
		menu.addCommand2("Msg Group");
		if (!title.equals("Babaturan")) {
			menu.addCommand2("Hapus kelompok");
		}
		menu.addCommand2("UbahNami Kelompok");
		menu.addCommand2("Kelompok anyar");

		if (closedNames.contains(title)) {
			open = false;
			menu.setIcon(ImageCache.icons[8], false); // closedIcon
		} else {
			open = true;
			menu.setIcon(ImageCache.icons[9], false); // openIcon
		}
	}

	public void updateTitle(int total, int on) {
		menu.setLabel(name + " (" + on + "/" + total + ")", false);
	}

	public MenuChoice getMenu() {
		return menu;
	}

	public String getName() {
		return name;
	}

	public void updateIcon() {
		menu.setIcon(ImageCache.icons[open ? 9 : 8], false);
	}

	public void setName(String title) {
		Twogo.connection.sendUpdate("RN", name, title);
		name = title;
		menu.setText(name);
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean opened) {
		this.open = opened;
		updateIcon();
		Twogo.chatListScreen.rebuild();
	}

	public void handleCommand(String command) {
		if (command == "Show/Hide") {
			setOpen(!open);
		} else if (command == "Msg Group") {
			Twogo.groupComposer.open(name, this, Twogo.chatListScreen, 500);
		} else if (command == "Tambih babaturan") {
			Twogo.friendsScreen.friendList.addMember(name);
			Twogo.friendsScreen.show();
		} else if (command == "Hapus kelompok") {
			ContactGroup.remove(this);
			Twogo.chatListScreen.rebuild();
		} else if (command == "UbahNami Kelompok") {
			Twogo.renameScreen.open(this);
		} else if (command == "Kelompok anyar") {
			Twogo.newGroupScreen.show();
		}
	}

	public void updateMessageItem() {
		menu.setHasMessages(false);
		if (open)
			return;

		for (int i = 0; i < Twogo.buddyChats.size(); i++) {
			if (Twogo.buddyChats.elementAt(i) instanceof Buddy) {
				if (((Buddy) Twogo.buddyChats.elementAt(i)).category == this) {
					menu.setHasMessages(true);
					return;
				}
			}
		}
	}

	public void updateCallItem() {
		menu.setCallVisible(false);
		if (open)
			return;

		for (int i = 0; i < Twogo.userChats.size(); i++) {
			if (((UserChat) Twogo.userChats.elementAt(i)).category == this) {
				menu.setCallVisible(true);
				return;
			}
		}
	}

	public void toggleOpen() {
		handleCommand("Show/Hide");
	}

	public void acceptText(String text) {
		if (text.equals(""))
			return;

		Twogo.connection.sendUpdate("H", name, AppSettings.prefix() + text);
		Buddy buddy;

		Twogo.infoScreen.showScreen("2go", "Your group message was sent to the following friends:", Twogo.chatListScreen);
		Twogo.infoScreen.addText("");
		for (int i = 0; i < Twogo.chatEntries.size(); i++) {
			buddy = ChatEntry.getChatAt(i);
			if (buddy != null && buddy.category.getName().equals(name)) {
				Twogo.infoScreen.addText(buddy.getTitle());
				if (buddy.isChatOpen()) {
					buddy.getChatWindow().addNotice("(GRP)" + text);
				}
			}
		}
		DisplayCanvas.setCurrentScreen(Twogo.infoScreen);
	}

	public void finish() {
	} // NOP

	public static ContactGroup getAt(int index) {
		return (ContactGroup) Twogo.groups.elementAt(index);
	}

	public static ContactGroup findByName(String title) {
		for (int i = 0; i < Twogo.groups.size(); i++) {
			if (getAt(i).getName().equals(title)) {
				return getAt(i);
			}
		}

		return null;
	}

	public static ContactGroup getOrCreate(String title) {
		ContactGroup group = findByName(title);
		if (group != null)
			return group;

		group = new ContactGroup(title);
		Twogo.groups.addElement(group);
		return group;
	}

	public static void remove(ContactGroup group) {
		Twogo.contactList.moveGroup(group.getName(), "Babaturan");
		Twogo.connection.sendUpdate("RN", group.getName(), "Babaturan");

		ChatEntry entry;
		for (int n = 0; n < Twogo.chatEntries.size(); n++) {
			entry = ChatEntry.getEntry(n);
			if (entry.category == group)
				entry.setCategory("Babaturan");
		}

		Twogo.groups.removeElement(group);
	}

	public static void saveGroups() {
		if (Twogo.groups == null)
			return;

		StringBuffer line = new StringBuffer();
		for (int i = 0; i < Twogo.groups.size(); i++) {
			ContactGroup group = getAt(i);
			if (group.isOpen() == false) {
				line.append(group.name);
				if (i < Twogo.groups.size() - 1)
					line.append(SEPARATOR);
			}
		}

		Twogo.prefs.putString("grp", line.toString());
	}

	public static void loadGroups() {
		String line = Twogo.prefs.getString("grp");
		if (line == null)
			return;

		String[] groups = TextUtil.split(line, SEPARATOR);
		for (int i = 0; i < groups.length; i++) {
			closedNames.addElement(groups[i]);
		}
	}
}

import java.util.Vector;

public final class ContactGroup implements ScreenHost, StatusListener {

	public static final char SEPARATOR = '\u0001';

	private static Vector closedNames = new Vector();

	private String name;
	private boolean open;
	private MenuChoice menu;

	public ContactGroup(String title) {
		name = title;
		menu = new MenuChoice(title, -1, null, this);
		menu.addCommand("Show/Hide");
		menu.addCommand("Tambih babaturan");
		menu.addCommand("Msg Group");
		if (!title.equals("Babaturan")) {
			menu.addCommand("Hapus kelompok");
		}
		menu.addCommand("UbahNami Kelompok");
		menu.addCommand("Kelompok anyar");

		if (closedNames.contains(title)) {
			open = false;
			menu.setImage(ImageCache.icons[8]); // closedIcon
		} else {
			open = true;
			menu.setImage(ImageCache.icons[9]); // openIcon
		}
	}

	public void updateTitle(int total, int on) {
		menu.setText(name + " (" + on + "/" + total + ")");
	}

	public MenuChoice getMenu() {
		return menu;
	}

	public String getName() {
		return name;
	}

	public void updateIcon() {
		menu.setImage(ImageCache.icons[open ? 9 : 8]);
	}

	public void setName(String title) {
		Twogo.connection.send("RN", name, title);
		name = title;
		menu.setText(name);
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean opened) {
		this.open = opened;
		updateIcon();
		Twogo.contactList.rebuild();
	}

	public void handleCommand(String command) {
		if (command == "Show/Hide") {
			setOpen(!open);
		} else if (command == "Msg Group") {
			Twogo.textInput.open(name, this, Twogo.contactList, 500);
		} else if (command == "Tambih babaturan") {
			Twogo.friendsScreen.addForm.setGroup(name);
			Twogo.friendsScreen.show();
		} else if (command == "Hapus kelompok") {
			ContactGroup.remove(this);
			Twogo.contactList.rebuild();
		} else if (command == "UbahNami Kelompok") {
			Twogo.renameForm.open(this);
		} else if (command == "Kelompok anyar") {
			Twogo.newGroupScreen.show();
		}
	}

	public void updateUnreadMark() {
		menu.setUnreadMark(false);
		if (open)
			return;

		for (int i = 0; i < Twogo.unreadBuddies.size(); i++) {
			if (Twogo.unreadBuddies.elementAt(i) instanceof Buddy) {
				if (((Buddy) Twogo.unreadBuddies.elementAt(i)).category == this) {
					menu.setUnreadMark(true);
					return;
				}
			}
		}
	}

	public void updateAlertMark() {
		menu.setAlertMark(false);
		if (open)
			return;

		for (int i = 0; i < Twogo.alertBuddies.size(); i++) {
			if (((UserChat) Twogo.alertBuddies.elementAt(i)).category == this) {
				menu.setAlertMark(true);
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

		Buddy buddy;

		Twogo.infoScreen.showScreen("2go", "Your group message was sent to the following friends:", Twogo.contactList);
		Messages.addText("", Twogo.infoScreen);
		for (int i = 0; i < Twogo.contacts.size(); i++) {
			buddy = ChatEntry.getChatAt(i);
			if (buddy != null && buddy.category.getName().equals(name)) {
				Messages.addText(buddy.getTitle(), Twogo.infoScreen);
				if (buddy.isChatOpen()) {
					buddy.getChatWindow().addNotice("(GRP)" + text);
				}
			}
		}
		DisplayCanvas.setCurrentScreen(Twogo.infoScreen);
		// Sent once the local list is up, so the server's report (MB) is not overwritten by it.
		Twogo.connection.send("H", name, AppSettings.prefix() + text);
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
		Twogo.connection.send("RN", group.getName(), "Babaturan");

		ChatEntry entry;
		for (int n = 0; n < Twogo.contacts.size(); n++) {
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

		Twogo.settings.put("grp", line.toString());
	}

	public static void loadGroups() {
		String line = Twogo.settings.get("grp");
		if (line == null)
			return;

		String[] groups = TextUtil.split(line, SEPARATOR);
		for (int i = 0; i < groups.length; i++) {
			closedNames.addElement(groups[i]);
		}
	}
}

/**
 * A chat room with invite, rename and, for owners, kick commands on both its chat screen and its
 * list row. Each command is forwarded by group id to the shared user actions, the rename form or
 * the connection. The static factories register every new group in Twogo.groupChats, where
 * findGroup looks it up by id.
 */
public final class GroupChat extends Room {
    /**
     * Numbers the display names of temporary groups; it only ever increases.
     */
    public static int groupCount = 1;

    public GroupChat(String key, String name, boolean owned) {
        super(name, key);
        chatScreen.setTitle(name);
        // The report command is replaced by the invite and rename commands on both the chat screen and the row.
        chatScreen.removeCommand("Laporken kasalahan");
        chatScreen.addCommand("Undang");
        chatScreen.addCommand("UbahNami Kelompok");
        view.removeCommand("Laporken kasalahan");
        view.addCommand("Undang");
        view.addCommand("UbahNami Kelompok");
        view.setText(name);
        view.setImage(ImageCache.icons[27]);
    }

    public void rename(String name) {
        displayName = name;
        chatScreen.setTitle(name);
        view.setText(name);
    }

    /**
     * The non-owner branch changes only the icon, so a kick command added earlier stays in place.
     */
    public void setOwnerMode(boolean isOwner) {
        if (isOwner) {
            chatScreen.addCommand("Tajong Pengguna");
            view.addCommand("Tajong Pengguna");
            view.setImage(ImageCache.icons[28]);
        } else {
            view.setImage(ImageCache.icons[27]);
        }
    }

    public void handleCommand(String command) {
        if (command == "Obrolan") {
            DisplayCanvas.setCurrentScreen(chatScreen);
        } else if (command == "Write") {
            if (AppSettings.inlineEdit) {
                BaseScreen.inputBox.show(getChatScreen(), this);
            } else {
                Twogo.textInput.open(getDisplayName(), this, getChatScreen(), 250);
            }
        } else if (command == "Undang") {
            Twogo.userActions.inviteUser(id);
        } else if (command == "Daftar pengguna" || command == "Tambih Seseorang") {
            Twogo.userActions.addMember(id, 0);
        } else if (command == "Tinggalken kamar") {
            // The group removes itself locally (back to the list) before the leave request goes
            // out, so the server's notice shows over the list.
            removeSelf();
            Twogo.connection.send("CRP", id);
        } else if (command == "UbahNami Kelompok") {
            Twogo.renameForm.open(this);
        } else if (command == "Tajong Pengguna") {
            Twogo.userActions.kickUser(id);
        }
    }

    /**
     * The display name is built from the title, so the title "Ana" gives "Kelompok obrolan Jeung
     * Ana", while name becomes the id.
     */
    public static GroupChat createGroup(String name, String title) {
        GroupChat group = new GroupChat(name, "Kelompok obrolan Jeung " + title, false);
        Twogo.groupChats.addElement(group);
        return group;
    }

    public static GroupChat createTempGroup(String title) {
        // No space comes before the number, so the first call gives "Kelompok Obrolan Abdi1" and
        // leaves groupCount at 2.
        GroupChat group = new GroupChat(title, "Kelompok Obrolan Abdi" + GroupChat.groupCount, true);
        ++GroupChat.groupCount;
        Twogo.groupChats.addElement(group);
        return group;
    }

    /**
     * A linear, case-sensitive scan that returns the first group whose id equals key, or null.
     * Unlike ChatEntry lookups, the key is not lower-cased.
     */
    public static GroupChat findGroup(String key) {
        for (int i = 0; i < Twogo.groupChats.size(); ++i) {
            GroupChat group = (GroupChat) Twogo.groupChats.elementAt(i);
            if (group.getId().equals(key)) {
                return group;
            }
        }
        return null;
    }
}

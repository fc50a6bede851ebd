import java.util.Vector;

import javax.microedition.lcdui.Image;

public class UserChat extends Buddy implements DataListener, FileDataListener, ImageCallback {
    // Separates stored history records
    private static final char recordSeparator = '\u0001';
    // Separates the fields of one history record
    private static final char fieldSeparator = '\u0002';
    private boolean statusChanged;
    private boolean avatarChanged;
    private volatile Image avatar;
    private boolean avatarPending = false;
    private Long avatarId;
    private volatile String statusText;
    private int starIndex;
    private String avatarUrl;
    private boolean menuActive = false;
    private Vector history;

    public UserChat(String key, Long avatar, String title, ContactGroup category, int star, String statusMessage) {
        super(key, title, category);
        avatarId = avatar;
        starIndex = star - 1;
        statusText = statusMessage;
        avatarChanged = false;
        statusChanged = false;
        history = new Vector();
    }

    public void createMenu() {
        this.view = new AvatarChoice(this.title, Theme.defaultLabel, ImageCache.icons[30], this);
    }

    public ChatList getChatWindow() {
        if (!isChatOpen()) {
            chatWindow = new ChatList(this);
            if (getKindCode() != 5) {
                chatWindow.addCommand("Tingali Profil");
                chatWindow.addCommand("Tingali Profil Pic");
                chatWindow.addCommand("Masihan Poto");
                chatWindow.addCommand("Masihan GoCredits");
                chatWindow.addCommand("Masihan File");
                chatWindow.addCommand("Masihan Babaturan");
                if (AppSettings.reportingEnabled) {
                    chatWindow.addCommand("Laporken Kasalahan");
                }
            }
            chatWindow.addCommand("Clear Messages");
            chatWindow.addCommand("Tutup Obrolan");
            // The contact's menu offers it too while the chat is open; closeChat takes it away.
            view.addCommand("Tutup Obrolan");
            Twogo.chatListScreen.rebuild();
            boolean showProfilePic = avatarChanged;
            boolean showStatus = statusChanged;
            chatWindow.appendItem(createChatInfo());
            chatWindow.appendPrefixed("* ", "Mulai ngobrol pencet *Menu* jeung ngirim pesan atawa ningali profil.", false);
            loadHistory();
            if (showPendingMessages()) {
                if (showStatus) {
                    chatWindow.appendItem(new ImageTextItem(getAvatar(), getTitle(), "Status Anyar: " + getStatusText() + "", avatarUrl, chatWindow));
                } else if (showProfilePic) {
                    chatWindow.appendItem(new ImageTextItem(getAvatar(), getTitle(), "Ngagaduhan gambar profil anyar: ", avatarUrl, chatWindow));
                }
            }
            if (typing) {
                System.out.println("is typing when opening window");
                chatWindow.setTypingVisible(true, true);
            }
        }
        return chatWindow;
    }

    public void addHistoryEntry(String time, boolean isSent, String text) {
        ChatEntry.sortedQueue.moveToEnd(this);
        if (history.size() == Twogo.historyLimit) {
            history.removeElementAt(0);
        }
        String sent;
        if (isSent) {
            sent = "1";
        } else {
            sent = "0";
        }
        history.addElement(new StringBuffer().append(time).append(fieldSeparator).append(sent).append(fieldSeparator).append(text).append(fieldSeparator).append("0").toString());
    }

    public boolean saveHistory() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < history.size(); i++) {
            sb.append((String) history.elementAt(i));
            if (i < history.size() - 1) {
                sb.append(recordSeparator);
            }
        }
        if (sb.length() > 0) {
            return Twogo.settings.put(getName(), sb.toString());
        }
        return true;
    }

    public void clearHistory() {
        Twogo.settings.delete(getName());
    }

    public void loadHistory() {
        if (!history.isEmpty()) {
            return;
        }
        String stored = Twogo.settings.get(getName());
        if (stored != null) {
            String[] strings = TextUtil.split(stored, recordSeparator);
            for (int i = 0; i < strings.length; i++) {
                history.addElement(strings[i]);
            }
        }
    }

    private boolean showPendingMessages() {
        if (history.isEmpty()) {
            return false;
        }
        for (int i = 0; i < history.size(); i++) {
            String message = (String) history.elementAt(i);
            String fields[] = TextUtil.split(message, fieldSeparator);
            if (fields[1].equals("1")) {
                chatWindow.addLine(fields[2], 9, fields[0], true);
            } else {
                chatWindow.addEntry(fields[2], 9, fields[0], true);
            }
        }
        return true;
    }

    public int getStarIndex() {
        return starIndex;
    }

    public void applyStatusIcons(char status) {
        switch (status) {
            case 'A': {
                this.view.setStyle(Theme.availableLabel);
                if (getKindCode() == 5) {
                    this.view.setImage(ImageCache.icons[35]);
                } else if (getKindCode() == 0) {
                    this.view.setImage(ImageCache.smallIcons[starIndex]);
                }
                break;
            }
            case 'B': {
                this.view.setStyle(Theme.busyLabel);
                this.view.setImage(ImageCache.icons[25]);
                break;
            }
            case 'U':
            case 'X': {
                this.view.setStyle(Theme.defaultLabel);
                if (getKindCode() == 0) {
                    this.view.setImage(ImageCache.icons[30]);
                } else {
                    this.view.setImage(ImageCache.icons[24]);
                }
                break;
            }
        }
    }

    public ImageTextItem createChatInfo() {
        if (statusChanged) {
            avatarChanged = false;
            statusChanged = false;
            return new ImageTextItem(getAvatar(), getTitle(), "Status Anyar: " + getStatusText() + "", avatarUrl, chatWindow);
        }
        if (avatarChanged) {
            statusChanged = false;
            avatarChanged = false;
            return new ImageTextItem(getAvatar(), getTitle(), "Ngagaduhan gambar profil anyar: ", avatarUrl, chatWindow);
        }
        return new ImageTextItem(getAvatar(), getTitle(), getStatusText(), null, chatWindow);
    }

    public void setStatusText(String s, String url) {
        statusChanged = true;
        updateStatus(s, url, true);
    }

    public void setStatusFromUser(String s, String url) {
        if (isChatOpen()) {
            statusChanged = false;
        } else {
            statusChanged = true;
        }
        updateStatus(s, url, true);
    }

    public void updateStatus(String s, String url, boolean notify) {
        statusText = s;
        avatarUrl = url;
        if (s == null || s.equals("")) {
            return;
        }
        if (notify) {
            if (!isChatOpen()) {
                setAlert(true);
            } else if (isChatOpen() && !getChatWindow().isShown()) {
                setAlert(true);
            }
            if (isChatOpen()) {
                refreshChatWindow(false);
                ImageTextItem item = new ImageTextItem(avatar, title, "Status Anyar: " + statusText + "", null, chatWindow);
                getChatWindow().appendItem(item);
            }
            Twogo.chatListScreen.rebuild();
            DisplayCanvas.getCurrentScreen().repaint();
        }
    }

    public String getStatusText() {
        if ((statusText == null || statusText.equals(""))) {
            return TextUtil.statusText(statusChar.charValue());
        }
        return statusText;
    }

    public void setAvatar(long newAvatarId, String url) {
        avatarChanged = true;
        updateAvatar(newAvatarId, url, true);
    }

    public void setAvatarFromUser(long newAvatarId, String url) {
        if (isChatOpen()) {
            avatarChanged = false;
        } else {
            avatarChanged = true;
        }
        updateAvatar(newAvatarId, url, true);
    }

    public void updateAvatar(long newAvatarId, String url, boolean notify) {
        if (avatarId.longValue() == newAvatarId) {
            return;
        }
        avatarId = new Long(newAvatarId);
        avatarUrl = url;
        avatar = null;
        ((AvatarChoice) view).setPicture(null);
        if (notify) {
            if (!isChatOpen()) {
                setAlert(true);
            } else if (isChatOpen() && !getChatWindow().isShown()) {
                setAlert(true);
            }
            if (isChatOpen()) {
                // The notice is added once the new avatar has been loaded
                avatarPending = true;
                refreshChatWindow(false);
                getAvatar();
            }
            Twogo.chatListScreen.rebuild();
            DisplayCanvas.getCurrentScreen().repaint();
        }
    }

    public void setRelationshipStatus(int status, String url) {
        if (!isChatOpen()) {
            setAlert(true);
        } else if (isChatOpen() && !getChatWindow().isShown()) {
            setAlert(true);
        }
        getChatWindow().appendItem(new ImageTextItem(ImageCache.getSmiley("(H)"), title,
                "Status Hubungan Anyar: " + Constants.relationNames[status], url, false, chatWindow));
        Twogo.chatListScreen.rebuild();
    }

    public Image getAvatar() {
        if (avatar == null) {
            ImageLoader.request(avatarId, 'T', this);
        }
        return avatar;
    }

    public void refreshAvatar() {
        if (ImageLoader.isCached(avatarId)) {
            getAvatar();
        }
    }

    public void onImageLoaded(Long id, Image image, char type) {
        if (type == 'T') {
            avatar = image;
            ((AvatarChoice) view).setPicture(avatar);
            if (isChatOpen()) {
                if (chatWindow.getItem(0) != null && chatWindow.getItem(0) instanceof ImageTextItem) {
                    ((ImageTextItem) chatWindow.getItem(0)).setImage(image);
                }
                if (avatarPending) {
                    getChatWindow().appendItem(new ImageTextItem(getAvatar(), getTitle(), "Ngagaduhan gambar profil anyar: ", null, chatWindow));
                    avatarPending = false;
                }
            }
            if (Twogo.profileScreen.getTarget() == this) {
                Twogo.profileScreen.setPhoto(image);
            }
            DisplayCanvas.getCurrentScreen().repaint();
        }
        if (type == 'M') {
            Twogo.infoScreen.showScreen(getTitle(), "", DisplayCanvas.getCurrentScreen());
            Twogo.infoScreen.addItem(new BannerItem(image));
            Twogo.infoScreen.repaint();
        }
    }

    public boolean canClose() {
        if (isChatOpen() && getChatWindow().isShown()) {
            return false;
        }
        if (this.view.isFocused()) {
            return false;
        }
        return true;
    }

    public void clearAvatar() {
        avatar = null;
        ((AvatarChoice) view).setPicture(avatar);
    }

    public boolean hasChatWindow() {
        return isChatOpen() || this.view.isMarked();
    }

    public void onAccept() {
        CheckItem deleteItem = (CheckItem) Twogo.dialog.getItem("Hapus Jeung Blokir Pengguna");
        if (deleteItem.isChecked()) {
            Twogo.connection.send("BL", key);
        }
        super.onAccept();
    }

    public void onCancel() {
        super.onCancel();
    }

    public void handleCommand(String command) {
        menuActive = false;

        if (command == "Masihan Babaturan") {
            Twogo.userActions.shareWith(this);
        } else if (command == "Masihan GoCredits") {
            Twogo.credits.give(this);
        } else if (command == "Masihan Poto") {
            CameraCanvas.start(chatWindow, this);
        } else if (command == "Masihan File") {
            FileCallback.start(this, chatWindow);
        } else if (command == "Tingali Pic" || command == "Tingali Profil Pic") {
            ImageLoader.request(avatarId, 'M', this);
        } else if (command == "Clear Messages") {
            closeChat(false);
            clearHistory();
            history.removeAllElements();
            DisplayCanvas.setCurrentScreen(getChatWindow());
        } else if (command == "Laporken Kasalahan") {
            ReportAbuseForm.openReportForm(this);
        } else if (command == "Hapus Babaturan") {
            String quotedTitle = TextUtil.replace(title, " ", "* *");
            Twogo.dialog.open(this, "Hapus", "Teujanten");
            Twogo.dialog.showScreen("Hapus Babaturan", "Apa anjeun yakin anjeun bade ngahapus" + "*" + quotedTitle + "*" + " tina daftar babaturan anjeun?", null);
            Messages.addText("", Twogo.dialog);
            CheckItem delBox = new CheckItem("Hapus Jeung Blokir Pengguna");
            Twogo.dialog.addItem(delBox);
            Messages.addText("", Twogo.dialog);
        } else if (command == "Tambih deui") {
            Twogo.connection.send(new String[] {"AB", key, title, category.getName(), getKindCode() + "", "0"});
        } else {
            super.handleCommand(command);
        }
    }

    public void onClosed() {
    }

    public void receiveBytes(byte[] bytes) {
        new ReceivedFile(bytes, this, 'I', null);
    }

    public void onFileData(String name, String filename, byte[] data) {
        new ReceivedFile(data, this, 'F', filename);
    }

    public void onDataText(String name, String filename) {
        Twogo.infoScreen.showScreen("2go", "file anjeun atos di simpen ka: " + filename + "", null);
    }
}

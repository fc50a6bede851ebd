/*
 * Models one contact: its menu entry in the contact list, its chat window (opened on demand), and
 * its presence, typing, unread and alert state. Menu picks arrive in handleCommand, which opens
 * the chat, profile, rename, move or delete flows and sends short command codes over
 * Twogo.connection. Status and mark changes update the view, the shared Twogo.unreadBuddies and
 * Twogo.alertBuddies vectors and the category, then rebuild the contact list and main screen. The
 * chat window's first item is the info header that getChatWindow puts there and refreshChatWindow
 * swaps out. Typed text comes back through acceptText and finish.
 */
import java.util.Calendar;
import javax.microedition.lcdui.Image;

public class Buddy extends ChatEntry implements ActionHandler, StatusListener {
    
    /**
     * Null while no chat is open. isChatOpen, hasChatWindow and every window update test this
     * field, and closeChat sets it back to null.
     */
    public ChatList chatWindow;
    /**
     * Set by the first "Obrolan" pick so that CWO goes out only once.
     */
    public boolean chatOpenedOnce;
    /**
     * Kept even when there is no window. Only setTyping changes it, including the calls setStatus
     * makes for busy and offline.
     */
    public boolean typing;
    
    /**
     * Fills the fields inherited from ChatEntry and starts in the default status. createMenu must
     * run before addMenuItems, which adds commands to the view that createMenu builds.
     */
    public Buddy(String key, String name, ContactGroup category) {
        this.key = key;
        this.title = name;
        this.category = category;
        this.chatOpenedOnce = false;
        this.typing = false;
        this.statusChar = Constants.STATUS_DEFAULT;
        createMenu();
        addMenuItems();
    }
    
    public void createMenu() {
        view = new MenuChoice(
                title,
                Theme.defaultLabel,
                ImageCache.icons[24],
                this);
    }
    
    public void addMenuItems() {
        view.addCommand("Obrolan");
        // The profile commands need both a kind code other than 5 and a UserChat instance. With
        // kind code 5, only "Obrolan" and "Tambih Babaturan" are offered.
        if (getKindCode() != 5 && this instanceof UserChat) {
            view.addCommand("Tingali Profil");
            view.addCommand("Tingali Profil Pic");
        }
        view.addCommand("Tambih Babaturan");
        if (getKindCode() != 5) {
            view.addCommand("Hapus Babaturan");
            view.addCommand("UbahNami babaturan");
            view.addCommand("Pindahken Babaturan");
            view.addCommand("Tambih deui");
        }
    }
    
    public MenuChoice getView() {
        return view;
    }
    
    /**
     * Builds the window on first use and returns the same one until closeChat. Calling it never
     * replaces an open window, which setTyping and acceptText rely on.
     */
    public ChatList getChatWindow() {
        if (!isChatOpen()) {
        	// Assigned before createChatInfo runs, because that item takes chatWindow as its
        	// parent.
        	chatWindow = new ChatList(this);
            chatWindow.addCommand("Tutup Obrolan");
            // The contact's menu offers it too while the chat is open; closeChat takes it away.
            view.addCommand("Tutup Obrolan");
            Twogo.chatListScreen.rebuild();
        	// The header goes in first, at index 0, where refreshChatWindow expects to replace it.
        	chatWindow.appendItem(createChatInfo());
            chatWindow.appendPrefixed(
                    "* ",
                    "Mulai ngobrol Pencet *Write* kanggo ngintun pesan.",
                    false);
            // A typing state set before the window existed is applied now.
            if (typing) {
                chatWindow.setTypingVisible(true, true);
            }
        }
        return chatWindow;
    }
    
    public boolean hasChatWindow() {
        return isChatOpen();
    }
    
    public boolean isChatOpen() {
        return (chatWindow != null);
    }
    
    /**
     * returnHome decides whether to return to the main screen; no server call is made here.
     * Unread and alert marks are cleared along with the window.
     */
    public void closeChat(boolean returnHome) {
        view.removeCommand("Tutup Obrolan");
        // Clearing goes through setUnread and setAlert, so the shared vectors, the category marks
        // and the lists update as for any other change.
        setUnread(false);
        setAlert(false);
        Twogo.setStatusIcon(-1);
        // Once the reference is dropped, isChatOpen is false. The next getChatWindow builds a
        // fresh window holding only the header and the start line.
        chatWindow = null;
        Twogo.chatListScreen.rebuild();
        if (returnHome) {
        	DisplayCanvas.setCurrentScreen(Twogo.mainScreen);
        }
        System.gc();
    }
    
    /**
     * Returns at once when show matches the current state. refresh is passed to the window
     * unchanged.
     */
    public void setTyping(boolean show, boolean refresh) {
        if (show == typing) {
            return;
        }
        typing = show;
        if (isChatOpen()) {
            getChatWindow().setTypingVisible(show, refresh);
        };
    }
    
    public boolean isTyping() {
        return typing;
    }
    
    /**
     * The contains() check keeps unreadBuddies free of duplicates. Removing an absent entry does
     * nothing. mainScreen may not exist yet.
     */
    public void setUnread(boolean unread) {
        // Set unread mark and update
        view.setUnreadMark(unread);
        
        if (unread) {
            if (!Twogo.unreadBuddies.contains(this)) {
                Twogo.unreadBuddies.addElement(this);
            }
            // Flashes on every true call, even when the contact was already in the vector.
            Twogo.flash(1, 1);
        }
        else {
            Twogo.unreadBuddies.removeElement(this);
        }
        category.updateUnreadMark();
        Twogo.contactList.rebuild();
        if (Twogo.mainScreen != null) {
        	Twogo.mainScreen.rebuild();
        }
    }
    
    /**
     * The same rules as setUnread apply, using alertBuddies.
     */
    public void setAlert(boolean alert) {
        view.setAlertMark(alert);
        if (alert) {
            if (!Twogo.alertBuddies.contains(this)) {
                Twogo.alertBuddies.addElement(this);
            }
            Twogo.flash(1, 1);
        }
        else {
            Twogo.alertBuddies.removeElement(this);
        }
        category.updateAlertMark();
        Twogo.contactList.rebuild();
        if (Twogo.mainScreen != null) {
        	Twogo.mainScreen.rebuild();
        }
    }
    
    public void refreshView() {
        // statusChar is a Character, hence charValue. The style and icon come from the stored
        // status.
        applyStatusIcons(statusChar.charValue());
    }
    
    /**
     * Chars other than 'A', 'B', 'U' and 'X' fall through the switch and leave the style and image
     * as they were. 'U' and 'X' share the look a new contact starts with.
     */
    public void applyStatusIcons(char status) {
        switch (status) {
            case 'A':
                view.setStyle(Theme.availableLabel);
                view.setImage(ImageCache.icons[0]);
                break;
            case 'B':
                view.setStyle(Theme.busyLabel);
                view.setImage(ImageCache.icons[25]);
                break;
            case 'U':
            case 'X':
                view.setStyle(Theme.defaultLabel);
                view.setImage(ImageCache.icons[24]);
                break;
        }
    }
    
    /**
     * Returns early when the status is unchanged. Busy and offline hide the typing notice. An
     * unknown char leaves statusChar as it was but still refreshes the window and lists.
     */
    public void setStatus(char status, boolean notify) {
        // Example: going from busy to 'A' with notify true and the window open changes the style,
        // icon and header, adds a note built from the title and status text, and rebuilds both
        // lists.
        boolean changed = (status != statusChar.charValue());
        if (!changed) {
            return;
        }
        switch (status) {
            case 'A':
                // This compares references, not chars. Within this class statusChar is only ever
                // assigned Constants fields, so the test tells whether the contact was in the
                // default status.
                if (statusChar == Constants.STATUS_DEFAULT) {
                    Twogo.flash(0, 2);
                }
                statusChar = Constants.STATUS_AVAILABLE;
                view.setStyle(Theme.availableLabel);
                break;
            case 'B':
                statusChar = Constants.STATUS_BUSY;
                view.setStyle(Theme.busyLabel);
                setTyping(false, false);
                break;
            case 'U':
            case 'X':
                statusChar = Constants.STATUS_DEFAULT;
                view.setStyle(Theme.defaultLabel);
                setTyping(false, false);
                break;
        }
        // The icons follow the incoming char, not statusChar.
        applyStatusIcons(status);
        if (isChatOpen()) {
        	// Swaps the header so it shows the new status text; false skips the repaint.
        	refreshChatWindow(false);
            if (notify) {
    			chatWindow.addSystemNote(
                        MessageTemplates.format(
                                0,
                                new String[] {
                                    title,
                                    TextUtil.statusText(status)
                                }));
            }
        }
        if (Twogo.mainScreen != null) {
        	Twogo.mainScreen.rebuild();
        }
        Twogo.contactList.rebuild();
    }
    
    public String getDisplayTag() {
        // Wraps each word of the title in asterisks and ends with ":*", so "Ann Lee" gives "*Ann*
        // *Lee:*".
        return "*" + TextUtil.replace(title, " ", "* *") + ":*";
    }
    
    public void setName(String name, boolean notify) {
        // Only notify sends RC with the key and the new name. With notify false, only the local
        // title, the window title and the menu text change.
        if (notify) {
            Twogo.connection.send(
                    "RC", 
                    key, 
                    name);
        }
        if (chatWindow != null) {
            chatWindow.setTitle(name);
        }
        view.setText(name);
        title = name;
    }
    
    public ImageTextItem createChatInfo() {
        // Built from the overridable getAvatar, getTitle and getStatusText. In this class
        // getAvatar returns null, so the header has no picture unless a subclass supplies one.
        return new ImageTextItem(
            getAvatar(),
            getTitle(),
            getStatusText(),
            null,
            chatWindow);
    }
    
    public void refreshChatWindow(boolean rebuild) {
    	// Needs an open window whose index 0 holds the header. setStatus calls it only when
    	// isChatOpen is true.
    	chatWindow.removeItemAt(0, true);
        chatWindow.insertItem(createChatInfo(), 0);
        
        if (rebuild) {
        	chatWindow.repaint();
        }
    }
    
    public String getStatusText() {
        return TextUtil.statusText(statusChar.charValue());
    }
    
    public Image getAvatar() {
        return null;
    }
    
    public int getStarIndex() {
        return 0;
    }
    
    public boolean canChat() {
        // True when AppSettings.connectedOnly is set, when the status char is not 'U', or when it
        // is 'U' and a window is open. Example: with status 'U', connectedOnly false and no
        // window, the result is false; opening the chat makes it true.
        return (AppSettings.connectedOnly
                ||
                !(statusChar.charValue() == 'U') 
                ||
                (statusChar.charValue() == 'U' 
                        && isChatOpen()));
    }
    
    public void delete(boolean notifyServer) {
        // Runs first, so the window and marks are gone and the main screen is shown before the
        // entry is removed. ReportAbuseForm calls this with false and then sends RRU and RU
        // itself.
        closeChat(true);
        ChatEntry.removeEntry(key);
        if (notifyServer) {
            Twogo.connection.send("RB", key);
        }
        if (Twogo.mainScreen != null) {
        	Twogo.mainScreen.rebuild();
        }
    }

    public void handleCommand(String command) {
        // Commands are compared by reference. This works because identical string literals are
        // interned, so the same literal given to addCommand compares equal.
        if (command == "Write") {
            // MTS goes out when writing starts; finish sends MTC.
            Twogo.connection.send(
                    "MTS",
                    getKey());
            // With inlineEdit, the inline box is shown over chatWindow. Otherwise a text input
            // titled with the contact's name opens over getChatWindow(), with this as the handler
            // and 1000 as its last argument.
            if (AppSettings.inlineEdit) {
                BaseScreen.inputBox.show(chatWindow, this);
            }
            else {
                Twogo.textInput.open(
                        getTitle(),
                        this,
                        getChatWindow(),
                        1000);
            }
        }
        else if (command == "Tingali Profil") {
            // The profile screen opens at once, with the current screen as its way back, and then
            // PG is sent with the key.
            Twogo.profileScreen.openTarget(
                    this, 
                    DisplayCanvas.getCurrentScreen());
            Twogo.connection.send(
                    "PG",
                    key);
        }
        else if (command == "Hapus Babaturan") {
            // Uses the same word wrapping as getDisplayTag. Inside the question, "Ann Lee" reads
            // "hapus*Ann* *Lee* tina".
            String shortName = TextUtil.replace(title, " ", "* *");
            // This buddy is the dialog's handler, so its onAccept (delete with server notice) and
            // onCancel (close) answer it.
            Twogo.dialog.open(
                    this, 
                    "Hapus", 
                    "Teujanten");
            Twogo.dialog.showScreen(
                    "Hapus Babaturan", 
                    "Apa anjeun yakin anjeun bade nga hapus*" 
                        + shortName 
                        + "* tina daftar babaturan anjeun?", 
                    null);
        }
        else if (command == "UbahNami babaturan") {
        	Twogo.renameForm.open(this);
        }
        else if (command == "Pindahken Babaturan") {
            Twogo.moveForm.open(this);
        }
        else if (command == "Obrolan") {
            // Opening a chat clears the unread and alert marks. CWO is sent once per session
            // (ChatEntry.refreshChats clears chatOpenedOnce at login).
            setUnread(false);
            setAlert(false);
            DisplayCanvas.setCurrentScreen(getChatWindow());
            if (!chatOpenedOnce) {
            	chatOpenedOnce = true;
            	Twogo.connection.send(
                        "CWO",
                        key);
            }
        }
        else if (command == "Tutup Obrolan") {
            closeChat(true);
        }
        else if (command == "Tambih Babaturan") {
            // Forwarded to the group with a lowercase "babaturan", which is a different literal
            // from the menu label.
            category.handleCommand("Tambih babaturan");
        }
        else if (command == "Tambih deui") {
            // AR is sent with only the key.
            Twogo.connection.send("AR", key);
        }
    }
    
    public void onOpen() {
        // Same as picking "Obrolan": the marks are cleared, the window is shown, and CWO is sent
        // at most once.
        handleCommand("Obrolan");
    }
    
    public void onAccept() {
        // Deletes with a server notice, then closes the confirmation dialog.
        delete(true);
        Twogo.dialog.close();
    }

    public void onCancel() {
        Twogo.dialog.close();
    }

    public void acceptText(String text) {
    	Twogo.connection.send("MSG", getKey(), text);
        // The server does not echo a sent message, so it goes in the window here, at the local time.
        Calendar c = Calendar.getInstance();
        // Adding 10000 to hours*100 plus minutes keeps five digits, so both substrings come out
        // zero-padded. At 9:05 the value is 10905, which gives "09" and "05", so the time reads
        // "09:05".
        String time = "" + (10000 + c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE));
        // getChatWindow opens the window if needed, so the line is never lost for lack of a
        // window.
        getChatWindow().addLine(text, 0, time.substring(1, 3) + ":" + time.substring(3), false);
    }
    
    public void finish() {
        // Sends MTC with the key, the counterpart of the MTS sent in handleCommand.
        Twogo.connection.send(
                "MTC",
                getKey());
    }

}

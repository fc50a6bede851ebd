import javax.microedition.lcdui.Image;

/**
 * A non-null chatWindow is what marks the chat as open.
 */
public class Buddy extends ChatEntry implements ActionHandler, StatusListener {
    
    public ChatList chatWindow;
    public boolean chatOpenedOnce;
    public boolean chatShown;
    
    /**
     * The menu is built here, so view is set for the whole life of the entry.
     */
    public Buddy(String key, String name, ContactGroup category) {
        this.key = key;
        this.title = name;
        this.category = category;
        this.chatOpenedOnce = false;
        this.chatShown = false;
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
    
    /**
     * Profile items appear only for UserChat instances whose kind code is not 5. Kind 5 also omits
     * remove, rename, move and re-add.
     */
    public void addMenuItems() {
        view.addCommand2("Obrolan");
        if (getKindCode() != 5 && this instanceof UserChat) {
            view.addCommand2("Tingali Profil");
            view.addCommand2("Tingali Profil Pic");
        }
        view.addCommand2("Tambih Babaturan");
        if (getKindCode() != 5) {
            view.addCommand2("Hapus Babaturan");
            view.addCommand2("UbahNami babaturan");
            view.addCommand2("Pindahken Babaturan");
            view.addCommand2("Tambih deui");
        }
    }
    
    public MenuChoice getView() {
        return view;
    }
    
    /**
     * The chat window is created on first call. The info item must be added first, because
     * refreshChatWindow replaces index 0.
     */
    public ChatList getChatWindow() {
        if (!isChatOpen()) {
        	chatWindow = new ChatList(this);
            chatWindow.addCommand2("Tutup Obrolan");
            Twogo.listScreen.rebuild();
        	chatWindow.appendItem(createChatInfo());
            chatWindow.addLine(
                    "* ",
                    "Mulai ngobrol Pencet *Write* kanggo ngintun pesan.",
                    false);
            // A shown state set before the window existed is applied now.
            if (chatShown) {
                chatWindow.setMenuVisible(true, true);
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
     * notifyServer only decides whether to return to the main screen; no server call is made here.
     * Listed and favorite marks are cleared along with the window.
     */
    public void closeChat(boolean notifyServer) {
        view.removeCommand2("Tutup Obrolan");
        setListed(false);
        setFavorite(false);
        Twogo.setStatusIcon(-1);
        chatWindow = null;
        Twogo.listScreen.rebuild();
        if (notifyServer) {
        	DisplayCanvas.setCurrentScreen(Twogo.mainScreen);
        }
        System.gc();
    }
    
    public void setChatShown(boolean show, boolean animate) {
        if (show == chatShown) {
            return;
        }
        chatShown = show;
        // This check is needed because getChatWindow() would otherwise create a window just to
        // hide it.
        if (isChatOpen()) {
            getChatWindow().setMenuVisible(show, animate);
        };
    }
    
    public boolean isChatShown() {
        return chatShown;
    }
    
    /**
     * The contains() check keeps listedBuddies free of duplicates. Removing an absent entry does
     * nothing. mainScreen may not exist yet.
     */
    public void setListed(boolean listed) {
        // Set listed mark and update
        view.setListedMark(listed);
        
        if (listed) {
            if (!Twogo.listedBuddies.contains(this)) {
                Twogo.listedBuddies.addElement(this);
            }
            Twogo.flash(1, 1);
        }
        else {
            Twogo.listedBuddies.removeElement(this);
        }
        category.updateMessageItem();
        Twogo.contactList.refreshList();
        if (Twogo.mainScreen != null) {
        	Twogo.mainScreen.rebuild();
        }
    }
    
    /**
     * The same rules as setListed apply, using favoriteBuddies.
     */
    public void setFavorite(boolean fave) {
        view.setFavoriteMark(fave);
        if (fave) {
            if (!Twogo.favoriteBuddies.contains(this)) {
                Twogo.favoriteBuddies.addElement(this);
            }
            Twogo.flash(1, 1);
        }
        else {
            Twogo.favoriteBuddies.removeElement(this);
        }
        category.updateCallItem();
        Twogo.contactList.updateList();
        if (Twogo.mainScreen != null) {
        	Twogo.mainScreen.rebuild();
        }
    }
    
    public void refreshView() {
        applyStatusIcons(statusChar.charValue());
    }
    
    /**
     * Status chars other than A, B, U and X leave the view unchanged.
     */
    public void applyStatusIcons(char status) {
        switch (status) {
            case 'A':
                view.setEntry(Theme.availableLabel, false);
                view.setEntry(ImageCache.icons[0],false);
                break;
            case 'B':
                view.setEntry(Theme.busyLabel, false);
                view.setEntry(ImageCache.icons[25],false);
                break;
            case 'U':
            case 'X':
                view.setEntry(Theme.defaultLabel, false);
                view.setEntry(ImageCache.icons[24],false);
                break;
        }
    }
    
    /**
     * Returns early when the status is unchanged. Busy and offline hide the chat. An unknown char
     * leaves statusChar as it was but still refreshes the window and lists.
     */
    public void setStatus(char status, boolean notify) {
        boolean changed = (status != statusChar.charValue());
        if (!changed) {
            return;
        }
        switch (status) {
            case 'A':
                // This is a reference comparison. It matches when statusChar holds the
                // Constants.STATUS_DEFAULT object itself, as the constructor and the U/X case
                // assign. The flash fires only on the step from default to available.
                if (statusChar == Constants.STATUS_DEFAULT) {
                    Twogo.flash(0, 2);
                }
                statusChar = Constants.STATUS_AVAILABLE;
                view.setEntry(Theme.availableLabel, false);
                break;
            case 'B':
                statusChar = Constants.STATUS_BUSY;
                view.setEntry(Theme.busyLabel, false);
                setChatShown(false, false);
                break;
            case 'U':
            case 'X':
                statusChar = Constants.STATUS_DEFAULT;
                view.setEntry(Theme.defaultLabel, false);
                setChatShown(false, false);
                break;
        }
        applyStatusIcons(status);
        if (isChatOpen()) {
        	refreshChatWindow(false);
            if (notify) {
    			chatWindow.addSystemNote(
                        MessageTemplates.format(
                                0,
                                new String[] {
                                    title,
                                    TextUtil.toStatusText(status)
                                }));
            }
        }
        if (Twogo.mainScreen != null) {
        	Twogo.mainScreen.rebuild();
        }
        Twogo.contactList.updateRow();
    }
    
    /**
     * For example, "Ann Lee" becomes "*Ann* *Lee:*".
     */
    public String getDisplayTag() {
        return "*" + TextUtil.replaceAll(title, " ", "* *") + ":*";
    }
    
    /**
     * The server is told before the local title changes. With notify false, only the local copy is
     * renamed.
     */
    public void setName(String name, boolean notify) {
        if (notify) {
            Twogo.commands.sendRename(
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
        return new ImageTextItem(
            getAvatar(),
            getTitle(),
            getStatusText(),
            null,
            chatWindow);
    }
    
    /**
     * The caller must ensure a chat window is open with the info item at index 0.
     */
    public void refreshChatWindow(boolean rebuild) {
    	chatWindow.removeItemAt(0, true);
        chatWindow.insertItem(createChatInfo(), 0);
        
        if (rebuild) {
        	chatWindow.repaint();
        }
    }
    
    public String getStatusText() {
        return TextUtil.toStatusText(statusChar.charValue());
    }
    
    public Image getAvatar() {
        return null;
    }
    
    public int getUnreadCount() {
        return 0;
    }
    
    /**
     * True when connectedOnly is set, when the status is not 'U', or when the status is 'U' and a
     * chat window is already open.
     */
    public boolean canChat() {
        return (AppSettings.connectedOnly
                ||
                !(statusChar.charValue() == 'U') 
                ||
                (statusChar.charValue() == 'U' 
                        && isChatOpen()));
    }
    
    /**
     * closeChat(true) also switches to the main screen before the entry is removed.
     */
    public void delete(boolean notifyServer) {
        closeChat(true);
        ChatEntry.removeEntry(key);
        if (notifyServer) {
            Twogo.server.removeBuddy(key);
        }
        if (Twogo.mainScreen != null) {
        	Twogo.mainScreen.rebuild();
        }
    }

    public void onCommand(String command) {
        // Commands are compared by reference. This works because identical string literals are
        // interned, so the same literal given to addCommand2 compares equal.
        if (command == "Write") {
            Twogo.commands.sendCode(
                    "MTS",
                    getKey());
            if (AppSettings.inlineChat) {
                BaseScreen.chatOpener.open(chatWindow, this);
            }
            else {
                Twogo.messageSender.send(
                        getTitle(),
                        this,
                        getChatWindow(),
                        1000);
            }
        }
        else if (command == "Tingali Profil") {
            Twogo.profileScreen.open(
                    this, 
                    DisplayCanvas.getCurrentScreen());
            Twogo.commands.sendCode(
                    "PG",
                    key);
        }
        else if (command == "Hapus Babaturan") {
            String shortName = TextUtil.replaceAll(title, " ", "* *");
            Twogo.confirmForm.open(
                    this, 
                    "Hapus", 
                    "Teujanten");
            Twogo.confirmForm.ask(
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
            // Opening a chat clears the listed and favorite marks. CWO is sent only once per Buddy
            // object.
            setListed(false);
            setFavorite(false);
            DisplayCanvas.setCurrentScreen(getChatWindow());
            if (!chatOpenedOnce) {
            	chatOpenedOnce = true;
            	Twogo.commands.sendCode(
                        "CWO",
                        key);
            }
        }
        else if (command == "Tutup Obrolan") {
            closeChat(true);
        }
        else if (command == "Tambih Babaturan") {
            category.addBuddy(command);
        }
        else if (command == "Tambih deui") {
            Twogo.server.addContact(key, 'S');
        }
    }
    
    public void onOpen() {
        onCommand("Obrolan");
    }
    
    /**
     * Confirming the remove prompt deletes the entry and tells the server.
     */
    public void onAccept() {
        delete(true);
        Twogo.confirmForm.close();
    }

    public void onCancel() {
        Twogo.confirmForm.close();
    }

    public void acceptText(String text) {
    	Twogo.server.sendMessage(getKey(), text);
    }
    
    public void finish() {
        Twogo.commands.sendCode(
                "MTC",
                getKey());
    }

}

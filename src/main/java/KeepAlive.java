/**
 * The keep-alive thread of a socket link (a PING every minute), and the dispatcher that hands
 * every server line to the screen it is for.
 */
public class KeepAlive extends Thread {
    /**
     * Kept true while PINGs should go on; setActive(false) wakes the waiting thread, and run then
     * returns without sending another PING.
     */
    private boolean active = true;

    /**
     * Each turn waits up to a minute under this object's monitor, then sends the PING outside it,
     * so send never holds the monitor that setActive needs.
     */
    public void run() {
        while (true) {
            synchronized (this) {
                if (active) {
                    try {
                        // wait releases the monitor, so setActive can enter and notifyAll;
                        // setActive(true) during the wait therefore cuts it short and a PING goes
                        // out at once.
                        wait(60000);
                    } catch (InterruptedException e) {
                    }
                }
                // Checked again after waking, so a stop that arrives during the wait ends the
                // thread before one more PING is sent.
                if (!active) {
                    return;
                }
            }
            Twogo.connection.send("PING");
        }
    }

    public synchronized void setActive(boolean value) {
        active = value;
        notifyAll();
    }

    /** A line from the link, without its ';'. A line that fails is dropped, not the link. */
    public static void addMessage(String line) {
        // Catching Throwable also covers a short line (ArrayIndexOutOfBoundsException on f[n]) and
        // a bad number (NumberFormatException), so one malformed line never stops the caller's
        // read loop.
        try {
            process(line);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void process(String line) {
        String[] f = TextUtil.split(line, ChatTask.FIELD_SEPARATOR.charAt(0));
        String c = f[0];
        // f[1] is "1" on success; any other value logs out, with the free text from f[2] on as the
        // reason.
        if (c.equals("LOGIN")) {
            if (!f[1].equals("1")) {
                Twogo.connection.logout(rest(f, 2));
                return;
            }
            // On success the profile fields start at f[2], so the room name is the free text from
            // f[15] on.
            setProfile(f, 2);
            ImageLoader.forget(null);
            ChatEntry.refreshChats();
            SplashScreen.setMessage("Ngamuat babaturan");
        } else if (c.equals("PO")) {
            setProfile(f, 1);
            ImageLoader.request(AppSettings.getUserId(), 'T', Twogo.profileScreen);
            Twogo.profileScreen.buildProfileMenu();
        } else if (c.equals("ZD")) {
            // Both lists are marked ready before the main screen is shown.
            Twogo.contactList.markReady();
            Twogo.chatListScreen.markReady();
            Twogo.showMainScreen();
        } else if (c.equals("CA")) {
            ChatEntry.addOrUpdateUserChat(f[1], new Long(Long.parseLong(f[2])), f[3], f[4], Integer.parseInt(f[5]), f[6]);
            ChatEntry.getChatByName(f[1]).setStatus(f[7].charAt(0), false);
        } else if (c.equals("CB")) {
            ChatEntry.addChatEntry(f[1], f[2], f[3]);
            ChatEntry.getChatByName(f[1]).setStatus(f[4].charAt(0), false);
        } else if (c.equals("FR")) {
            ChatEntry.addFriend(f[1], rest(f, 2));
        } else if (c.equals("MB")) {
            BaseScreen.setBusy(false);
            Twogo.infoScreen.showScreen(f[1], rest(f, 2), null);
        } else if (c.equals("DC")) {
            Twogo.connection.logout(rest(f, 1));
        } else if (c.equals("STU") && isOwn(f[1])) {
            AppSettings.statusText = rest(f, 4);
            // The profile may still be behind the status text box (setCurrent is deferred).
            if (DisplayCanvas.isCurrentScreen(Twogo.profileScreen) && Twogo.profileScreen.getTarget() == null) {
                Twogo.profileScreen.buildProfileMenu();
            }
        } else if (c.equals("PIU") && isOwn(f[1])) {
            AppSettings.setAvatar(null);
            ImageLoader.forget(AppSettings.getUserId());
            ImageLoader.request(AppSettings.getUserId(), 'T', Twogo.profileScreen);
        } else if (c.startsWith("IF")) {
            form(c, f);
        } else if (c.startsWith("C")) {
            room(c, f);
        } else if (!reply(c, f) && f.length > 1) {
            contact(c, f);
        }
    }

    /** Replies that go to one screen; false if the line is not one. */
    private static boolean reply(String c, String[] f) {
        if (c.equals("IMG")) {
            ImageLoader.expect(f[1], f[2].charAt(0));
        } else if (c.equals("GCS")) {
            listing(f);
        } else if (c.equals("NIR")) {
            // A bare NIR ends the listing and loads the form; with fields it adds one chat, f[3]
            // "1" giving true.
            if (f.length == 1) {
                Twogo.chatListForm.load(false);
            } else {
                Twogo.chatListForm.addChat(Integer.parseInt(f[1]), f[2], f[3].equals("1"));
            }
        } else if (c.equals("GC")) {
            // A bare GC resets the pending list and one with fields adds an item; either way the
            // credits screen reloads only if it is shown.
            if (f.length == 1) {
                PendingGet.init();
            } else {
                new PendingGet(f[1].charAt(0), f[2], f[3], f[4], rest(f, 5));
            }
            if (Twogo.creditsScreen.isShown()) {
                Twogo.creditsScreen.loadItems();
            }
        } else if (c.equals("BU")) {
            AppSettings.goCredits = Integer.parseInt(f[1]);
            Twogo.infoScreen.showScreen("Get GoCredits", rest(f, 2), Twogo.creditsScreen);
        } else if (c.equals("SPV")) {
            Twogo.stylezHandler.showPreview(f);
        } else if (c.equals("SPG") && f[1].equals("done")) {
            ProgressScreen.complete();
        } else if (c.equals("SPG")) {
            ProgressScreen.step();
        } else {
            return false;
        }
        return true;
    }

    /** Lines about one contact (f[1] is its key). */
    private static void contact(String c, String[] f) {
        // e is null for a key not in the roster; target is the contact the profile screen is
        // showing, and the profile replies are handled only while there is one.
        ChatEntry e = ChatEntry.getEntryByName(f[1]);
        ChatEntry target = Twogo.profileScreen.getTarget();
        if (c.equals("PG") && target != null) {
            Twogo.profileScreen.showPublicProfile(f);
        } else if (c.equals("PGB") && target != null) {
            Twogo.profileScreen.showBriefProfile(f);
        } else if (c.equals("PGR") && target instanceof TingaliContact) {
            Twogo.profileScreen.showRequest(f);
        } else if (c.equals("PGR") && target != null) {
            Twogo.profileScreen.showAcceptedRequest(f);
        } else if (c.equals("NIG")) {
            BaseScreen.setBusy(false);
            if (e != null) {
                e.onOpen();
            }
        } else if (c.equals("RB") && e != null) {
            e.delete(false);
        } else if (e instanceof UserChat && c.equals("STU")) {
            // f[3] "1" chooses the from-user setter; the text is the free text from f[4] on, f[2]
            // being passed along.
            if (f[3].equals("1")) {
                ((UserChat) e).setStatusFromUser(rest(f, 4), f[2]);
            } else {
                ((UserChat) e).setStatusText(rest(f, 4), f[2]);
            }
        } else if (e instanceof UserChat && c.equals("PIU")) {
            if (f[4].equals("1")) {
                ((UserChat) e).setAvatarFromUser(Long.parseLong(f[2]), f[3]);
            } else {
                ((UserChat) e).setAvatar(Long.parseLong(f[2]), f[3]);
            }
        } else if (e instanceof UserChat && c.equals("REL")) {
            ((UserChat) e).setRelationshipStatus(Integer.parseInt(f[2]), rest(f, 3));
        }
        // Every contact line also reaches chat when the entry is a Buddy, even one already handled
        // above; chat ignores commands it does not know.
        if (e instanceof Buddy) {
            chat(c, f, (Buddy) e);
        }
    }

    /** Lines for the chat with one contact. */
    private static void chat(String c, String[] f, Buddy b) {
        if (c.equals("ST")) {
            b.setStatus(f[2].charAt(0), true);
        } else if (c.equals("RC")) {
            b.setName(rest(f, 2), false);
        } else if (c.equals("MTS") || c.equals("MTC")) {
            // MTS turns typing on, MTC turns it off.
            b.setTyping(c.equals("MTS"), true);
        } else if (c.equals("NT")) {
            b.getChatWindow().addNotice(rest(f, 2));
        } else if (c.equals("FT")) {
            b.getChatWindow().appendItem(new ChatMessage(new NotificationItem(f[3], false, f[2].charAt(0), b), true));
            // The unread mark is set only when the chat window is not on screen.
            if (!b.getChatWindow().isShown()) {
                b.setUnread(true);
            }
        } else if (c.equals("MSG") || c.equals("MO")) {
            ChatList w = b.getChatWindow();
            if (c.equals("MSG")) {
                // MSG adds a message and MO an offline notice, both from f[2] and the free text
                // from f[3] on.
                w.addEntry(rest(f, 3), 0, f[2], false);
            } else {
                w.addOfflineNotice(rest(f, 3), f[2]);
            }
            if (!w.isShown()) {
                b.setUnread(true);
            }
        }
    }

    /** Rooms and group chats. */
    private static void room(String c, String[] f) {
        // The id is looked up as a room first, then as a group chat.
        String id = f[1];
        Room b = Room.findById(id);
        if (b == null) {
            b = GroupChat.findGroup(id);
        }
        // For CRJ the id is the whole free text from f[1], and a room not found is made with it as
        // both id and name.
        if (c.equals("CRJ")) {
            id = rest(f, 1);
            b = Room.findById(id);
            if (b == null) {
                b = Room.create(id, id);
            }
            b.setOnline(true);
            DisplayCanvas.setCurrentScreen(b.getChatScreen());
        } else if (c.equals("CPC") || c.equals("CPI")) {
            // CPC makes a temporary group in owner mode; CPI makes one named by the free text from
            // f[2], not in owner mode.
            GroupChat g = c.equals("CPC") ? GroupChat.createTempGroup(id) : GroupChat.createGroup(id, rest(f, 2));
            g.setOwnerMode(c.equals("CPC"));
            g.setOnline(true);
            BaseScreen.setBusy(false);
            DisplayCanvas.setCurrentScreen(g.getChatScreen());
        } else if (c.equals("CRQ")) {
            if (!Twogo.userActions.isShown()) {
                return;
            }
            // Fields from f[2] come in pairs of a text and a number; an odd trailing field is
            // skipped, so with six fields the pairs are (2,3) and (4,5).
            for (int i = 2; i + 1 < f.length; i += 2) {
                Twogo.userActions.addEntry(f[i], Integer.parseInt(f[i + 1]));
            }
            Twogo.userActions.finishLoading();
        } else if (b == null || b.getChatScreen() == null) {
            if (c.equals("CRP")) {
                Twogo.infoScreen.showScreen("Info", rest(f, 2), null);
            }
        } else if (c.equals("CM")) {
            String text = rest(f, 3);
            // An empty sender gives "* text"; a sender s gives "*s:* text"; the last argument is
            // true when the screen is not shown.
            b.getChatScreen().appendLine(f[2].length() == 0 ? "* " + text : "*" + f[2] + ":* " + text, 0, !b.getChatScreen().isShown());
        } else if (c.equals("CRA")) {
            b.setBanned(f[2].equals("1"));
        } else if (c.equals("CPN")) {
            ((GroupChat) b).rename(rest(f, 2));
        } else if (c.equals("CPK") || c.equals("CRP")) {
            b.removeSelf();
            if (c.equals("CRP")) {
                Twogo.infoScreen.showScreen("Info", rest(f, 2), null);
            }
        }
    }

    /** GCS: one row of a server menu, or its end. */
    private static void listing(String[] f) {
        // The menu is found by the path up to the first separator after its first character, or by
        // the whole path when there is none.
        String path = f[1];
        int i = path.indexOf(ChatMenu.separator, 1);
        ChatMenu m = ChatMenu.findMenu(i > 0 ? path.substring(0, i) : path);
        if (m == null) {
            return;
        }
        // A row for a path other than the one shown is stored whole, rebuilt by join, for later.
        if (!path.equals(m.currentKey)) {
            m.recordPending(join(f, 0));
        } else if (f[2].equals("B")) {
            m.addButton(f[3], label(f[4]), Integer.parseInt(f[5]));
        } else if (f[2].equals("I")) {
            m.addImageItem(f[3], label(f[4]), f[5], Integer.parseInt(f[6]));
        } else {
            BaseScreen.setBusy(false);
            if (m.size() > 0) {
                m.showNotify();
            }
        }
    }

    /** IF/IFT/IFB/IFX: a form the server describes. */
    private static void form(String c, String[] f) {
        // IF sets the title and shows the form, IFT adds a text box (label, number, byte value,
        // then preset text), IFB a button, IFX clears the form.
        if (c.equals("IF")) {
            InputForm.setFormTitle(rest(f, 1));
            InputForm.show();
        } else if (c.equals("IFT")) {
            TextInputItem t = new TextInputItem(f[1], Integer.parseInt(f[2]), (byte) Integer.parseInt(f[3]));
            t.setText(rest(f, 4));
            InputForm.addFormItem(t);
        } else if (c.equals("IFB")) {
            InputForm.addButton(f[1], f[2]);
        } else if (c.equals("IFX")) {
            InputForm.clearForm();
        }
    }

    /** LOGIN 1 and PO: the profile fields from index i (the user id) on. */
    private static void setProfile(String[] f, int i) {
        // Reads the twelve fields f[i+1]..f[i+12] after the id and the free text from f[i+13] on;
        // a line short of these throws before later fields are set.
        AppSettings.userId = new Long(Long.parseLong(f[i]));
        AppSettings.userName = f[i + 1];
        AppSettings.nickname = f[i + 2];
        AppSettings.statusText = f[i + 3];
        AppSettings.gender = f[i + 4];
        AppSettings.age = f[i + 5];
        AppSettings.place = f[i + 6];
        AppSettings.relation = Integer.parseInt(f[i + 7]);
        AppSettings.seeking = Integer.parseInt(f[i + 8]);
        AppSettings.mood = f[i + 9].charAt(0);
        AppSettings.goCredits = Integer.parseInt(f[i + 10]);
        AppSettings.starIndex = Integer.parseInt(f[i + 11]);
        AppSettings.starProgress = Integer.parseInt(f[i + 12]);
        // The room nickname is kept on the phone (ChatSettingsScreen): the server's only fills an empty one.
        if (AppSettings.roomName.length() == 0) {
            AppSettings.roomName = rest(f, i + 13);
        }
    }

    /** True for the user's own key ("name" or "name@domain"). */
    private static boolean isOwn(String key) {
        // Only the part before '@' is compared, ignoring case, so "Name@host" and "name" both
        // match the user name "name".
        int at = key.indexOf('@');
        return (at < 0 ? key : key.substring(0, at)).equalsIgnoreCase(AppSettings.userName);
    }

    private static String label(String s) {
        return s.length() == 0 ? null : s;
    }

    /** Free text is the last field: everything from index i on, '|' put back. */
    private static String rest(String[] f, int i) {
        // An index past the end gives "" instead of failing; for f = {"NT","k","a","b"}, rest(f,
        // 2) is "a", the separator, then "b".
        return i < f.length ? join(f, i) : "";
    }

    private static String join(String[] f, int i) {
        // The caller must pass i < f.length; rest checks this, but listing calls join(f, 0)
        // directly, which is always in range.
        StringBuffer b = new StringBuffer(f[i]);
        while (++i < f.length) {
            b.append(ChatTask.FIELD_SEPARATOR).append(f[i]);
        }
        return b.toString();
    }
}

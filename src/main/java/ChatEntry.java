/*
 * Keeps every chat entry in two places: the shared Twogo.contacts table, under its lower-cased
 * key, and the private entries list, sorted by each entry's row text for indexed access. The add
 * methods put an entry in the table, insert it into the list with insertSorted, then rebuild the
 * screens; removeEntry takes it out of both. init must run before any static method that touches
 * entries or sortedQueue, since both are null until then. Subclasses supply the row view, command
 * handling and opening. SortedQueue separately orders user chats by recent activity.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public abstract class ChatEntry implements ScreenHost {
    /**
     * Holds the same objects as the values of Twogo.contacts, ordered by view text.
     */
    private static Vector entries;
    public static SortedQueue sortedQueue;
    public MenuChoice view;
    public String key;
    public String title;
    public ContactGroup category;
    public Character statusChar;

    /**
     * Any exception, including an index past the end, gives null; insertSorted relies on that null
     * to find the end of the list.
     */
    public static ChatEntry getEntry(int index) {
        try {
            return (ChatEntry) entries.elementAt(index);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keys are lower-cased here because every add method stores them lower-cased; a null key
     * throws NullPointerException.
     */
    public static ChatEntry getEntryByName(String key) {
        String k = key.toLowerCase();
        return (ChatEntry) Twogo.contacts.get(k);
    }

    /**
     * Null both past the end and when the entry at that index is some other kind.
     */
    public static UserChat getUserChatAt(int index) {
        if (index >= entries.size()) {
            return null;
        }
        if (entries.elementAt(index) instanceof UserChat) {
            return (UserChat) entries.elementAt(index);
        }
        return null;
    }

    public static Buddy getChatAt(int index) {
        if (index >= entries.size()) {
            return null;
        }
        if (entries.elementAt(index) instanceof Buddy) {
            return (Buddy) entries.elementAt(index);
        }
        return null;
    }

    public static Buddy getChatByName(String name) {
        String k = name.toLowerCase();
        ChatEntry b = (ChatEntry) Twogo.contacts.get(k);
        if (b instanceof Buddy) {
            return (Buddy) b;
        }
        return null;
    }

    public static UserChat getUserChatByName(String key) {
        String k = key.toLowerCase();
        ChatEntry c = (ChatEntry) Twogo.contacts.get(k);
        if (c instanceof UserChat) {
            return (UserChat) c;
        }
        return null;
    }

    /**
     * Subclasses count too, so a TingaliContact is also reported as a request.
     */
    public static boolean isFriendRequest(String key) {
        String k = key.toLowerCase();
        ChatEntry c = (ChatEntry) Twogo.contacts.get(k);
        if (c != null) {
            return c instanceof FriendRequest;
        }
        return false;
    }

    /**
     * Only Buddy entries are checked, with a case-sensitive exact match; the first match wins.
     */
    public static String keyForTitle(String title) {
        for (int i = 0; i < entries.size(); i++) {
            ChatEntry entry = getChatAt(i);
            if (entry != null) {
                if (entry.getTitle().equals(title)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * A linear scan inserts before the first entry whose text is strictly greater, so equal texts
     * keep their arrival order. For example, with "Ann" and "Bob", inserting "Bea" lands at index
     * 1. compareTo is case-sensitive, so any uppercase text sorts before lowercase.
     */
    private static void insertSorted(ChatEntry chat) {
        for (int i = 0; true; i++) {
            ChatEntry current = getEntry(i);
            if (current == null) {
                entries.addElement(chat);
                return;
            }
            String cur = current.getView().getText();
            String nd = chat.getView().getText();
            if (cur.compareTo(nd) > 0) {
                entries.insertElementAt(chat, i);
                return;
            }
        }
    }

    /**
     * An existing contact only has its avatar, status and title updated and keeps its position. On
     * that path avatarId is unboxed, so it must not be null.
     */
    public static void addOrUpdateUserChat(String key, Long avatarId, String title, String category, int star, String statusText) {
        String k = key.toLowerCase();
        UserChat r = getUserChatByName(k);
        if (r == null) {
            // A pending request under the key (taking a chatmix offer, re-adding) gives way to
            // the contact, in the list as well as in the table.
            if (Twogo.contacts.containsKey(k)) {
                removeEntry(k);
            }
            ContactGroup cat = ContactGroup.getOrCreate(category);
            r = new UserChat(k, avatarId, title, cat, star, statusText);
            Twogo.contacts.put(k, r);
        } else {
            r.updateAvatar(avatarId.longValue(), "", false);
            r.updateStatus(statusText, "", false);
            r.setName(title, false);
            return;
        }
        // Only new entries reach this point, because the update branch returns first.
        insertSorted(r);
        Twogo.contactList.rebuild();
        Twogo.mainScreen.rebuild();
    }

    /**
     * Any entry already under the key, of any type, makes this a no-op. addOrUpdateUserChat
     * behaves differently, since it displaces a pending one.
     */
    public static void addChatEntry(String name, String title, String category) {
        String k = name.toLowerCase();
        if (Twogo.contacts.containsKey(k)) {
            return;
        }
        ContactGroup cat = ContactGroup.getOrCreate(category);
        Buddy b = new Buddy(k, title, cat);
        Twogo.contacts.put(k, b);
        insertSorted(b);
        Twogo.contactList.rebuild();
        Twogo.mainScreen.rebuild();
    }

    /**
     * Whatever was stored under the key is removed first, so the request replaces an existing
     * entry. Kind-0 keys get a TingaliContact.
     */
    public static void addFriend(String key, String name) {
        String k = key.toLowerCase();
        removeEntry(k);
        FriendRequest r;
        if (kindOf(k) == 0) {
            r = new TingaliContact(k, name);
        } else {
            r = new FriendRequest(k, name);
        }
        Twogo.contacts.put(k, r);
        insertSorted(r);
        if (Twogo.chatListScreen != null) {
            Twogo.chatListScreen.rebuild();
        }
    }

    /**
     * Returns the index of the first marker the key contains. The bound check stops the count at
     * the last index, so a key with no marker gets the last kind. For example, with five markers a
     * key matching none returns 4. A kind-0 key that starts with "_" becomes kind 5.
     */
    public static int kindOf(String key) {
        int kind;
        for (kind = 0; key.indexOf(Constants.kindMarkers[kind]) == -1 &&
                kind < Constants.kindMarkers.length - 1;
             ++kind) {
        }
        if (kind == 0 && key.startsWith("_")) {
            kind = 5;
        }
        return kind;
    }

    /**
     * Kinds 0 to 4 use icon slots 13 to 17, and kind 5 uses slot 35; any other value falls back to
     * slot 0.
     */
    public static Image iconFor(int kind) {
        switch (kind) {
            case 0: {
                return ImageCache.icons[13];
            }
            case 1: {
                return ImageCache.icons[14];
            }
            case 2: {
                return ImageCache.icons[15];
            }
            case 3: {
                return ImageCache.icons[16];
            }
            case 4: {
                return ImageCache.icons[17];
            }
            case 5: {
                return ImageCache.icons[35];
            }
        }
        return ImageCache.icons[0];
    }

    /**
     * Hashtable.remove returns the stored entry, or null, and that value is then removed from the
     * list. Exceptions are swallowed, so a failure also skips the screen rebuilds after it.
     */
    public static void removeEntry(String key) {
        try {
            entries.removeElement(Twogo.contacts.remove(key));
            if (Twogo.chatListScreen != null) {
                Twogo.chatListScreen.rebuild();
            }
            Twogo.mainScreen.rebuild();
        } catch (Exception e) {
        }
    }

    /**
     * Each Buddy in the list is reset to the default status with typing off.
     */
    public static void refreshChats() {
        for (int i = 0; i < Twogo.contacts.size(); i++) {
            Buddy buddy = (Buddy) getChatAt(i);
            if (buddy != null) {
                buddy.setStatus(Constants.STATUS_DEFAULT.charValue(), false);
                buddy.setTyping(false, false);
                // A new session asks for offline messages again when a chat opens (CWO).
                buddy.chatOpenedOnce = false;
            }
        }
    }

    public abstract void onOpen();

    public abstract void handleCommand(String s);

    public abstract void refreshView();

    public abstract void delete(boolean deleteFromServer);

    public MenuChoice getView() {
        return this.view;
    }

    public abstract boolean canChat();

    public String getKey() {
        return this.key;
    }

    /**
     * Takes the text before the first "@"; a key without "@" makes substring throw.
     */
    public String getName() {
        return this.key.substring(0, this.key.indexOf("@"));
    }

    public void setCategory(String name) {
        this.category = ContactGroup.findByName(name);
    }

    public int getKindCode() {
        return ChatEntry.kindOf(this.key);
    }

    public String getTitle() {
        return this.title;
    }

    // Chats ordered by activity; moveToEnd marks a chat as the most recent one
    public static class SortedQueue {
        private Vector items = new Vector();

        /**
         * Removing first keeps each chat in the queue at most once, with the newest activity at
         * the end.
         */
        public void moveToEnd(UserChat chat) {
            items.removeElement(chat);
            items.addElement(chat);
        }

        /**
         * A chat already queued keeps its place. A new one goes to the front, the end that
         * pollFirst takes next.
         */
        public void addFirst(UserChat chat) {
            if (items.contains(chat)) return;
            items.insertElementAt(chat, 0);
        }

        /**
         * Returns the least recently active chat, or null when the queue is empty.
         */
        public UserChat pollFirst() {
            if (items.size() == 0) {
                return null;
            }
            UserChat chat = (UserChat) items.elementAt(0);
            items.removeElementAt(0);
            return chat;
        }

        public UserChat get(int i) {
            return (UserChat) items.elementAt(i);
        }

        public int size() {
            return items.size();
        }
    }

    /**
     * Calling this again empties the list and the queue, but Twogo.contacts is left as it is.
     */
    public static void init() {
        ChatEntry.entries = new Vector();
        ChatEntry.sortedQueue = new SortedQueue();
    }

}

/*
 * Room browser on ChatMenu where known rooms use their own rows and entries are marked for online
 * or active rooms. Entries are keyed by currentKey, separator and name. setRoomActive marks every
 * stored entry whose key is a prefix of the given room, so parent entries are marked along with
 * the child. Key '1' jumps to the next marked entry, wrapping past the end.
 */
import java.util.Enumeration;

public class RoomListScreen extends ChatMenu {

    public RoomListScreen() {
        super("2go Rooms", "rooms", "rooms", Twogo.mainScreen);
        collecting = true;
    }

    public void clearRooms() {
        super.clear();
    }

    public void addImageItem(String key, String label, String data, int iconIndex) {
        // Room keys are scoped as currentKey + separator + key; a known room's own row replaces
        // the plain image item.
        Room room = Room.findByName(currentKey + separator + key);
        if (room != null) {
            addItem(room.getView());
        } else if (room != null) {
            addItem(room.getView());
        } else {
            super.addImageItem(key, label, data, iconIndex);
        }
    }

    public void addButton(String text, String command, int iconIndex) {
        // Marked when any online room name starts with this room's full key.
        boolean marked = Room.hasOnlineStartingWith(currentKey + separator + text);
        // The mark is fixed when the button is added. setRoomActive updates it later by key
        // prefix.
        super.addItem(text, command, iconIndex, marked);
    }

    public void setRoomActive(String room, boolean active) {
        Enumeration e = itemsByKey.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            // A key that is any prefix of the room name matches, so several entries can change in
            // one call.
            if (room.startsWith(key)) {
                ((MarkedListItem) itemsByKey.get(key)).setMarked(active);
            }
        }
    }

    public void showNotify() {
        super.showNotify();
        // Showing the list clears Twogo.pendingRoom.
        Twogo.pendingRoom = null;
    }

    public void handleKey(int keyCode, int action) {
        if (!ShortcutScreen.shortcutsVisible && keyCode == '1') {
            focusNextUnread();
            return;
        }
        super.handleKey(keyCode, action);
    }

    private void focusNextUnread() {
        // The search starts just after the selection, wraps to 0 and stops on its way back around.
        // Marks on both MarkedListItem and MenuChoice count.
        int i = selectedIndex + 1;
        while (i != selectedIndex) {
            Item item = super.getItem(i);
            if (item instanceof MarkedListItem) {
                if (((MarkedListItem) item).isMarked()) {
                    setSelected(i);
                    return;
                }
            } else if (item instanceof MenuChoice) {
                if (((MenuChoice) item).isMarked()) {
                    setSelected(i);
                    return;
                }
            }
            i++;
            if (i >= super.size()) {
                i = 0;
            }
        }
    }
}

/*
 * Lists chats offered by the server. load(true) clears the list, resets ids, sets busy and sends
 * "NIR"; addChat then adds one row per chat, and load(false) clears busy. Picking a row marks it
 * with the offline icon and sends "NIG" with the id stored at the selected index. addChat needs
 * ids, so load(true) must have run first.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ChatListForm extends ShortcutScreen implements ActionListener, ActionHandler {
    private Vector ids;
    public boolean loaded = false;

    public void onAccept() {
        Twogo.dialog.close();
        load(true);
    }

    public void onCancel() {
        Twogo.dialog.close();
        DisplayCanvas.setCurrentScreen(Twogo.contactList);
    }

    public ChatListForm() {
        super("Chatmix anyar");
    }

    public void addChat(int id, String label, boolean offline) {
        // Duplicate ids are ignored, so ids and the rows stay in the same order.
        if (ids.contains(new Integer(id))) {
            return;
        }
        ids.addElement(new Integer(id));
        Image image;
        if (offline) {
            image = ImageCache.icons[32];
        } else {
            image = ImageCache.icons[7];
        }
        Item i = new MarkedListItem(label, image, this);
        i.label = "Tingali";
        addItem(i);
    }

    public void load(boolean loadFirst) {
        if (loadFirst) {
            clear();
            ids = new Vector();
            BaseScreen.setBusy(true);
            Twogo.connection.send("NIR");
        } else {
            BaseScreen.setBusy(false);
        }
        repaint();
        backScreen = Twogo.contactList;
        DisplayCanvas.setCurrentScreen(this);
    }

    public void onCommand(String command, String context) {
        MarkedListItem item = (MarkedListItem) getItem(command);
        item.setImage(ImageCache.icons[32]);
        BaseScreen.setBusy(true);
        repaint();
        // Assumes the selected row's index matches its position in ids, which holds while rows
        // come only from addChat.
        Twogo.connection.send("NIG", ((Integer) ids.elementAt(selectedIndex)).toString());
    }
}

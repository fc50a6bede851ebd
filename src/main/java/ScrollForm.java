/*
 * Base for list screens that rebuild only when needed. rebuild marks the list dirty and refreshes
 * it only if it is shown; showNotify refreshes on display. Under lock, refresh clears the list and
 * calls the subclass build only when it is ready and dirty. Until markReady runs, it only sets
 * busy. When shortcuts are hidden, key 1 jumps to the next unread or alerted choice.
 */
import javax.microedition.lcdui.Canvas;

public abstract class ScrollForm extends ShortcutScreen {
    public int pending;
    private boolean dirty;
    private boolean ready = false;

    public ScrollForm(String title) {
        super(title);
        this.backScreen = Twogo.contactList;
    }

    public void handleKey(int key, int action) {
        if (!ShortcutScreen.shortcutsVisible && key == Canvas.KEY_NUM1) {
            focusNextUnread();
        } else {
            super.handleKey(key, action);
        }
    }

    private void focusNextUnread() {
        // Searches forward and wraps to 0, stopping back at the selection: with 5 items and 3
        // selected, it checks 4, 0, 1, 2. Non-choice items and out-of-range indexes count as no
        // match.
        int idx = selectedIndex + 1;
        while (idx != selectedIndex) {
            MenuChoice c;
            try {
                c = (MenuChoice) super.getItem(idx);
            } catch (Exception e) {
                c = null;
            }
            if (c != null) {
                if (c.isUnread() || c.hasAlert()) {
                    setSelected(idx);
                    return;
                }
            }
            idx++;
            if (idx >= super.size())
                idx = 0;
        }
    }

    public void rebuild() {
        // The dirty flag stays set while the screen is hidden, so the next showNotify builds it.
        dirty = true;
        if (isShown()) {
            refresh();
        }
    }

    /**
     * Until this runs, refresh only shows the busy state and never builds it.
     */
    public void markReady() {
        ready = true;
        setBusy(false);
        rebuild();
    }

    private void refresh() {
        if (!ready) {
            setBusy(true);
            return;
        }
        synchronized (lock) {
            if (dirty) {
                // Cleared inside the lock before building, so overlapping refreshes build only
                // once per rebuild call.
                dirty = false;
                beginRebuild();
                clear();
                build();
                endRebuild();
                repaint();
            }
        }
    }

    public abstract void build();

    public void showNotify() {
        // Records this screen as Twogo.lastScreen before refreshing.
        Twogo.lastScreen = this;
        refresh();
        super.showNotify();
    }
}

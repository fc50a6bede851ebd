/*
 * Base for rows on a screen: an item holds its label, hint, tag, focus flag, an optional list of
 * command names and the owning screen. repaint goes through the owner and does nothing while the
 * item has none.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract public class Item {
    public Vector commands;
    public String label;
    public String hint;
    public String tag;
    /**
     * Read and written without a lock; volatile makes a change visible to other threads.
     */
    public volatile boolean focused;
    public BaseScreen owner;

    public void repaint() {
        if (owner != null)
            owner.repaint();
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void paint(Graphics g, int width, int height);

    public void setOwner(BaseScreen owner) {
        this.owner = owner;
    }

    public boolean isFocused() {
        return focused;
    }

    public void traverseOut() {
        focused = false;
    }

    public void focus() {
        focused = true;
    }

    /**
     * Does nothing here; only traverseOut clears focused.
     */
    public void unfocus() {
    }

    public void addCommand(String command) {
        // The command list is created on the first addCommand, so removeCommand needs at least one
        // earlier add.
        if (commands == null)
            commands = new Vector();
        commands.addElement(command);
    }

    public void removeCommand(String command) {
        commands.removeElement(command);
    }
}

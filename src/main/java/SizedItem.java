/*
 * Item whose height lives in a public field that subclasses set; it always reports width -1.
 */
import javax.microedition.lcdui.Graphics;

abstract public class SizedItem extends Item {
    public int height;

    public int getWidth() {
        return -1;
    }

    public int getHeight() {
        return height;
    }

    public abstract void paint(Graphics g, int width, int height);
}

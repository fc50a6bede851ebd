import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A page drawn on the DisplayCanvas: title bar, a column of items with one selected, soft keys
 * and a command menu. The left soft key runs the selected item's and the screen's commands (a
 * menu when there are several), the right one goes back.
 */
public class BaseScreen {
    /** Layout metrics, set by resize for the whole canvas. */
    public static int headerHeight, headerHeightWithImage, contentBottom, viewportOffset, wrapWidth, leftMargin;
    public static int gridLeft, topHeight, bottomOffset, bottomHeight, imageInset;
    public static int[] shadeDark = new int[4], shadeLight = new int[4];
    public static boolean bannerFullWidth, fullKeyboard, selectingImage;
    /** The busy state: an indicator is drawn over the current screen and shortcuts are off. */
    public static boolean blocking;
    public static String userTag = "...", systemTag = "Info";
    public static BaseScreen alertScreen;
    /** The one inline text entry bar. */
    public static T9TextInput inputBox = new T9TextInput();

    public String title;
    public Image titleImage;
    public boolean hasTitleImage, showTitle = true, showSoftKeys = true;
    public String leftLabel, rightLabel;
    /** Caption of the centre key; FIRE runs it when the selected item has no commands. */
    public String centerLabel;
    public int selectedIndex, gridY;
    /** Selecting one of the first topItemCount items scrolls to the very top. */
    public int topItemCount;
    public BaseScreen backScreen;
    public final Object lock = new Object();

    private Vector items = new Vector();
    private Vector commands = new Vector();
    private ScreenHost host;
    private int scroll, margin, gap, insetTop, insetBottom;
    private boolean enabled = true, rebuilding;
    private Vector menu;
    private ScreenHost menuTarget;
    private int menuIndex, menuItemCount;

    public BaseScreen() {
    }

    public BaseScreen(String title) {
        this.title = title;
    }

    public static void resize(int w, int h) {
        int fh = Theme.defaultFont.getHeight();
        headerHeight = Math.max(fh, 16) + 4;
        headerHeightWithImage = headerHeight * 2;
        contentBottom = viewportOffset = h - fh - 4;
        leftMargin = 4;
        wrapWidth = w - 2 * leftMargin;
        topHeight = bottomOffset = (contentBottom - headerHeight) / 2;
        bottomHeight = contentBottom - headerHeight - topHeight;
    }

    public static void setBusy(boolean busy) {
        blocking = busy;
        BaseScreen s = DisplayCanvas.getCurrentScreen();
        if (s != null)
            s.repaint();
    }

    /** Draws the soft-key row below contentBottom; null captions are left out. */
    public static void drawSoftKeys(Graphics g, String left, String right, String center) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        int w = DisplayCanvas.screenWidth, y = contentBottom + 2;
        TextUtil.fillGradient(g, 0, contentBottom, w, DisplayCanvas.screenHeight - contentBottom, Theme.gradientTopStart, Theme.gradientTopEnd);
        g.setFont(Theme.defaultFont);
        g.setColor(Theme.titleColor);
        if (left != null)
            g.drawString(left, 2, y, Graphics.TOP | Graphics.LEFT);
        if (right != null)
            g.drawString(right, w - 2, y, Graphics.TOP | Graphics.RIGHT);
        if (center != null)
            g.drawString(center, w >> 1, y, Graphics.TOP | Graphics.HCENTER);
    }

    public void setTitle(String title) {
        this.title = title;
        repaint();
    }

    public void addItem(Item item) {
        insertItem(item, items.size());
    }

    /** Adds an item and sets the screen's left indent and the gap between items. */
    public void addRow(Item item, int indent, int spacing) {
        margin = indent;
        gap = spacing;
        addItem(item);
    }

    public void insertItem(Item item, int index) {
        boolean shift = index < items.size() && index <= selectedIndex;
        item.setOwner(this);
        items.insertElementAt(item, index);
        if (shift)
            selectedIndex++;
        repaint();
    }

    public void removeItemAt(int index, boolean relayout) {
        items.removeElementAt(index);
        if (index < selectedIndex)
            selectedIndex--;
        if (relayout)
            layoutItems(true);
    }

    /** Null when the index is out of range. */
    public Item getItem(int index) {
        return index >= 0 && index < items.size() ? (Item) items.elementAt(index) : null;
    }

    /** The first item whose tag equals the given one, or null. */
    public Item getItem(String tag) {
        for (int i = 0; i < items.size(); i++) {
            if (tag.equals(getItem(i).tag))
                return getItem(i);
        }
        return null;
    }

    public int indexOf(Item item) {
        return items.indexOf(item);
    }

    public int size() {
        return items.size();
    }

    /** Removes the items only; the host and the screen commands stay. */
    public void clear() {
        items.removeAllElements();
        if (!rebuilding) {
            selectedIndex = 0;
            scroll = 0;
        }
        repaint();
    }

    /** Until endRebuild, the screen is not repainted and clear keeps the selection. */
    public void beginRebuild() {
        rebuilding = true;
    }

    public void endRebuild() {
        rebuilding = false;
        setSelected(Math.max(0, Math.min(selectedIndex, size() - 1)));
    }

    public void setSelected(int index) {
        Item old = getItem(selectedIndex);
        if (old != null)
            old.traverseOut();
        selectedIndex = index;
        layoutItems(true);
    }

    public void setSelected(Item item) {
        setSelected(indexOf(item));
    }

    /** Clamps the selection, gives the selected item focus (rows shared with other lists lose theirs) and scrolls it into view. */
    public void layoutItems(boolean repaint) {
        selectedIndex = Math.max(0, Math.min(selectedIndex, size() - 1));
        for (int i = 0; i < size(); i++)
            if (i != selectedIndex && getItem(i).focused)
                getItem(i).traverseOut();
        Item it = getItem(selectedIndex);
        if (it != null) {
            if (!it.focused)
                it.focus();
            int t = itemTop(selectedIndex), h = it.getHeight(), v = viewBottom() - viewTop(), s = Math.min(h, v);
            if (selectedIndex < topItemCount)
                scroll = 0;
            else if (t < scroll && (h <= v || t + h <= scroll))
                scroll = t;
            else if (t + s > scroll + v && (h <= v || t >= scroll + v))
                scroll = t + s - v;
        }
        clampScroll();
        if (repaint)
            repaint();
    }

    /** Keeps the view still when an item above the selection grows or shrinks. */
    public void onHeightChanged(Item item, int delta) {
        if (indexOf(item) < selectedIndex)
            scroll += delta;
        layoutItems(true);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        repaint();
    }

    /** A command already on the screen is not added again (a room's "Ban User" comes with every join). */
    public void addCommand(String command) {
        if (!commands.contains(command))
            commands.addElement(command);
    }

    public void removeCommand(String command) {
        commands.removeElement(command);
    }

    public void resetMenu() {
        commands.removeAllElements();
    }

    public void setHost(ScreenHost host) {
        this.host = host;
    }

    public ScreenHost getHost() {
        return host;
    }

    /** Runs a screen command; by default the host gets it. */
    public void sendCommand(String command) {
        if (host != null)
            host.handleCommand(command);
    }

    /** Left soft key: runs the one command there is, or opens the menu of them. */
    public void activate() {
        if (!enabled)
            return;
        menu = new Vector();
        menuTarget = host;
        Item it = getItem(selectedIndex);
        if (inputShown()) {
            append(menu, ((T9TextInput) host).getMenuItems());
        } else if (it != null && it.commands != null) {
            append(menu, it.commands);
            if (it instanceof ScreenHost)
                menuTarget = (ScreenHost) it;
        }
        menuItemCount = menu.size();
        if (!inputShown())
            append(menu, commands);
        menuIndex = 0;
        if (menu.size() == 1)
            choose(0);
        else if (menu.size() == 0)
            menu = null;
        repaint();
    }

    /** Shrinks the content area, e.g. for the text entry bar at the bottom. */
    public void reserveArea(int top, int bottom) {
        insetTop += top;
        insetBottom += bottom;
        layoutItems(true);
    }

    public void releaseArea(int top, int bottom) {
        reserveArea(-top, -bottom);
    }

    /** Without a back screen of its own, a screen (a chat window) returns to the list shown last. */
    public void goBack() {
        BaseScreen back = backScreen != null ? backScreen : Twogo.lastScreen;
        if (back != null && back != this)
            DisplayCanvas.setCurrentScreen(back);
    }

    public boolean isShown() {
        return DisplayCanvas.isCurrentScreen(this) && !DisplayCanvas.isOtherScreenShown();
    }

    public void showNotify() {
        menu = null;
        layoutItems(false);
    }

    public void repaint() {
        if (!rebuilding && isShown())
            Twogo.displayCanvas.refresh();
    }

    public void handleKey(int keyCode, int action) {
        // Letter key codes come only from a full keyboard, where typed keys go in as they are.
        if (keyCode >= 'a' && keyCode <= 'z')
            fullKeyboard = true;
        if (menu != null) {
            if (keyCode == DisplayCanvas.softKeyRightCode) {
                menu = null;
            } else if (keyCode == DisplayCanvas.softKeyLeftCode || action == Canvas.FIRE) {
                choose(menuIndex);
            } else if (action == Canvas.UP || action == Canvas.DOWN) {
                menuIndex = (menuIndex + (action == Canvas.UP ? menu.size() - 1 : 1)) % menu.size();
            }
        } else if (inputShown()) {
            ((T9TextInput) host).handleKey(keyCode, action);
            return;
        } else if (keyCode == DisplayCanvas.softKeyLeftCode) {
            activate();
        } else if (keyCode == DisplayCanvas.softKeyRightCode) {
            if (rightLabel == null || rightLabel.length() == 0 || rightLabel.equals("Balik"))
                goBack();
            else if (rightLabel.equals("Quit"))
                Twogo.midlet.closeApp();
            else
                sendCommand(rightLabel);
        } else if (action == Canvas.UP || action == Canvas.DOWN) {
            move(action == Canvas.UP ? -1 : 1);
        } else if (action == Canvas.FIRE && enabled) {
            fire();
        }
        repaint();
    }

    /**
     * A release in the soft-key row presses the left, centre or right key; a drag scrolls; a tap
     * selects an item, or fires it when it is already selected.
     */
    public void handlePointer(int x0, int y0, int x1, int y1) {
        int w = DisplayCanvas.screenWidth;
        if (menu != null) {
            int r = menuRowAt(y1);
            if (r >= 0)
                choose(r);
            else
                menu = null;
        } else if (y1 >= contentBottom) {
            if (x1 < w / 3)
                handleKey(DisplayCanvas.softKeyLeftCode, 0);
            else if (x1 > w - w / 3)
                handleKey(DisplayCanvas.softKeyRightCode, 0);
            else
                handleKey(0, Canvas.FIRE);
            return;
        } else if (Math.abs(y1 - y0) > 8) {
            scroll += y0 - y1;
            clampScroll();
        } else if (y1 >= viewTop()) {
            for (int i = 0, y = viewTop() - scroll; i < size(); i++) {
                y += getItem(i).getHeight() + gap;
                if (y1 < y) {
                    if (i == selectedIndex)
                        handleKey(0, Canvas.FIRE);
                    else
                        setSelected(i);
                    break;
                }
            }
        }
        repaint();
    }

    /** FIRE: the selected item's default action, else the centre command. */
    protected void fire() {
        Item it = getItem(selectedIndex);
        if (it instanceof TextItem && it.commands != null)
            ((TextItem) it).onSelect();
        else if (centerLabel != null)
            sendCommand(centerLabel);
    }

    public void paint(Graphics g) {
        int w = DisplayCanvas.screenWidth, top = viewTop(), bottom = viewBottom();
        int x = leftMargin + margin, iw = w - x - leftMargin, y = top - scroll;
        paintBackground(g);
        paintRows(g);
        for (int i = 0; i < size() && y < bottom; i++) {
            Item it = getItem(i);
            int h = it.getHeight();
            if (h > 0 && y + h > top) {
                g.translate(x - g.getTranslateX(), y - g.getTranslateY());
                g.setClip(0, top - y, iw + 1, bottom - top);
                it.paint(g, iw, h);
            }
            y += h + gap;
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, w, DisplayCanvas.screenHeight);
        int total = itemTop(size()), view = bottom - top;
        if (total > view) {
            g.setColor(Theme.borderColor);
            g.fillRect(w - 3, top + scroll * view / total, 2, view * view / total);
        }
        if (showTitle && title != null)
            paintContent(g);
        paintLoading(g);
        if (inputShown())
            ((T9TextInput) host).paint(g);
        if (menu != null) {
            drawSoftKeys(g, "Pilih", "Balik", null);
            paintMenu(g);
        } else if (inputShown()) {
            ((T9TextInput) host).paintSoftKeys(g);
        } else if (showSoftKeys) {
            drawSoftKeys(g, leftCaption(), rightLabel != null ? rightLabel : backScreen != null || Twogo.lastScreen != null ? "Balik" : null, centerLabel);
        }
    }

    public void paintBackground(Graphics g) {
    }

    public void paintRows(Graphics g) {
    }

    public void paintContent(Graphics g) {
    }

    /** Draws the busy indicator while setBusy(true) is in force. */
    public void paintLoading(Graphics g) {
        if (!blocking)
            return;
        Font f = Theme.defaultFont;
        String s = "Memuat...";
        int w = f.stringWidth(s) + 12, h = f.getHeight() + 8;
        int x = (DisplayCanvas.screenWidth - w) >> 1, y = (contentBottom - h) >> 1;
        g.setColor(Theme.backgroundColor);
        g.fillRect(x, y, w, h);
        g.setColor(Theme.borderColor);
        g.drawRect(x, y, w, h);
        g.setFont(f);
        g.setColor(Theme.textColor);
        g.drawString(s, x + 6, y + 4, Graphics.TOP | Graphics.LEFT);
    }

    private String leftCaption() {
        if (leftLabel != null)
            return leftLabel;
        Item it = getItem(selectedIndex);
        Vector own = it != null && it.commands != null && it.commands.size() > 0 ? it.commands : null;
        int n = (own == null ? 0 : own.size()) + commands.size();
        if (!enabled || n == 0)
            return null;
        if (own != null && it.label != null)
            return it.label;
        if (n == 1)
            return (String) (own != null ? own : commands).elementAt(0);
        return "Menu";
    }

    protected boolean inputShown() {
        return host instanceof T9TextInput && ((T9TextInput) host).isShown();
    }

    private int viewTop() {
        return (showTitle && title != null ? (hasTitleImage ? headerHeightWithImage : headerHeight) : 0) + insetTop;
    }

    private int viewBottom() {
        return (showSoftKeys ? contentBottom : DisplayCanvas.screenHeight) - insetBottom;
    }

    private int itemTop(int index) {
        int t = 0;
        for (int i = 0; i < index; i++)
            t += getItem(i).getHeight() + gap;
        return t;
    }

    private void clampScroll() {
        scroll = Math.max(0, Math.min(scroll, itemTop(size()) - (viewBottom() - viewTop())));
    }

    /** Scrolls through a selected item taller than the view before moving the selection. */
    private void move(int step) {
        Item it = getItem(selectedIndex);
        int v = viewBottom() - viewTop(), line = Theme.defaultFont.getHeight();
        if (it != null) {
            int t = itemTop(selectedIndex);
            if ((step > 0 && t + it.getHeight() > scroll + v) || (step < 0 && t < scroll)) {
                scroll += step * line;
                clampScroll();
                return;
            }
        }
        int i = selectedIndex + step;
        while (getItem(i) != null && getItem(i).getHeight() == 0)
            i += step;
        if (getItem(i) != null)
            setSelected(i);
    }

    private void choose(int index) {
        String c = (String) menu.elementAt(index);
        menu = null;
        if (index < menuItemCount) {
            if (menuTarget != null)
                menuTarget.handleCommand(c);
        } else {
            sendCommand(c);
        }
    }

    private static void append(Vector to, Vector from) {
        for (int i = 0; i < from.size(); i++)
            to.addElement(from.elementAt(i));
    }

    private int menuRows() {
        return Math.min(menu.size(), (contentBottom - headerHeight - 4) / (Theme.defaultFont.getHeight() + 2));
    }

    private int menuTop() {
        return contentBottom - menuRows() * (Theme.defaultFont.getHeight() + 2) - 4;
    }

    private int menuRowAt(int y) {
        int r = (y - menuTop() - 2) / (Theme.defaultFont.getHeight() + 2);
        return y > menuTop() && r < menuRows() ? Math.max(0, menuIndex - menuRows() + 1) + r : -1;
    }

    private void paintMenu(Graphics g) {
        Font f = Theme.defaultFont;
        int rh = f.getHeight() + 2, rows = menuRows(), first = Math.max(0, menuIndex - rows + 1), y = menuTop(), w = 0;
        for (int i = 0; i < menu.size(); i++)
            w = Math.max(w, f.stringWidth((String) menu.elementAt(i)) + 8);
        w = Math.min(w, DisplayCanvas.screenWidth - 4);
        g.setColor(Theme.backgroundColor);
        g.fillRect(2, y, w, rows * rh + 4);
        g.setColor(Theme.borderColor);
        g.drawRect(2, y, w, rows * rh + 4);
        g.setFont(f);
        for (int i = first; i < first + rows; i++, y += rh) {
            if (i == menuIndex) {
                g.setColor(Theme.highlightColor);
                g.fillRect(3, y + 2, w - 1, rh);
            }
            g.setColor(Theme.textColor);
            g.drawString((String) menu.elementAt(i), 6, y + 3, Graphics.TOP | Graphics.LEFT);
        }
    }
}

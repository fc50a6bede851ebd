import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * String, wrapping, status and drawing helpers.
 */
public final class TextUtil {

    private static final int[] MODE_ICONS = {0, 25, 24, 10, 34};
    /** Markup marks in the order of their style bits: 1 bold, 2 italic, 4 underlined (as in Font), 8 struck. */
    private static final String MARKS = "*/_~";
    /** SMILEY marks the three characters of an emoticon code; its first one stands for the picture. */
    public static final int STRUCK = 8, HIDDEN = 16, SMILEY = 32;

    /** Null for null; otherwise at least one field. */
    public static String[] split(String s, char separator) {
        if (s == null) {
            return null;
        }
        Vector parts = new Vector();
        int start = 0;
        int at;
        while ((at = s.indexOf(separator, start)) >= 0) {
            parts.addElement(s.substring(start, at));
            start = at + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Replaces every occurrence. */
    public static String replace(String s, String from, String to) {
        StringBuffer b = new StringBuffer();
        int start = 0;
        int at;
        while ((at = s.indexOf(from, start)) >= 0) {
            b.append(s.substring(start, at)).append(to);
            start = at + from.length();
        }
        return b.append(s.substring(start)).toString();
    }

    public static String stripSpaces(String s) {
        return s.trim();
    }

    public static String mask(String s, char c) {
        StringBuffer b = new StringBuffer();
        for (int i = s == null ? 0 : s.length(); i > 0; i--) {
            b.append(c);
        }
        return b.toString();
    }

    public static boolean hasFlag(byte flags, byte bit) {
        return (flags & bit) != 0;
    }

    /** Null when the new password is usable and confirmed, otherwise the alert text. */
    public static String checkMatch(String password, String confirm) {
        if (password.length() == 0) {
            return "Sandi Anyar teu menang kosong.";
        }
        if (!password.equals(confirm)) {
            return "Konfirmasi Sandi teu cocok.";
        }
        return null;
    }

    /** The user part of a key: "asep@ngobrol" gives "asep". */
    public static String displayName(String key) {
        if (key == null) {
            return "";
        }
        int at = key.indexOf('@');
        return at > 0 ? key.substring(0, at) : key;
    }

    public static int statusIcon(char status) {
        return status == 'A' ? 0 : status == 'B' ? 25 : 24;
    }

    public static String statusText(char status) {
        return status == 'A' ? "Aya" : status == 'B' ? "Sibuk" : "Teu Aya";
    }

    /** icons index of a title-bar mode: 0 available, 1 busy, 2 hidden, 3 message, 4 alert. */
    public static int iconIndex(int mode) {
        return mode >= 0 && mode < MODE_ICONS.length ? MODE_ICONS[mode] : 0;
    }

    /** "240x320" gives {240, 320}. */
    public static int[] parseSize(String size) {
        int x = size.indexOf('x');
        return new int[] {Integer.parseInt(size.substring(0, x)), Integer.parseInt(size.substring(x + 1))};
    }

    public static int getBaseUnit() {
        return 1;
    }

    public static boolean isLetter(char c) {
        return Character.isLowerCase(c) || Character.isUpperCase(c);
    }

    public static boolean isSentenceEnd(char c) {
        return c == '.' || c == '!' || c == '?';
    }

    public static String[] wrap(String text, Font font, int x, int width) {
        return wrap(text, font, null, null, x, width, null);
    }

    /**
     * Breaks text into lines of at most width - x pixels, after spaces where possible. The first
     * line also leaves room for the label. Characters are measured in their markup styles when
     * styles is given, an emoticon code as its picture. No character is dropped, so the line
     * lengths add up to the text length; there is always at least one line.
     */
    public static String[] wrap(String text, Font font, String label, Font labelFont, int x, int width, int[] styles) {
        if (text == null) {
            text = "";
        }
        Vector lines = new Vector();
        int room = width - x;
        int firstRoom = label == null ? room : room - labelFont.stringWidth(label) - 3;
        int start = 0;
        int n = text.length();
        while (start < n) {
            int max = lines.size() == 0 ? firstRoom : room;
            int end = start;
            int lastBreak = -1;
            int used = 0;
            boolean newline = false;
            while (end < n) {
                char c = text.charAt(end);
                int style = styles == null ? 0 : styles[end];
                used += (style & HIDDEN) != 0 ? 0 : (style & SMILEY) != 0 ? ImageCache.getSmiley(text.substring(end, end + 3)).getWidth() : styled(font, style).charWidth(c);
                if (used > max && end > start) {
                    break;
                }
                end++;
                if (c == '\n') {
                    newline = true;
                    break;
                }
                if (c == ' ') {
                    lastBreak = end;
                }
            }
            if (!newline && end < n) {
                // A word too long for the space beside the label starts on the next line instead.
                end = lastBreak > start ? lastBreak : max < room ? start : end;
            }
            lines.addElement(text.substring(start, end));
            start = end;
        }
        if (lines.size() == 0) {
            lines.addElement("");
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * The markup style of each character: Font style bits, STRUCK, or HIDDEN for a mark that is
     * not drawn. A mark ('*' bold, '/' italic, '_' underlined, '~' struck through) directly before
     * a non-space opens a style that the same mark directly after a non-space closes; any other
     * mark is text, as in the bullet "* ". A code that ImageCache.getSmiley knows is SMILEY, its
     * last two characters also HIDDEN; marks in it are text.
     */
    public static int[] markup(String text) {
        int n = text == null ? 0 : text.length();
        int[] styles = new int[n];
        for (int i = 0; i + 2 < n; i++) {
            if (ImageCache.getSmiley(text.substring(i, i + 3)) != null) {
                styles[i] = SMILEY;
                styles[i + 1] = styles[i + 2] = SMILEY | HIDDEN;
                i += 2;
            }
        }
        for (int i = 0; i + 2 < n; i++) {
            char c = text.charAt(i);
            int mark = MARKS.indexOf(c);
            if (mark < 0 || (styles[i] & (HIDDEN | SMILEY)) != 0 || text.charAt(i + 1) == ' ')
                continue;
            int j = i + 2;
            while (j < n && (text.charAt(j) != c || text.charAt(j - 1) == ' ' || (styles[j] & SMILEY) != 0))
                j++;
            if (j < n) {
                styles[i] = styles[j] = HIDDEN;
                while (--j > i)
                    styles[j] |= 1 << mark;
            }
        }
        return styles;
    }

    /** The font in the markup style: bold, italic and underlined are Font styles. */
    public static Font styled(Font font, int style) {
        return (style & 7) == 0 ? font : Font.getFont(font.getFace(), font.getStyle() | (style & 7), font.getSize());
    }

    /**
     * Draws one wrapped line, run by run of one style, an emoticon code as its picture;
     * styles[offset] is the style of its first character.
     */
    public static void drawMarked(Graphics g, String line, int[] styles, int offset, Font font, int x, int y) {
        for (int i = 0, end; i < line.length(); i = end) {
            int style = styles[offset + i];
            for (end = i + 1; end < line.length() && styles[offset + end] == style; end++);
            if ((style & HIDDEN) != 0)
                continue;
            if ((style & SMILEY) != 0) {
                Image smiley = ImageCache.getSmiley(line.substring(i, i + 3));
                g.drawImage(smiley, x, y, Graphics.TOP | Graphics.LEFT);
                x += smiley.getWidth();
                continue;
            }
            Font f = styled(font, style);
            String run = line.substring(i, end);
            int w = f.stringWidth(run);
            g.setFont(f);
            g.drawString(run, x, y, Graphics.TOP | Graphics.LEFT);
            if ((style & STRUCK) != 0)
                g.drawLine(x, y + (f.getHeight() >> 1), x + w - 1, y + (f.getHeight() >> 1));
            x += w;
        }
    }

    /** An entry box; text may be null for an empty box. */
    public static void drawTextField(Graphics g, boolean focused, boolean editable, int x, int y, int w, int h, Font font, String text) {
        g.setColor(editable ? 0xFFFFFF : Theme.highlightColor);
        g.fillRect(x, y, w, h + 2);
        g.setColor(focused ? Theme.borderColor : Theme.dividerColor);
        g.drawRect(x, y, w - 1, h + 1);
        if (text != null) {
            g.setColor(Theme.textColor);
            g.setFont(font);
            g.drawString(text, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** A bar filled value/max of its width, with the percentage in it when showText is set. */
    public static void drawProgressBar(Graphics g, int x, int y, int w, int h, Font font, int value, int max, boolean focused, boolean showText) {
        int part = max <= 0 ? 0 : Math.min(value, max) * 100 / max;
        g.setColor(Theme.highlightColor);
        g.fillRect(x, y, w, h);
        g.setColor(Theme.borderColor);
        g.fillRect(x, y, (w * part) / 100, h);
        g.setColor(focused ? Theme.borderColor : Theme.dividerColor);
        g.drawRect(x, y, w - 1, h - 1);
        if (showText) {
            g.setColor(Theme.textColor);
            g.setFont(font);
            g.drawString(part + "%", x + w / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Fills the rectangle row by row from one colour to the other. */
    public static void fillGradient(Graphics g, int x, int y, int w, int h, int from, int to) {
        for (int i = 0; i < h; i++) {
            g.setColor(blend(from, to, i, h));
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }

    public static void buildGradient(int[] out, int from, int to, int steps) {
        for (int i = 0; i < steps; i++) {
            out[i] = blend(from, to, i, steps);
        }
    }

    private static int blend(int from, int to, int i, int n) {
        int c = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = (from >> shift) & 0xFF;
            int b = (to >> shift) & 0xFF;
            c |= (a + (b - a) * i / n) << shift;
        }
        return c;
    }

    /** Repeats the image across the area. */
    public static void drawImageArea(Graphics g, Image image, int x, int y, int w, int h) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int px = x; px < x + w; px += image.getWidth()) {
            g.drawImage(image, px, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(cx, cy, cw, ch);
    }

    /** RGB to hue (0..359), saturation and value (0..255) in out. */
    public static void toComponents(int rgb, boolean unused, int[] out) {
        int r = (rgb >> 16) & 0xFF, gr = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int max = Math.max(r, Math.max(gr, b));
        int d = max - Math.min(r, Math.min(gr, b));
        int h = 0;
        if (d > 0) {
            h = max == r ? 60 * (gr - b) / d : max == gr ? 120 + 60 * (b - r) / d : 240 + 60 * (r - gr) / d;
        }
        out[0] = (h + 360) % 360;
        out[1] = max == 0 ? 0 : d * 255 / max;
        out[2] = max;
    }

    /** Hue, saturation and value to red, green and blue (0..255) in out. */
    public static void fromComponents(int hue, int s, int v, int[] out) {
        hue = (hue % 360 + 360) % 360;
        int f = (hue % 60) * 255 / 60;
        int p = v * (255 - s) / 255;
        int q = v * (255 - s * f / 255) / 255;
        int t = v * (255 - s * (255 - f) / 255) / 255;
        int sector = hue / 60;
        out[0] = sector == 0 || sector == 5 ? v : sector == 1 ? q : sector == 4 ? t : p;
        out[1] = sector == 1 || sector == 2 ? v : sector == 0 ? t : sector == 3 ? q : p;
        out[2] = sector == 3 || sector == 4 ? v : sector == 2 ? t : sector == 5 ? q : p;
    }
}

import javax.microedition.lcdui.Font;

/**
 * Fonts, colours and row styles. The content fonts follow the text size setting.
 */
public final class Theme {

    /** Set by DisplayCanvas from the input method of the device. */
    public static Font defaultFont = Font.getDefaultFont();
    public static Font bodyFont, fieldFont, font, itemFont, listFont, textFont, valueFont;
    public static Font barFont, headerFont, labelFont, titleFont;
    public static Font footerFont, smallFont, statusFont;

    public static int backgroundColor = 0xFFFFFF;
    public static int textColor = 0x000000;
    public static int borderColor = 0x2B5797;
    public static int highlightColor = 0xD6E4F5;
    public static int dividerColor = 0xCCCCCC;
    public static int lineColor = 0xCCCCCC;
    public static int labelColor = 0x444444;
    public static int labelBackground = 0x2B5797;
    public static int labelText = 0xFFFFFF;
    public static int titleColor = 0xFFFFFF;
    public static int gradientAStart = 0xE8EEF7, gradientAEnd = 0xFFFFFF;
    public static int gradientBStart = 0xFFFFFF, gradientBEnd = 0xE8EEF7;
    public static int gradientTopStart = 0x5C8BD0, gradientTopEnd = 0x3A6AB0;
    public static int gradientBottomStart = 0x2B5797, gradientBottomEnd = 0x1E3F73;

    /** 2 draws the banner and background images. */
    public static int themeStyle = 0;
    /** Hues of the group chat icons (ImageCache 27, 28). */
    public static int[] tintLevels = {0, 0, 120, 30};

    /** Row styles: the text colour of a contact row by presence; -1 is the plain text colour. */
    public static final int availableLabel = 0x007700;
    public static final int busyLabel = 0xB05800;
    public static final int defaultLabel = 0x777777;
    public static final int requestLabel = 0x0033CC;

    static {
        applySize(1);
    }

    /** 0 small, 1 medium, 2 large. */
    public static void applySize(int size) {
        int s = size == 0 ? Font.SIZE_SMALL : size == 2 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM;
        Font plain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, s);
        Font bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, s);
        Font small = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        bodyFont = fieldFont = font = itemFont = listFont = textFont = valueFont = plain;
        barFont = headerFont = labelFont = titleFont = bold;
        footerFont = smallFont = statusFont = small;
    }
}

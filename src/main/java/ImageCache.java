import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    public static int[] scratch = new int[3];
    public static boolean splashStale;
    public static int thumbnailSize = -1;
    public static Image iconSheet;
    public static Image emoSheet;
    public static Image[] icons = new Image[52];
    public static Image[] smallIcons = new Image[11];
    public static Image splash;
    public static Hashtable smileys = new Hashtable();
    public static Image spareImage = null;
    public static Image extraImage = null;
    public static Image reserveImage = null;
    public static Image blankImage = null;
    // Background and banner of a theme-style-2 skin; null draws the plain background.
    public static Image skinBackground = null;
    public static Image skinBanner = null;
    public static Image[] emoticons = new Image[35];

    public static void setSplash(Image value) {
        splash = value;
        if (splash == null) {
            System.gc();
        }
    }

    public static Image getSplash() {
        if (splash != null && !splashStale) {
            return splash;
        }
        if (!AppSettings.isSplashBlocked()) {
            byte[] bytes = Twogo.resources.getResource("splash");
            if (bytes != null && bytes.length > 0) {
                splash = Image.createImage(bytes, 0, bytes.length);
            }
        }
        splashStale = false;
        return splash;
    }

    public static void loadSheets() {
        byte[] bytes = Twogo.resources.getResource("ICO");
        if (bytes != null && bytes.length > 0) {
            iconSheet = Image.createImage(bytes, 0, bytes.length);
        }
        DisplayCanvas.iconSize = iconSheet.getHeight();
        ImageCache.loadIcons();

        // icon sheet can now go away
        iconSheet = null;

        bytes = Twogo.resources.getResource("EMO");
        if (bytes != null && bytes.length > 0) {
            emoSheet = Image.createImage(bytes, 0, bytes.length);
        }
        DisplayCanvas.emoticonSize = emoSheet.getHeight();
        ImageCache.loadEmoticons();

        emoSheet = null;
        System.gc();
    }

    public static void loadEmoticons() {
        for (int i = 0; i < emoticons.length; i++) {
            emoticons[i] = emoticonImage(i);
        }

        Image anims[] = new Image[] {
            emoticons[7], emoticons[8], emoticons[9], emoticons[7], emoticons[8],
            emoticons[9], emoticons[7], emoticons[8]
        };
        new AnimatedEmoticon(":'(", anims);

        anims = new Image[] {
            emoticons[19], emoticons[19], emoticons[20], emoticons[20], emoticons[21],
            emoticons[21], emoticons[21], emoticons[21]
        };
        new AnimatedEmoticon("(B)", anims);

        anims = new Image[] {
            emoticons[23], emoticons[23], emoticons[24], emoticons[24], emoticons[23],
            emoticons[23], emoticons[24], emoticons[24]
        };
        new AnimatedEmoticon("(X)", anims);

        smileys.put(":-)", emoticons[27]);
        smileys.put(":-(", emoticons[6]);
        smileys.put(":-P", emoticons[29]);
        smileys.put(":-D", emoticons[18]);
        smileys.put(";-)", emoticons[31]);
        smileys.put(":-e", emoticons[1]);
        smileys.put("}:>", emoticons[14]);
        smileys.put("8-)", emoticons[5]);
        smileys.put(":-|", emoticons[15]);
        smileys.put(":-O", emoticons[28]);
        smileys.put(":-S", emoticons[4]);
        smileys.put("(A)", emoticons[0]);
        smileys.put(":-$", emoticons[2]);
        smileys.put(":-Z", emoticons[26]);
        smileys.put("(C)", emoticons[3]);
        smileys.put("(F)", emoticons[16]);
        smileys.put("(G)", emoticons[17]);
        smileys.put("(H)", emoticons[19]);
        smileys.put("(W)", emoticons[30]);
        smileys.put("(M)", emoticons[25]);
        smileys.put("(!)", emoticons[32]);
        smileys.put("(i)", emoticons[33]);
        smileys.put("(*)", smallIcons[8]);
        smileys.put(":-}", emoticons[22]);
        smileys.put("^_^", emoticons[11]);
        smileys.put(":o(", emoticons[12]);
        smileys.put("+o(", emoticons[12]);
        smileys.put("8-|", emoticons[13]);
        smileys.put(":-/", emoticons[34]);
        smileys.put(":-\\", emoticons[34]);
        smileys.put("<o)", emoticons[10]);
    }

    public static Image emoticonImage(int i) {
        return ImageCache.cropImage(i, DisplayCanvas.emoticonSize, emoSheet, false);
    }

    public static Image iconImage(int i) {
        return ImageCache.cropImage(i, DisplayCanvas.iconSize, iconSheet, true);
    }

    public static Image cropImage(int frame, int size, Image sheet, boolean grey) {
        return Image.createImage(sheet, frame * size, 0, size, size, 0);
    }

    public static void loadIcons() {
        try {
            icons[13] = ImageCache.iconImage(13);
            icons[14] = ImageCache.iconImage(14);
            icons[15] = ImageCache.iconImage(15);
            icons[16] = ImageCache.iconImage(16);
            icons[17] = ImageCache.iconImage(17);

            icons[33] = ImageCache.iconImage(24);
            icons[0] = ImageCache.iconImage(0);
            icons[24] = toGrayscale(icons[0]);
            icons[25] = tint(icons[0], 4500);

            smallIcons[0] = ImageCache.iconImage(1);
            for (int i = 0; i <= 8; i++) {
                smallIcons[i] = tint(smallIcons[0], Constants.hueShifts[i]);
            }

            smallIcons[9] = ImageCache.iconImage(3);
            smallIcons[10] = icons[13];
            icons[1] = smallIcons[0];
            icons[29] = ImageCache.iconImage(2);

            icons[4] = ImageCache.iconImage(4);
            icons[5] = ImageCache.iconImage(5);
            icons[6] = icons[13];
            icons[7] = ImageCache.iconImage(7);

            icons[8] = ImageCache.iconImage(8);
            icons[9] = ImageCache.iconImage(9);
            icons[10] = ImageCache.iconImage(10);
            icons[11] = ImageCache.iconImage(11);
            icons[12] = ImageCache.iconImage(12);

            icons[18] = ImageCache.iconImage(18);
            icons[19] = ImageCache.iconImage(19);
            icons[20] = ImageCache.iconImage(20);
            icons[21] = ImageCache.iconImage(21);
            icons[22] = ImageCache.iconImage(22);
            icons[23] = ImageCache.iconImage(23);
            icons[34] = ImageCache.iconImage(25);
            icons[35] = ImageCache.iconImage(26);

            icons[2] = ImageCache.iconImage(27);
            icons[27] = tint(icons[2], Theme.tintLevels[2]);
            icons[28] = tint(icons[2], Theme.tintLevels[3]);
            icons[36] = ImageCache.iconImage(28);

            icons[31] = toGrayscale(icons[2]);
            icons[30] = toGrayscale(smallIcons[0]);
            icons[32] = toGrayscale(icons[7]);

            if (icons[34] != null)
                smileys.put("(\u0001)", icons[34]);
            smileys.put("(*)", smallIcons[8]);
            smileys.put("(E)", icons[10]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Image toGrayscale(Image src) {
        int[] pixData = new int[src.getHeight() * src.getWidth()];
        src.getRGB(pixData, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        for (int i = 0; i < pixData.length; i++) {
            int a = (pixData[i] & 0xff000000) >> 24;
            int r = (pixData[i] & 0x00ff0000) >> 16;
            int g = (pixData[i] & 0x0000ff00) >> 8;
            int b = (pixData[i] & 0x000000ff);
            int grey = r * 299 / 1000 + g * 587 / 1000 + b * 114 / 1000;
            pixData[i] = (a << 24) + (grey << 16) + (grey << 8) + grey;
        }
        return Image.createRGBImage(pixData, src.getWidth(), src.getHeight(), true);
    }

    public static Image tint(Image src, int rgb) {
        if (src == null)
            return null;
        int[] pixData = new int[src.getHeight() * src.getWidth()];

        if (rgb < 0) {
            return toGrayscale(src);
        }
        src.getRGB(pixData, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        for (int i = 0; i < pixData.length; i++) {
            int a = (pixData[i] & 0xff000000) >> 24;
            TextUtil.toComponents(pixData[i], false, scratch);
            TextUtil.fromComponents(rgb, scratch[1], scratch[2], scratch);
            pixData[i] = (a << 24) + (scratch[0] << 16) + (scratch[1] << 8) + scratch[2];
        }
        return Image.createRGBImage(pixData, src.getWidth(), src.getHeight(), true);
    }

    public static Image getSmiley(String text) {
        AnimatedEmoticon anim = AnimatedEmoticon.findByText(text);
        if (anim != null) {
            return anim.getImage();
        } else if (smileys.containsKey(text)) {
            return (Image) smileys.get(text);
        }
        return null;
    }
}

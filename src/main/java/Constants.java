import javax.microedition.lcdui.Command;

/**
 * Shared commands, status objects and lookup tables. Commands and status Characters are compared
 * by reference, so every user must take them from here.
 */
public final class Constants {

    public static final Command CMD_OK = new Command("OK", Command.OK, 1);
    public static final Command CMD_SEND = new Command("Kintun", Command.OK, 1);
    public static final Command CMD_CANCEL = new Command("Teujanten", Command.CANCEL, 2);
    public static final Command CMD_CLIPBOARD = new Command("Clipboard", Command.SCREEN, 3);
    public static final Command CMD_BOLD = new Command("Kandel", Command.SCREEN, 4);
    public static final Command CMD_ITALIC = new Command("Miring", Command.SCREEN, 5);
    public static final Command CMD_UNDERLINE = new Command("Garis Handap", Command.SCREEN, 6);
    public static final Command CMD_STRIKE = new Command("Coret", Command.SCREEN, 7);

    /** Presence of a contact: offline ('U'), available ('A'), busy ('B'); requests are 'R'. */
    public static final Character STATUS_DEFAULT = new Character('U');
    public static final Character STATUS_AVAILABLE = new Character('A');
    public static final Character STATUS_BUSY = new Character('B');
    public static final Character requestStatus = new Character('R');

    /** Text colours; [0] normal text, [9] dim hints. textColors names the first ones. */
    public static final int[] colors = {
        0x000000, 0x0033CC, 0xCC0000, 0x008800, 0x880088, 0xCC6600, 0x008888, 0x884400, 0xCC0077, 0x888888
    };
    public static final String[] textColors = {"Hideung", "Biru", "Beureum", "Hejo", "Bungur", "Oranyeu"};
    public static final String[] textSizes = {"Leutik", "Sedeung", "Geude"};
    public static final String[] dots = {".", "..", "..."};

    /** Hue of each star colour (smallIcons 0..8); negative means grey. */
    public static final int[] hueShifts = {-1, 50, 30, 0, 330, 280, 220, 120, 40};
    public static final String[] starNames = {
        "Bintang Abu", "Bintang Koneng", "Bintang Oranyeu", "Bintang Beureum", "Bintang Pink",
        "Bintang Bungur", "Bintang Biru", "Bintang Hejo", "Bintang Emas", "Bintang Perak", "Bintang Inten"
    };
    /** Index 0 means unset. */
    public static final String[] relationNames = {"", "Jomblo", "Bobogohan", "Tunangan", "Kawin", "Rumit"};
    public static final String[] seekingNames = {"", "Babaturan", "Kabogoh", "Batur Ngobrol", "Teu Neangan"};

    /** Key domains by contact kind; kind 0 is a native user, whose keys end in domainSuffix. */
    public static final String domainSuffix = "@ngobrol";
    public static final String[] kindMarkers = {domainSuffix, "@yahoo", "@gmail", "@msn", "@icq"};
    /** Id field label of AddBuddyForm per mode. */
    public static final String[] labels = {"NamiPengguna", "Email"};

    /** Home screen rows (SelectImageItem): text, icon, and the icon shown while not focused (-1 grey). */
    public static final String[] itemLabels = {
        "Daftar Babaturan", "Obrolan Hirup", "Rohangan", "Profil Abdi", "Tambih Babaturan",
        "Tina Buku Telepon", "Get GoCredits", "Chatmix", "Bintang Chatmix", "Pengaturan", "Kaluar"
    };
    public static final int[] iconIndices = {0, 10, 2, 1, 12, 4, 6, 7, 29, 36, 23};
    public static final int[] selectedIcons = {24, -1, 31, 30, -1, -1, -1, 32, -1, -1, -1};
    /** The shortcut overlay: keys 1..5 open these home rows. */
    public static final String[] shortcutNames = {
        itemLabels[0], itemLabels[1], itemLabels[2], itemLabels[3], itemLabels[9]
    };
    /** The key chosen in the shortcut setting. */
    public static int shortcutIndex = 0;
    /** Title-bar icon mode of the own presence (TextUtil.iconIndex). */
    public static int defaultMode = 0;
}

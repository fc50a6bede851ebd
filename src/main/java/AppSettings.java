import javax.microedition.lcdui.Image;

/**
 * The user's account, profile and preferences. The preferences and the login are stored under
 * one key of Twogo.settings; the profile fields come from the server at login.
 */
public final class AppSettings {

    private static final String KEY = "#cfg";

    public static String userName = "";
    public static String password = "";
    /** 'S' socket, 'P' HTTP polling. */
    public static char loginType = 'S';

    public static Long userId = new Long(0);
    public static String nickname = "";
    public static String statusText = "";
    public static String gender = "";
    public static String age = "";
    public static String place = "";
    public static String roomName = "";
    /** Indexes into Constants.relationNames / seekingNames; 0 is unset. */
    public static int relation, seeking;
    /** Own presence char ('A', 'B', 'X'). */
    public static char mood = 'A';
    public static int goCredits;
    /** 0..10, Constants.starNames. */
    public static int starIndex;
    /** Percent of the way to the next star. */
    public static int starProgress;
    private static Image avatar;

    /** Constants.colors index of the user's text. */
    public static int textColorIndex;
    private static int textSize = 1;
    /** Constants.colors index of notices in chats. */
    public static int noticeColor = 9;
    public static boolean showMsgTimes = true;
    /** Type in the inline T9 bar instead of a full-screen box. */
    public static boolean inlineEdit = false;
    public static boolean showFriendsOnline, showProfilePics = true, showFriendsOnStart;
    public static boolean showStatus = true;
    public static int iconMode;
    /** An event icon is in the title bar until the next key press. */
    public static boolean pendingMode;
    /** smallIcons index shown for the own profile row. */
    public static int smallIconStyle;
    public static boolean connectedOnly;
    public static boolean reportingEnabled = true;
    /** Alert kinds 0..7 on/off; [8] is the sound (off shows the mute icon). */
    public static boolean[] toggles = {true, true, true, true, true, true, true, true, true};

    public static Long getUserId() {
        return userId;
    }

    public static Image getAvatar() {
        return avatar;
    }

    public static void setAvatar(Image image) {
        avatar = image;
    }

    public static int getStarProgress() {
        return starProgress;
    }

    public static int getTextSize() {
        return textSize;
    }

    public static void setTextSize(int size) {
        if (size >= 0 && size < Constants.textSizes.length) {
            textSize = size;
            Theme.applySize(size);
        }
    }

    /** Put before the text of a group message. */
    public static String prefix() {
        return "";
    }

    public static int getScale() {
        return 1;
    }

    public static boolean isLocked() {
        return false;
    }

    public static boolean isSplashBlocked() {
        return false;
    }

    public static void save() {
        StringBuffer b = new StringBuffer();
        b.append(userName).append('\u0001').append(password).append('\u0001').append(loginType)
                .append('\u0001').append(roomName).append('\u0001').append(textColorIndex)
                .append('\u0001').append(textSize).append('\u0001').append(Constants.shortcutIndex)
                .append('\u0001');
        boolean[] flags = {showMsgTimes, inlineEdit, showFriendsOnline, showProfilePics, showFriendsOnStart};
        for (int i = 0; i < flags.length; i++) {
            b.append(flags[i] ? '1' : '0');
        }
        for (int i = 0; i < toggles.length; i++) {
            b.append(toggles[i] ? '1' : '0');
        }
        Twogo.settings.put(KEY, b.toString());
    }

    public static void load() {
        String s = Twogo.settings.get(KEY);
        if (s == null) {
            return;
        }
        String[] f = TextUtil.split(s, '\u0001');
        try {
            userName = f[0];
            password = f[1];
            loginType = f[2].charAt(0);
            roomName = f[3];
            textColorIndex = Integer.parseInt(f[4]);
            setTextSize(Integer.parseInt(f[5]));
            Constants.shortcutIndex = Integer.parseInt(f[6]);
            String bits = f[7];
            showMsgTimes = bits.charAt(0) == '1';
            inlineEdit = bits.charAt(1) == '1';
            showFriendsOnline = bits.charAt(2) == '1';
            showProfilePics = bits.charAt(3) == '1';
            showFriendsOnStart = bits.charAt(4) == '1';
            for (int i = 0; i < toggles.length; i++) {
                toggles[i] = bits.charAt(5 + i) == '1';
            }
        } catch (Exception e) {
            // A record from another version keeps the defaults for what it lacks.
        }
    }
}

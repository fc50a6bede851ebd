import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet, and the registry of the objects every screen shares. startApp builds them in the
 * order their constructors need.
 */
public class Twogo extends MIDlet {

    /** Chat history kept per contact; the oldest line goes first. */
    public static final int historyLimit = 50;

    public static Twogo midlet;
    public static Display display;
    public static DisplayCanvas displayCanvas;
    /** The current server link; set by ChatTask when a link starts. */
    public static ChatTask connection;
    public static Store settings;
    public static Resources resources;

    /** ChatEntry by lower-cased key. */
    public static Hashtable contacts;
    /** ContactGroup, GroupChat, Room (rooms), Room online, Buddy with unread marks, Buddy with alert marks. */
    public static Vector groups, groupChats, rooms, onlineRooms, unreadBuddies, alertBuddies;

    public static DialogScreen dialog;
    public static InfoScreen infoScreen;
    public static HomeScreen mainScreen;
    public static ContactListScreen contactList;
    public static ChatListScreen chatListScreen;
    public static UserActionList userActions;
    public static ProfileScreen profileScreen;
    public static SendMessageForm textInput;
    public static GetCreditsScreen creditsScreen;
    public static SettingsMenu settingsMenu;
    public static StylezPage stylezHandler;
    public static RoomListScreen roomList;
    public static ChatListForm chatListForm;
    public static LoginForm loginForm;
    public static LoadingScreen reconnector;
    public static StarRankForm starRanks;
    public static RenameForm renameForm;
    public static MoveForm moveForm;
    public static NewGroupForm newGroupScreen;
    public static FriendsScreen friendsScreen;
    public static PhoneBookScreen phoneBook;
    public static ClipboardScreen clipboard;
    public static EmoticonScreen emoticonScreen;
    public static ShortcutPicker shortcutPicker;
    public static GiveCreditsForm credits;
    public static GatewaysScreen gatewaysScreen;

    /** The ScrollForm shown last; back targets read it. */
    public static BaseScreen lastScreen;
    /** Room path waiting to be opened once the room list shows. */
    public static String pendingRoom;

    public void startApp() {
        if (midlet != null) {
            // Resumed after pauseApp.
            DisplayCanvas.showCanvas();
            return;
        }
        midlet = this;
        settings = new Store("twogo");
        AppSettings.load();
        resources = new Resources();
        display = Display.getDisplay(this);
        displayCanvas = new DisplayCanvas(display);
        ImageCache.loadSheets();
        ShortcutScreen.initGradients();

        contacts = new Hashtable();
        groups = new Vector();
        groupChats = new Vector();
        rooms = new Vector();
        onlineRooms = new Vector();
        unreadBuddies = new Vector();
        alertBuddies = new Vector();
        ChatEntry.init();
        PendingGet.init();
        ContactGroup.loadGroups();

        dialog = new DialogScreen();
        infoScreen = new InfoScreen();
        mainScreen = new HomeScreen();
        contactList = new ContactListScreen();
        chatListScreen = new ChatListScreen();
        creditsScreen = new GetCreditsScreen();
        settingsMenu = new SettingsMenu();
        stylezHandler = new StylezPage();
        roomList = new RoomListScreen();
        userActions = new UserActionList();
        profileScreen = new ProfileScreen();
        textInput = new SendMessageForm();
        chatListForm = new ChatListForm();
        starRanks = new StarRankForm();
        renameForm = new RenameForm();
        moveForm = new MoveForm();
        newGroupScreen = new NewGroupForm();
        friendsScreen = new FriendsScreen();
        phoneBook = new PhoneBookScreen();
        clipboard = new ClipboardScreen();
        emoticonScreen = new EmoticonScreen();
        shortcutPicker = new ShortcutPicker();
        credits = new GiveCreditsForm();
        gatewaysScreen = new GatewaysScreen();
        loginForm = new LoginForm();
        reconnector = new LoadingScreen();

        // With stored credentials the splash connects; otherwise it hands over to the login form.
        boolean stored = AppSettings.userName.length() > 0 && AppSettings.password.length() > 0;
        if (!stored) {
            loginForm.show(true);
        }
        // The splash's link (FIRE, key 5 or a tap) is the twogo.promo setting; without it, no link.
        reconnector.show(stored ? null : loginForm, stored, ChatTask.setting("twogo.promo", null), false);
        reconnector.markTimedOut();
    }

    public void pauseApp() {
    }

    /**
     * Saves closed groups, the history of open chats and the settings, then closes the link.
     */
    public void destroyApp(boolean unconditional) {
        if (contacts != null) {
            ContactGroup.saveGroups();
            for (int i = 0; i < contacts.size(); i++) {
                UserChat chat = ChatEntry.getUserChatAt(i);
                if (chat != null && chat.isChatOpen()) {
                    chat.saveHistory();
                }
            }
            AppSettings.save();
        }
        if (connection != null) {
            connection.close();
        }
    }

    public void closeApp() {
        destroyApp(true);
        notifyDestroyed();
    }

    public static void showMainScreen() {
        if (AppSettings.showFriendsOnStart && lastScreen == null) {
            DisplayCanvas.setCurrentScreen(contactList);
        } else {
            DisplayCanvas.setCurrentScreen(mainScreen);
        }
    }

    /**
     * A visible event: plays the sound of the given kind and vibrates, when alerts of that kind
     * are on (AppSettings.toggles) and the sound is not muted (toggles[8]).
     */
    public static void alert(int kind, int times) {
        if (!AppSettings.toggles[kind]) {
            return;
        }
        if (AppSettings.toggles[8]) {
            MidiPlayer.play(kind);
        }
        display.vibrate(200 * times);
    }

    /** A quiet event: flashes the backlight when alerts of that kind are on. */
    public static void flash(int kind, int times) {
        if (AppSettings.toggles[kind]) {
            display.flashBacklight(300 * times);
        }
    }

    /**
     * The home screen recounts its rows from the shared lists, so the row only says what changed.
     */
    public static void updateCounters(int row) {
        if (mainScreen != null) {
            mainScreen.rebuild();
        }
    }

    /**
     * Shows an event icon in the title bar until the next key press; -1 restores the presence icon.
     */
    public static void setStatusIcon(int mode) {
        AppSettings.pendingMode = mode >= 0;
        AppSettings.iconMode = mode >= 0 ? mode : Constants.defaultMode;
        displayCanvas.refresh();
    }

    public static boolean canSendSms() {
        try {
            Class.forName("javax.wireless.messaging.MessageConnection");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}

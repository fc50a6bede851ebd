/**
 * Own presence: available, busy or hidden. The choice is sent with ST and shown in the title bar.
 */
public class OnlineStatusMenu extends ShortcutScreen implements ActionListener {
    // Presence chars in the order of the title-bar modes of TextUtil.iconIndex.
    private static final String moods = "ABX";

    public OnlineStatusMenu() {
        super("Gentos Kahadiran");
        for (int i = 0; i < moods.length(); i++) {
            char c = moods.charAt(i);
            Item item = new MarkedListItem(TextUtil.statusText(c), ImageCache.icons[TextUtil.statusIcon(c)], this);
            item.label = "Gentos";
            addItem(item);
        }
    }

    public void openFor(BaseScreen returnTo) {
        setSelected(0);
        backScreen = returnTo;
        DisplayCanvas.setCurrentScreen(this);
    }

    public void onCommand(String command, String data) {
        for (int i = 0; i < moods.length(); i++) {
            if (TextUtil.statusText(moods.charAt(i)).equals(command)) {
                AppSettings.mood = moods.charAt(i);
                Constants.defaultMode = i;
            }
        }
        Twogo.setStatusIcon(-1);
        Twogo.connection.send("ST", String.valueOf(AppSettings.mood));
        // The own profile shows the presence in its "Ayeuna:" row.
        if (backScreen == Twogo.profileScreen) {
            Twogo.profileScreen.buildProfileMenu();
        }
        DisplayCanvas.setCurrentScreen(backScreen);
    }
}

/**
 * Fixed screen with an intro text and one row for each star name except the last two, each row
 * using the smallIcons entry at the same index. show makes the current screen the back target, and
 * commands are ignored.
 */
public class StarRankForm extends ShortcutScreen implements ActionListener {
    public StarRankForm() {
        super("Bintang Chatmix");
        Messages.addText("Tingkat Bitang Chatmix:", this);
        for (int i = 0; i < Constants.starNames.length - 2; i++) {
            addItem(new MarkedListItem(Constants.starNames[i], "", ImageCache.smallIcons[i], this));
        }
    }

    public void show() {
        backScreen = DisplayCanvas.getCurrentScreen();
        DisplayCanvas.setCurrentScreen(this);
    }

    public void onCommand(String command, String parameter) {
    }
}

/**
 * The numbered actions of the shortcut overlay: each opens the home row named in
 * Constants.shortcutNames.
 */
public final class ShortcutActions {

    public static void invoke(int index) {
        if (index < 0 || index >= Constants.shortcutNames.length) {
            return;
        }
        ShortcutScreen.shortcutsVisible = false;
        Twogo.mainScreen.handleCommand(Constants.shortcutNames[index]);
    }
}

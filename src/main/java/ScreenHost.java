/**
 * Receives the menu commands of a screen or of the item that delegates to it.
 */
public interface ScreenHost {
    public void handleCommand(String command);
}

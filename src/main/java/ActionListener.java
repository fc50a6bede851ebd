/**
 * Hears a fired button or list row: its tag and its label.
 */
public interface ActionListener {
    public void onCommand(String command, String data);
}

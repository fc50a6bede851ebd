/**
 * Gets the text an editor accepted, or hears that it was cancelled.
 */
public interface StatusListener {
    public void acceptText(String text);

    public void finish();
}

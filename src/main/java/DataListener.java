/**
 * Receives raw byte buffers, plus a notice when the source closes.
 */
public interface DataListener {
    public abstract void receiveBytes(byte[] buffer);

    public void onClosed();
}

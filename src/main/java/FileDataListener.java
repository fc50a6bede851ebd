/**
 * Callbacks that receive either file bytes with a host and file name, or text data.
 */
public interface FileDataListener {

	public abstract void onFileData(String host, String fileName, byte[] data);

	public abstract void onDataText(String host, String data);
}

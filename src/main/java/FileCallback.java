import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * File picker over JSR-75: the roots first, then folders. A chosen file is read whole and handed
 * to the listener's onFileData after the picker has returned to its screen. File access runs on
 * its own thread, because the phone may stop it to ask the user for permission.
 */
public class FileCallback extends ShortcutScreen implements ActionListener, Runnable {
    private static FileCallback instance;
    private FileDataListener listener;
    // The folder listed, as a file URL ending in '/'; null lists the roots.
    private String path;
    private String chosen;

    public static void start(FileDataListener listener, BaseScreen returnScreen) {
        if (instance == null) {
            instance = new FileCallback();
        }
        instance.listener = listener;
        instance.backScreen = returnScreen;
        instance.path = null;
        instance.chosen = null;
        new Thread(instance).start();
    }

    private FileCallback() {
        super("Pilih File");
    }

    public void run() {
        BaseScreen.setBusy(true);
        try {
            if (chosen != null) {
                FileConnection fc = (FileConnection) Connector.open(path + chosen, Connector.READ);
                byte[] data = new byte[(int) fc.fileSize()];
                InputStream in = fc.openInputStream();
                int n = 0;
                while (n < data.length) {
                    int r = in.read(data, n, data.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                in.close();
                fc.close();
                BaseScreen.setBusy(false);
                DisplayCanvas.setCurrentScreen(backScreen);
                listener.onFileData(path, chosen, data);
                return;
            }
            clear();
            if (path == null) {
                addEntries(FileSystemRegistry.listRoots());
            } else {
                addItem(new MarkedListItem("..", ImageCache.icons[9], this));
                FileConnection fc = (FileConnection) Connector.open(path, Connector.READ);
                addEntries(fc.list());
                fc.close();
            }
            setSelected(0);
            DisplayCanvas.setCurrentScreen(this);
        } catch (Exception e) {
            Twogo.infoScreen.showScreen("Error", "File teu tiasa dibuka.", backScreen);
        }
        BaseScreen.setBusy(false);
    }

    /**
     * Names ending in '/' are folders.
     */
    private void addEntries(Enumeration e) {
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            addItem(new MarkedListItem(name, ImageCache.icons[name.endsWith("/") ? 8 : 21], this));
        }
    }

    /**
     * ".." goes up one folder, and from a root back to the roots.
     */
    public void onCommand(String name, String data) {
        chosen = null;
        if (name.equals("..")) {
            int cut = path.lastIndexOf('/', path.length() - 2) + 1;
            path = cut > "file:///".length() ? path.substring(0, cut) : null;
        } else if (name.endsWith("/")) {
            path = (path == null ? "file:///" : path) + name;
        } else {
            chosen = name;
        }
        new Thread(this).start();
    }
}

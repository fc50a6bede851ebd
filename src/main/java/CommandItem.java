import javax.microedition.lcdui.Image;

/**
 * A server menu entry that, when fired, sends its data to the server as one line.
 */
public class CommandItem extends TextItem {
    private String data;

    public CommandItem(String text, Image icon, String data, ActionListener listener) {
        super(text, -1, icon);
        this.data = data;
        addCommand(text);
    }

    public void handleCommand(String command) {
        Twogo.connection.sendLine(data);
    }
}

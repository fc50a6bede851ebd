/**
 * A room or group chat screen; its commands go to the room.
 */
public class ChatScreen extends ListScreen {
    private ScreenHost owner;

    public ChatScreen(ScreenHost owner, String title) {
        super(title);
        this.owner = owner;
    }

    public void sendCommand(String command) {
        owner.handleCommand(command);
    }
}

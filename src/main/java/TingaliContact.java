/**
 * A friend request from a native user (kind 0). Its profile can be viewed before the request is
 * answered; ProfileScreen then shows it with showRequest.
 */
public class TingaliContact extends FriendRequest {

    public TingaliContact(String key, String title) {
        super(key, title);
    }

    public void addButtons() {
        super.addButtons();
        view.addCommand("Tingali Profil");
    }

    public void handleCommand(String command) {
        if (command == "Tingali Profil") {
            Twogo.profileScreen.openTarget(this, DisplayCanvas.getCurrentScreen());
            Twogo.connection.send("PG", key);
        } else {
            super.handleCommand(command);
        }
    }
}

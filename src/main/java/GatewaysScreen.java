/**
 * The server menu under the path "gateways", listed and navigated like the rooms.
 */
public class GatewaysScreen extends ChatMenu {

    public GatewaysScreen() {
        super("Gateways", "gateways", "gateways", Twogo.settingsMenu);
        collecting = true;
    }
}

/*
 * Screen listing eight settings entries that share one icon and the label "Gentos". Selecting an
 * entry calls onCommand with its title, which opens the matching form or screen.
 */
import javax.microedition.lcdui.Image;

/**
 * Settings entries, dispatched by their title in onCommand.
 */
public class SettingsMenu extends ShortcutScreen implements ActionListener
{
    /**
     * The forms are created once, when this class is initialised, and are reused on every visit.
     */
    public static PrivacySettingsForm privacyForm = new PrivacySettingsForm();
    public static PasswordForm passwordForm = new PasswordForm();
    public static SettingsScreen alertForm = new SettingsScreen();
    public static OnlineStatusMenu presenceForm = new OnlineStatusMenu();
    public static ChatSettingsScreen chatForm = new ChatSettingsScreen();

    public SettingsMenu()
    {
        super("Pengaturan");

        Image image = ImageCache.icons[36];
        // Titles here must match the strings compared in onCommand exactly. An entry with no
        // matching branch does nothing when selected.
        Item item = new MarkedListItem("Gentos Kahadiran", image, this);
        item.label = "Gentos";
        addItem(item);

        item = new MarkedListItem("Gentos Gaya", image, this);
        item.label = "Gentos";
        addItem(item);

        item = new MarkedListItem("Pengaturan Umum", image, this);
        item.label = "Gentos";
        addItem(item);

        item = new MarkedListItem("Pengaturan Obrolan", image, this);
        item.label = "Gentos";
        addItem(item);

        item = new MarkedListItem("Gateways", image, this);
        item.label = "Gentos";
        addItem(item);

        item = new MarkedListItem("Alert Settings", image, this);
        item.label = "Gentos";
        addItem(item);

        item = new MarkedListItem("2go Pintas", image, this);
        item.label = "Gentos";
        addItem(item);

        item = new MarkedListItem("Gentos Sandi", image, this);
        item.label = "Gentos";
        addItem(item);
    }

    public void show()
    {
        DisplayCanvas.setCurrentScreen(this);
    }

    public void showNotify()
    {
        // Set on each showing rather than once, so any other value assigned to backScreen in the
        // meantime is replaced by Twogo.mainScreen.
        backScreen = Twogo.mainScreen;
    }

    public void onCommand(String itemTitle, String tag)
    {
        // Some entries call an entry method on one of the static forms above, while others make a
        // Twogo screen current directly.
        if (itemTitle.equals("Gentos Kahadiran")) {
            presenceForm.openFor(this);
        } else if (itemTitle.equals("Gentos Gaya")) {
            DisplayCanvas.setCurrentScreen(Twogo.stylezHandler);
        } else if (itemTitle.equals("Pengaturan Umum")) {
            privacyForm.show();
        } else if (itemTitle.equals("Gentos Sandi")) {
            passwordForm.reset();
        } else if (itemTitle.equals("Alert Settings")) {
            alertForm.refreshValues();
        } else if (itemTitle.equals("Pengaturan Obrolan")) {
            chatForm.loadValues();
        } else if (itemTitle.equals("Gateways")) {
            DisplayCanvas.setCurrentScreen(Twogo.gatewaysScreen);
        } else if (itemTitle.equals("2go Pintas")) {
            // The shortcut picker is opened with this menu as its listener, then moved to the
            // stored shortcut index.
            Twogo.shortcutPicker.showPrompt("2go Pintas", "Tombol Pintas 2go:", this);
            Twogo.shortcutPicker.setIndex(Constants.shortcutIndex);
        }
    }
}

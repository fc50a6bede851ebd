/**
 * Text paragraphs on screens.
 */
public class Messages {

    /** Appends a wrapped paragraph to the screen. */
    public static void addText(String text, BaseScreen screen) {
        screen.addItem(new TextBlockItem(text, Theme.textColor));
    }
}

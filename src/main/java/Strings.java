/**
 * Fixed texts shared by the chat screens.
 */
public final class Strings {
    /** Starts every chat line, before the time. */
    public static final String tagPrefix = "";
}

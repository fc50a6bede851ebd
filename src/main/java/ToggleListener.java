/**
 * Told when a picker takes a new value, so the settings can be saved.
 */
public interface ToggleListener {
    public void saveSettings(String value);
}

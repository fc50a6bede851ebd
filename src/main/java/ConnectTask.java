import java.util.TimerTask;

public class ConnectTask extends TimerTask {
    public void run() {
        try {
            // If not ready, it tries again in 2000 ms and keeps the splash.
            if (!Twogo.reconnector.isReady()) {
                Twogo.reconnector.retryLater(2000L);
                return;
            }
            // A pending screen is shown instead of connecting; either way the splash is then
            // dropped.
            if (Twogo.reconnector.getPendingScreen() == null) {
                Twogo.connection.connect();
            } else {
                DisplayCanvas.setCurrentScreen(Twogo.reconnector.getPendingScreen());
            }
            ImageCache.setSplash(null);
        } catch (Exception e) {
        }
    }
}

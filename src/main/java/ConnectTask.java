/*
 * Timer task that waits for the reconnector: until it times out, it schedules a hide in 2000 ms
 * and returns. After that, it logs in or shows the target screen and drops the splash. Any
 * exception is ignored.
 */
import java.util.TimerTask;

public class ConnectTask extends TimerTask {
    public void run() {
        try {
            if (!Twogo.reconnector.isTimedOut()) {
                Twogo.reconnector.scheduleHide(2000L);
                return;
            }
            if (Twogo.reconnector.getTargetScreen() == null) {
                ChatTask.login();
            } else {
                DisplayCanvas.setCurrentScreen(Twogo.reconnector.getTargetScreen());
            }
            ImageCache.setSplash(null);
        } catch (Exception e) {
        }
    }
}

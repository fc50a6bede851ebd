/*
 * Timer task that acts only while the splash screen is shown. It asks the target to reconnect when
 * its state is 0, or when the splash message still equals the one given at creation.
 */
import java.util.TimerTask;

public final class MessageCheckTask extends TimerTask {

	private String expectedMessage;
	private ChatTask target;

	public MessageCheckTask(String message, ChatConnection task) {
		expectedMessage = message;
		target = task;
	}

	public void run() {
		if (SplashScreen.instance.isShown() == false)
			return;
		if (!(target instanceof ChatConnection))
			return;

		if (target.getState() == 0) target.reconnect();		
		else if (SplashScreen.getMessage().equals(expectedMessage))	{
			target.reconnect();
		}

	}

}

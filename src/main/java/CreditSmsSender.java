/*
 * Sends a credit request by SMS and reports the outcome on Twogo.infoScreen, with
 * Twogo.contactList as the screen to return to. The message connection is opened on first use and
 * kept in a static field. On any failure the screen instead lists manual SMS instructions built
 * from the pending items of kind 'o'.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class CreditSmsSender {
    private static MessageConnection messageConnection;
    
    public static void sendCreditSms(String serviceNumber, String amount, String message) {
        try {
            // Opened once, so later calls reuse it whatever serviceNumber they pass.
            if (messageConnection == null) {
                messageConnection = 
                        (MessageConnection) 
                            Connector.open("sms://" + serviceNumber);
            }
            TextMessage textMessage = 
                    (TextMessage) 
                        messageConnection.newMessage(
                            MessageConnection.TEXT_MESSAGE);
            textMessage.setPayloadText(message);
            messageConnection.send(textMessage);
            Twogo.infoScreen.showScreen(
                    "Get GoCredits", 
                    "Pamenta Njeun tos di kintun Kanggo " 
                        + amount 
                        + " to be added to your account.",
                    Twogo.contactList);
            String[] details = {
                    "",
                    "You can see the amount of GoCredits in your account by " +
                    "viewing My Chatwave Profile on the main menu.",
                    "",
                    "If you have any problems, please visit wap.chatwave" +
                    ".example and select problem report."
            };
            // Each string is added as its own line under the confirmation, with empty strings
            // giving blank lines.
            for (int i = 0; i < details.length; i++) Messages.addText(details[i], Twogo.infoScreen);
        }
        catch (Throwable t) {
            // Throwable is caught, so an error from any step in the try, including the info screen
            // calls after the send, leads here.
            Twogo.infoScreen.showScreen(
                    "Get GoCredits", 
                    "SMS sending failed. Please try send the SMS manually.", 
                    Twogo.contactList);
            Messages.addText("", Twogo.infoScreen);
            Messages.addText("SMS the words *Chatwave* *credits* to:", Twogo.infoScreen);
            // Each pending item of kind 'o' adds one line holding its key, item name and user
            // name.
            for (int i=0; i < PendingGet.pendingItems.size(); i++) {
                PendingGet pendingGet = (PendingGet)PendingGet.pendingItems.elementAt(i);
                if (pendingGet.getKind() == 'o') {
                    Messages.addText("_" + pendingGet.getKey() + "_ for" + pendingGet.getItemName() + " GoCredits (" + pendingGet.getUserName() + ")", Twogo.infoScreen);
                }
            }
        }
    }
}

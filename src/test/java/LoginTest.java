import static org.junit.Assert.*;

import org.junit.Test;

public class LoginTest {
    @Test
    public void socketLoginShowsTheRosterWithPresence() throws Exception {
        Harness.Peer euis = new Harness.Peer("euis", "euis123");
        Harness.login("ujang", "ujang123", false);
        Buddy b = (Buddy) ChatEntry.getEntryByName("euis@ngobrol");
        assertNotNull(b);
        Harness.waitFor("euis online", () -> b.statusChar == Constants.STATUS_AVAILABLE);
        euis.close();
    }
}

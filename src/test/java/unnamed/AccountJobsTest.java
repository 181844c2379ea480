package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class AccountJobsTest {
  @BeforeClass
  public static void stub() throws Exception {
    MicroEmu.startStub("--account", "79001234567:secret:RUB=1000.00,USD=20");
  }

  @Test
  public void loginShowsBalance() throws Exception {
    MicroEmu.login("79001234567", "secret");
    String text = ((ListItem2) AppController.mainScreen.getItem(0)).getText();
    System.out.println("BALANCE: " + text);
  }
}

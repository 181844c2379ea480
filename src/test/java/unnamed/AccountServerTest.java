/*
 * Checks start-up loading, the update offer and the client's handling of a stub that is stopped,
 * silent or sending chunked replies. Its own stub has account A and announces version 2.0. Several
 * tests stop or replace the stub, so stopStub ends the process and waits for it; AccountJobsTest
 * also uses stopStub. The screens and waits come from AccountJobsTest's helpers.
 */
package unnamed;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start-up loaders, the update offer and the server's failures (the stub stopped or silent) and its chunked replies. */
public class AccountServerTest {
  @BeforeClass
  public static void stub() throws Exception {
    // "--last-ver" makes the stub announce version 2.0, which the update-offer test expects to see
    // offered.
    MicroEmu.startStub("--account", AccountJobsTest.A + ":secret:RUB=1000.00", "--last-ver", "2.0");
  }

  /** The loaders advance the preloader's bar one step each, then the login screen shows; each loader shows its caption. */
  @Test
  public void startUpShowsEachLoaderThenTheLoginScreen() throws Exception {
    AccountJobsTest.freshStart();
    PreloaderScreen preloader = PreloaderScreen.getInstance();
    Object bar = AccountJobsTest.field(preloader, PreloaderScreen.class, "progressBar");
    IntPair[] bars = (IntPair[]) AccountJobsTest.field(bar, BarGraph.class, "bars");
    // After start-up all nine bars are full, since each bar's first value equals its second; the
    // three loaders are then run again directly so each caption can be read.
    assertEquals(9, bars.length);
    for (int i = 0; i < bars.length; i++) assertEquals(bars[i].first, bars[i].second);
    assertNotNull(ServerRequest.errorMessage(150));
    LoadTask[] loaders = { AccountSession.getInstance(), ProviderList.getInstance(), BankProvider.createLoader() };
    String[] captions = { "Загрузка учетной записи", "Загрузка провайдеров", "Загрузка банков" };
    for (int i = 0; i < loaders.length; i++) {
      loaders[i].load(preloader);
      assertEquals(captions[i], AccountJobsTest.field(preloader, PreloaderScreen.class, "caption"));
    }
  }

  @Test
  public void newerVersionIsOfferedOnceAndNoGoesToTheMainScreen() throws Exception {
    // The stub is started again because other tests in this class stop it, and JUnit sets no test
    // order.
    stub();
    login(AccountJobsTest.freshStart());
    AppDisplay offer = AccountJobsTest.awaitId(1003);
    assertEquals("Доступна новая версия 2.0. Загрузить?", offer.getItem(0).getText());
    AccountJobsTest.fire(offer, AppController.noCommand);
    AccountJobsTest.awaitScreen(false);
    // After No, updateAvailable is false; the balance reload followed by an idle must leave the
    // main screen up, so the offer is not made a second time.
    assertFalse(AppSettings.getInstance().updateAvailable);
    AppController.mainScreen.getItem(0).setText("");
    AccountJobsTest.fire(AppController.mainScreen, AppController.balanceCommand);
    AccountJobsTest.await("the balance", new java.util.concurrent.Callable<Boolean>() {
      public Boolean call() { return AppController.mainScreen.getItem(0).getText().length() > 0; }
    });
    MicroEmu.idle();
    assertSame("not asked again", AppController.mainScreen, MicroEmu.current());
  }

  @Test
  public void replyWithoutContentLengthIsRead() throws Exception {
    stopStub();
    // With "--chunked" the stub answers without a Content-Length, and the balance must still be
    // read in full.
    MicroEmu.startStub("--account", AccountJobsTest.A + ":secret:RUB=1000.00", "--chunked", "0");
    try {
      login(AccountJobsTest.freshStart());
      AccountJobsTest.awaitScreen(false);
      assertEquals("1000 RUB", AppController.mainScreen.getItem(0).getText());
    } finally {
      stopStub();
    }
  }

  static void stopStub() throws Exception {
    if (MicroEmu.stub != null) {
      // destroy is followed by waitFor, so the port is free before the next stub or socket binds
      // it.
      MicroEmu.stub.destroy();
      MicroEmu.stub.waitFor();
      MicroEmu.stub = null;
    }
  }

  static void login(AppDisplay login) {
    ((PhoneAmountField) login.getItem(1)).setValue(AccountJobsTest.A, true);
    ((MultiTapField) login.getItem(3)).setText("secret");
    AccountJobsTest.fire(login, AppController.loginCommand);
  }

  @Test
  public void stoppedServerShowsTheConnectionError() throws Exception {
    stopStub();
    login(AccountJobsTest.freshStart());
    String text = AccountJobsTest.awaitAlert();
    assertTrue(text, text.startsWith("Невозможно подключиться. Проверьте настройки сети"));
    // The alert ends with a line "Код: -" and digits, a negative code.
    assertTrue(text, text.matches("(?s).*\nКод: -\\d+"));
  }

  @Test
  public void slowRequestIsCancelledWithOk() throws Exception {
    stopStub();
    // The socket accepts on the stub's port but never answers, so the login request hangs; held
    // keeps the accepted connection for closing later.
    final ServerSocket silent = new ServerSocket(MicroEmu.PORT, 5, InetAddress.getByName("127.0.0.1"));
    final Socket[] held = new Socket[1];
    new Thread() {
      public void run() {
        try { held[0] = silent.accept(); } catch (Exception e) { }
      }
    }.start();
    try {
      AppDisplay login = AccountJobsTest.freshStart();
      login(login);
      final PreloaderScreen preloader = PreloaderScreen.getInstance();
      AccountJobsTest.await("the preloader", new java.util.concurrent.Callable<Boolean>() {
        public Boolean call() { return MicroEmu.current() == preloader && held[0] != null; }
      });
      Object sender = AccountJobsTest.field(preloader, PreloaderScreen.class, "source");
      // Running TimeoutTask lets OK cancel at once; once the sockets close, entering the sender's
      // monitor waits for the exchange to end, and its late end must not leave the login screen.
      new TimeoutTask().run(); // as the sender's timer does after 20 s
      AccountJobsTest.fire(preloader, AppController.okCommand);
      assertSame(login, MicroEmu.current());
      silent.close();
      held[0].close();
      synchronized (sender) { } // the exchange has ended
      MicroEmu.idle();
      assertSame(login, MicroEmu.current());
    } finally {
      silent.close();
    }
  }
}

/*
 * Drives the feedback form's message field through multi-tap key presses, and the card screen's
 * year chooser, against a stub seeded with one account and one card. Both tests start from the
 * main screen and reach their screens by pressing rows. They therefore depend on the row captions
 * and on the item positions used here.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Multi-tap letters (Latin and Cyrillic) and the year chooser "Укажите год". */
public class InputJobsTest {
  static final String PHONE = "79051234567";

  /**
   * Runs once for the class; the card seeded here is the one the year test later opens by its
   * masked number.
   */
  @BeforeClass
  public static void up() throws Exception {
    MicroEmu.startStub("--account", PHONE + ":secret:RUB=100.00", "--card", PHONE + ":4276000000007777:1226:100");
    MicroEmu.login(PHONE, "secret");
  }

  /**
   * Null when the current displayable is not an AppDisplay, so polling conditions can test it
   * without a cast failure.
   */
  static AppDisplay screen() { return MicroEmu.current() instanceof AppDisplay ? (AppDisplay) MicroEmu.current() : null; }

  static void awaitScreen(final String title) throws Exception {
    MicroEmu.await(title, new Callable<Boolean>() {
      public Boolean call() { return screen() != null && title.equals(screen().getTitle()); }
    });
  }

  /** Focuses the row that starts with text and presses fire. */
  static void press(String start) {
    // Scans rows in display order and takes the first whose text starts with the prefix; the test
    // fails when no row matches.
    for (int i = 0; i < screen().items.size(); i++)
      if (((CanvasItem) screen().items.elementAt(i)).getText().startsWith(start)) {
        screen().setSelectedItem((CanvasItem) screen().items.elementAt(i));
        MicroEmu.key(-5);
        return;
      }
    fail("no row " + start + " on " + screen().getTitle());
  }

  /** Presses the digit key n times. */
  static void tap(char digit, int n) {
    for (int i = 0; i < n; i++) MicroEmu.key(digit);
  }

  @Test
  public void multiTapTypesLatinAndCyrillicLetters() throws Exception {
    AppDisplay.show(AppController.mainScreen);
    MicroEmu.idle();
    press("Обратная связь");
    awaitScreen("Обратная связь");
    // Item 7 of the feedback form is taken as the message field; the cast fails if the form's
    // layout changes.
    final MultiTapField message = (MultiTapField) screen().getItem(7);
    screen().setSelectedItem(message);
    tap('4', 2);
    assertEquals("H", message.getText());
    // The first letter is committed only after the field's pause, so the test polls charCommitted
    // instead of sleeping a fixed time.
    MicroEmu.await("the pause commits H", new Callable<Boolean>() {
      public Boolean call() { return message.charCommitted; }
    });
    tap('4', 6);
    assertEquals("Hi", message.getText());
    tap('3', 8);
    assertEquals("the other key commits i; past D..f and 3 comes Д", "HiД", message.getText());
    tap('2', 12);
    // Running the timeout task directly commits the pending letter at once, so the next taps on
    // the same key start a new letter: the two runs on key 2 end as а and A.
    new MultiTapTimeoutTask(message).run();
    tap('2', 16);
    assertEquals("HiДаA", message.getText());
  }

  @Test
  public void yearChooserListsFourYearsAndSetsTheStatementsYear() throws Exception {
    AppDisplay.show(AppController.mainScreen);
    MicroEmu.idle();
    press("Мои карты");
    awaitScreen("Мои карты");
    press("427600******7777");
    awaitScreen("427600******7777");
    AppDisplay card = screen();
    ChoiceField year = (ChoiceField) card.getItem(9);
    card.setSelectedItem(year);
    MicroEmu.key(-5);
    awaitScreen("Укажите год");
    // The chooser lists now − 3 to now, oldest first, with now preselected.
    int now = Calendar.getInstance().get(Calendar.YEAR);
    StringBuffer rows = new StringBuffer();
    for (int i = 0; i < screen().items.size(); i++) rows.append(screen().getItem(i).getText()).append('|');
    assertEquals((now - 3) + "|" + (now - 2) + "|" + (now - 1) + "|" + now + "|", rows.toString());
    assertEquals(String.valueOf(now), screen().getCurrentItem().getText());
    press(String.valueOf(now - 1));
    // Picking a year returns to the same card screen object and updates the chooser's text.
    assertSame(card, screen());
    assertEquals(String.valueOf(now - 1), year.getText());
    press("Показать выписку");
    MicroEmu.await("the statement", new Callable<Boolean>() {
      public Boolean call() { return screen() != null && screen().screenId == 522; }
    });
    // The statement title joins the current month's name with the chosen year.
    assertEquals(StreamUtil.monthNames[Calendar.getInstance().get(Calendar.MONTH)] + " " + (now - 1), screen().getTitle());
  }
}

/*
 * Holds one parsed payment and chooses its list icon.
 */
package app.qvc;

import app.request.Icons;

import javax.microedition.lcdui.Image;

public final class PaymentEntry {
  public int errorCode;
  public int statusCode;
  public String trmId;
  public String origAmount;
  public String authCode;
  public String comment;
  public String amount;
  public String date;
  public String card;
  public int direction;

  /**
   * Direction 0, which unsigned amounts also get, shows the incoming icon; otherwise categories 0
   * and 2 show success, 3 shows failed, and 1 or 4 show pending.
   */
  public final Image getIcon() {
    if (direction == 0) {
      return Icons.incomingIcon;
    } else {
      switch (getStatusCategory()) {
        case 0:
          return Icons.successIcon;
        case 2: return Icons.successIcon;
        case 3: return Icons.failedIcon;
        default: return Icons.pendingIcon;
      }
    }
  }

  /**
   * Status 9 is tested before the 0 to 49 range, so it gets 0 instead of 1; negative codes also
   * give 1, and 55 gives 2.
   */
  public final int getStatusCategory() {
    if (statusCode == 9) {
      return 0;
    } else if (statusCode >= 0 && statusCode < 50) {
      return 1;
    } else if (statusCode >= 50 && statusCode <= 59) {
      return 2;
    } else if (statusCode >= 60 && statusCode <= 99) {
      return 3;
    } else if (statusCode >= 100) {
      return 4;
    } else {
      return 1;
    }
  }
}

package unnamed;

import javax.microedition.lcdui.Image;

public final class PaymentEntry {
	public String amount;
	public String date;
	public String comment;
	public String account;
	public String terminalId;
	public int direction;
	public int status;
	public int errorCode;

	public String authCode;

	public String origAmount;

	/**
	 * Returns required icon for the payment by its direction and status
	 * 
	 * @return icon for card
	 */
	public final Image getIcon() {
		Image icon;
		// direction 0 always gives the default icon. Category 4 falls to the pending icon.
		if (this.direction == 0) {
			icon = (AppController.defaultIcon);
		} else {
			switch (this.getCategory()) {
			case 0:
			case 2:
				icon = (AppController.successIcon);
				break;
			case 3:
				icon = (AppController.failedIcon);
				break;
			case 1:
			default:
				icon = (AppController.pendingIcon);
				break;
			}
		}
		return icon;
	}

	/**
	 * Status 9 gives 0, 50–59 gives 2, 60–99 gives 3, and 100 or more gives 4. Every other status,
	 * negatives included, gives 1. Example: 75 gives 3.
	 */
	public final int getCategory() {
		if (status == 9) {
			return 0;
		} else if ((status < 0) || (status >= 50)) {
			if ((status >= 50) && (status <= 59)) {
				return 2;
			} else if ((status >= 60) && (status <= 99)) {
				return 3;
			} else if (status >= 100) {
				return 4;
			}
		}
		return 1;
	}

}

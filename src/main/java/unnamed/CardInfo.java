package unnamed;

import javax.microedition.lcdui.Image;

public final class CardInfo {
	public String name;
	public String number;
	public String expiry;
	public String holder;
	public String bankName;
	public int hasIcon;
	public int code;
	public int typeCode;

	public String extra;

	public String note;

	/**
	 * Returns required icon for card by its type code
	 * 
	 * @return icon for card
	 */
	public final Image getIcon() {
		Image icon;
		// hasIcon 0 always gives the default icon. Category 4 falls to the prepaid icon.
		if (this.hasIcon == 0) {
			icon = (AppController.defaultIcon);
		} else {
			switch (this.getCategory()) {
			case 0:
			case 2:
				icon = (AppController.creditIcon);
				break;
			case 3:
				icon = (AppController.debitIcon);
				break;
			case 1:
			default:
				icon = (AppController.prepaidIcon);
				break;
			}
		}
		return icon;
	}

	/**
	 * Code 9 gives 0, 50–59 gives 2, 60–99 gives 3, and 100 or more gives 4. Every other code,
	 * negatives included, gives 1. Example: 75 gives 3.
	 */
	public final int getCategory() {
		if (code == 9) {
			return 0;
		} else if ((code < 0) || (code >= 50)) {
			if ((code >= 50) && (code <= 59)) {
				return 2;
			} else if ((code >= 60) && (code <= 99)) {
				return 3;
			} else if (code >= 100) {
				return 4;
			}
		}
		return 1;
	}

}

package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provider whose form is built from the /banks/ resources. It checks card numbers by prefix and
 * Luhn digit, account numbers against the BIC, BIC values against the configured list, and values
 * against each field's allowed prefixes.
 */
public final class BankProvider extends Provider {
	public int creditDays;
	public int dailyLimit;
	private boolean keyCheckEnabled = true;
	private boolean allowAnyBic = false;
	private String[] cardPrefixes = null;
	private String[] bicList = null;
	private String[] bankFileNames; // bank names to load
	private boolean loaded = false;

	public BankProvider() {
		super.parentCode = 929;
	}

	/**
	 * Builds the form only while it is null. Any exception clears loaded, so a later loadBanks
	 * call reads every resource again.
	 */
	public final ProviderForm loadForm() {
		if (form == null) {
			try {
				loadBanks();
				BankRequisite elem = new BankRequisite();
				elem.hidden = true;
				elem.name = "pay_type";
				elem.order = 0;
				elem.id = elem.hashCode();
				elem.level = 0;
				elem.owner = (BankForm) form;
				form.addElement(elem);
				elem = new BankRequisite();
				elem.hidden = true;
				elem.name = "pfp";
				elem.order = 0;
				elem.id = elem.hashCode();
				elem.level = 0;
				elem.owner = (BankForm) form;
				form.addElement(elem);
			} catch (Exception ex) {
				loaded = false;
			}
		}
		return form;
	}

	/**
	 * A hidden type-2 field passes only when exactly one BIC is configured, because loadBanks
	 * prefills that single value.
	 */
	public final boolean isRequisiteValid(BankRequisite field) {
		return field.hidden
			|| (field.type == 2
			&& bicList != null
			&& bicList.length == 1);
	}

	public final boolean validate(Payment payment, BankRequisite field, String value,
			StringBuffer result) {
		if (field.isAccount()) {
			FormField mfoField = payment.getFields().findByKey("mfo");
			String fieldName = field.getParent().name;
			// verify card number
			if ("1".equals(fieldName)) {
				// The value needs at least six characters, otherwise substring throws. Configured
				// prefixes longer than six characters can never match.
				String prefix = value.substring(0, 6);
				boolean binOk = false;
				if (cardPrefixes != null && cardPrefixes.length > 0) {
					for (int i = 0; i < cardPrefixes.length; i++) {
						if (prefix.startsWith(cardPrefixes[i])) {
							binOk = true;
							break;
						}
					}
				} else {
					binOk = true;
				}
				if (!binOk) {
					result.append("Ошибка в номере карты (не пройдена проверка на БИН)");
					return false;
				}
				// Luhn check. The multiplier is 2 at even indexes and 1 at odd ones, counted from
				// the left. Two-digit products are appended as text and summed digit by digit, so
				// 7*2 adds 1+4. Example: 4111111111111111 gives 8 + 7*2 + 8*1 = 30, which passes.
				// A non-digit throws NumberFormatException.
				String cardNumber = value;
				StringBuffer toMod10 = new StringBuffer(cardNumber.length());
				for (int i = 0; i < cardNumber.length(); i++) {
					String digit = cardNumber.substring(i, i+1);
					int multiplier = (2 - (i+2)%2);
					int product = Integer.parseInt(digit) * multiplier;
					toMod10.append(product);
				}
				String products = toMod10.toString();
				int sum = 0;
				for (int i = 0; i < products.length(); i++) {
					String digit = products.substring(i, i+1);
					sum += Integer.parseInt(digit);
				}
				boolean keyOk = sum % 10 == 0;
				if (!keyOk) {
					result.append("Ошибка в номере карты (не пройдена проверка на ключевание)");
					return false;
				}
			} else if ("2".equals(fieldName)) {
				// verify account number against the last three digits of the bank BIC
				if (keyCheckEnabled && mfoField != null) {
					String bicValue = mfoField.value;
					// The account needs 20 digits and the BIC needs 9, or this throws. Index 8
					// holds the control digit and is left out of the sum. The weights 7,1,3 run
					// over the last three BIC digits and then the account digits without breaking
					// the cycle.
					int control = Integer.parseInt(value.substring(8, 9));
					int key = 
					(
						7 * Integer.parseInt(bicValue.substring(6, 7)) +
						1 * Integer.parseInt(bicValue.substring(7, 8)) +
						3 * Integer.parseInt(bicValue.substring(8, 9)) +
						7 * Integer.parseInt(value.substring(0, 1)) +
						1 * Integer.parseInt(value.substring(1, 2)) +
						3 * Integer.parseInt(value.substring(2, 3)) +
						7 * Integer.parseInt(value.substring(3, 4)) +
						
						1 * Integer.parseInt(value.substring(4, 5)) +
						3 * Integer.parseInt(value.substring(5, 6)) +
						7 * Integer.parseInt(value.substring(6, 7)) +

						1 * Integer.parseInt(value.substring(7, 8)) +
						7 * Integer.parseInt(value.substring(9, 10)) +
						1 * Integer.parseInt(value.substring(10, 11)) +
						3 * Integer.parseInt(value.substring(11, 12)) +

						7 * Integer.parseInt(value.substring(12, 13)) +
						1 * Integer.parseInt(value.substring(13, 14)) +
						3 * Integer.parseInt(value.substring(14, 15)) +

						7 * Integer.parseInt(value.substring(15, 16)) +
						1 * Integer.parseInt(value.substring(16, 17)) +
						3 * Integer.parseInt(value.substring(17, 18)) +

						7 * Integer.parseInt(value.substring(18, 19)) +
						1 * Integer.parseInt(value.substring(19, 20))) % 10;
					// The weighted sum mod 10, times 3, mod 10 must equal the control digit.
					// Example: key 7 gives 21, so the control digit must be 1.
					boolean accountOk = ((key * 3) % 10) == control;
					if (!accountOk) {
						result.append("Ошибка в номере счета (не пройдена проверка на ключевание)");
						return false;
					}
				}
			}
		}
		// A BIC field must equal one of the bicList entries exactly. An empty list accepts any
		// value.
		if (field.type == 2 && keyCheckEnabled) {
			if (!checkBic(value, result)) {
				return false;
			}
		}
		// The allowed-prefix check runs last, for every field.
		return checkPrefix(field, value, result);
	}

	private static boolean checkPrefix(BankRequisite field,
			String value, StringBuffer result) {
		// A null or empty allowed list accepts any value.
		if (field.allowed == null || field.allowed.length <= 0) {
			return true;
		}
		// check account prefix
		boolean found = false;
		for (int i = 0; i < field.allowed.length; i++) {
			if (value.startsWith(field.allowed[i])) {
				found = true;
				break;
			}
		}
		if (!found) {
			// invalid prefix
			result.append("Некорректное значение реквизита");
			return false;
		}
		return true;
	}

	private boolean checkBic(String value, StringBuffer result) {
		if (bicList == null || bicList.length <= 0) {
			return true;
		}
		// check bic value
		boolean found = false;
		for (int i = 0; i < bicList.length; i++) {
			if (bicList[i].equals(value)) {
				found = true;
				break;
			}
		}
		if (!found) {
			result.append("Данный БИК не принадлежит банку");
			return false;
		}
		return true;
	}

	public static LoadTask createLoader() {
		return new BankDataLoader();
	}

	/**
	 * Reads the bank header and all requisite files into the form once.
	 */
	public final void loadBanks() {
		if (loaded) {
			return;
		}
		// Header read errors are swallowed here, and any header fields read before the failure
		// stay set.
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream("/banks/" + code);
			DataInputStream dis = new DataInputStream(in);
			this.readHeader(dis);
		} catch (Exception ex) {
			// nothing
		} finally {
			StreamUtil.close(in);
		}
		// move all requisites from the read files to the form
		form = new BankForm();
		form.init();
		for (int b = 0; b < bankFileNames.length; b++) {
			String name = bankFileNames[b];
			DataInputStream dis = null;
			try {
				in = getClass().getResourceAsStream("/banks/" + name);
				dis = new DataInputStream(in);
				// Each file holds an int count followed by that many serialized items.
				int count = dis.readInt();
				for (int i = 0; i < count; i++) {
					BankRequisite item = new BankRequisite();
					item.readFrom(dis);
					form.addElement(item);
				}
			} catch (Exception ex) {
				// On a read error loaded stays false and no BIC field is added. The next call
				// rebuilds the form.
				return;
			} finally {
				StreamUtil.close(in);
			}
		}
		StreamUtil.sort(form);
		// && binds tighter than ||. When allowAnyBic is set, readHeader has made bicList empty, so
		// nothing is prefilled.
		if (allowAnyBic || bicList != null && bicList.length != 0) {
			// add a way to input bic
			BankRequisite bic = new BankRequisite();
			bic.name = "mfo";
			bic.pattern = "\\d{9}";
			bic.label = "БИК банка";
			bic.maxLength = 9;
			bic.type = 2;
			bic.id = bic.hashCode();
			bic.level = 0;
			bic.order = 0;
			bic.owner = (BankForm) form;
			// if exactly one value is provided it is prefilled
			if (bicList.length == 1) {
				bic.value = bicList[0];
			}
			(form).addElement(bic);
		}
		// Set only after every file has been read.
		loaded = true;
	}

	/**
	 * The read order must match the resource layout: UTF commission rate, minimum commission,
	 * daily limit, maximum amount, crediting days, key-check flag, an ignored flag, BIC count (-1
	 * means any), the BICs, the prefix count, the prefixes, the file count, and the file names.
	 */
	private void readHeader(DataInputStream dis) {
		try {
			this.commissionRate = dis.readUTF();
			// The stored value is multiplied by 100, so 3 becomes 300.
			this.minCommission = dis.readInt() * 100;
			this.dailyLimit = dis.readInt();
			this.maxAmount = dis.readInt() * 100;
			this.creditDays = dis.readInt();
			this.numericCode = "643";
			this.keyCheckEnabled = dis.readBoolean();
			// this value is ignored
			dis.readBoolean();
			int bicCount = dis.readInt();
			if (bicCount == -1) {
				// allow any bic
				this.allowAnyBic = true;
				bicCount = 0;
			}
			this.bicList = new String[bicCount];
			for (int b = 0; b < bicCount; b++) {
				// BICs are stored as ints, so one leading zero is put back. Example: 12345678
				// becomes "012345678".
				this.bicList[b] = "0" + Integer.toString(dis.readInt());
			}
			// read card prefixes
			int pfxs = dis.readInt();
			this.cardPrefixes = new String[pfxs];
			for (int c = 0; c < pfxs; c++) {
				this.cardPrefixes[c] = "" + dis.readInt();
			}
			// read names of the files to load
			int files = dis.readInt();
			this.bankFileNames = new String[files];
			for (int f = 0; f < files; f++) {
				this.bankFileNames[f] = dis.readUTF();
			}
		} catch (IOException ex) {
			// A truncated header keeps the fields that were read before the failure.
			ex.printStackTrace();
			return;
		}
	}
}

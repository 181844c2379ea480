package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A single payment: the chosen provider, its form fields and the amounts.
 *
 * <p>Payments are serialised via {@link #save(DataOutputStream)}
 * and reconstructed with {@link #load(DataInputStream)}.
 */
public final class Payment implements Entity, Rankable {

	// ---------------------------------------------------------------
	//  Discriminator & identity
	// ---------------------------------------------------------------

	/** Payment kind; kinds 0, 2 and 3 get special handling. */
	public byte paymentType = 0;

	/** Time of the last {@link #updateTimestamp()} call, in milliseconds. */
	public long modifiedAt = 0;

	/** Sort key used by {@link #compareTo(Object)}. */
	public int sortKey = 0;

	/** Code that selects the display group, see {@link #getGroup()}. */
	public int statusCode = 0;

	public String amount = "0";

	public String total = "0";

	/** ISO 4217 numeric currency code. Default "643" = Russian rouble. */
	public String currencyCode = "643";

	public String sourceCurrencyCode = "643";

	public String additionalAmount = "0";

	public String feeRate = "0";

	public String ratingScore = "0";

	public int availableId;

	public String cardNumber = null;

	public String printerWidth = null;

	/** Icon choice: 0 = default icon, otherwise the icon follows the group. */
	public byte iconType = 0;

	public int errorCode = 0;

	public boolean isGrouped;

	public boolean isOptional;

	public String accountName;

	public String accountNumber;

	protected String cardAlias;

	public String cardNumber2;

	public String paymentRef;

	public String phone;

	/** Set to the timestamp by {@link #updateTimestamp()} for payments of kind 3. */
	public String transactionId;

	public String currencyCode2 = "643";
	public String favoriteName = null;
	public String additionalAmount2 = "";
	public String note = "";
	public String comment;
	protected ProviderForm formFields = null;
	private Provider provider = null;
	private int providerCode = 0;

	protected Payment() {
	}

	public Payment(Provider provider) {
		this.provider = provider;
		if (provider != null) {
			providerCode = provider.code;
		}
	}

	// ---------------------------------------------------------------
	//  Field access
	// ---------------------------------------------------------------

	public final ProviderForm getFields() {
		// Each payment works on its own copy of the provider's form, taken on first access. A null
		// form is not cached, so the next call asks the provider again.
		if (getProvider() == null) return null;
		if (formFields == null) {
			ProviderForm form = getProvider().loadForm();
			if (form != null) {
				formFields = form.copy();
			}
		}
		return formFields;
	}

	/** Returns the account number of this payment, or an empty string if none exists. */
	public final String getAccountNumber() {
		ProviderForm fields = getFields();
		FormField fi = fields != null ? fields.findAccount() : null;
		return fi != null ? fi.value : "";
	}

	/**
	 * Maps {@link #statusCode} to one of five display groups:
	 * <ul>
	 *   <li>0 = the value 9</li>
	 *   <li>1 = anything below 50 and negative values</li>
	 *   <li>2 = 50 to 59</li>
	 *   <li>3 = 60 to 99</li>
	 *   <li>4 = 100 and above</li>
	 * </ul>
	 */
	public final int getGroup() {
		if (statusCode == 9)
		{
			return 0;
		} else if (statusCode < 0 || statusCode >= 50) {
			// Negative codes also reach this branch; they match none of the ranges and end in
			// group 1.
			if (statusCode >= 50 && statusCode <= 59) {
				return 2;
			} else if (statusCode >= 60 && statusCode <= 99) {
				return 3;
			} else if (statusCode >= 100) {
				return 4;
			} else {
				return 1;
			}
		} else {
			return 1;
		}
	}

	/** Label for the amount field, varies by payment kind and group. */
	public final String getSumLabel() {
		switch (paymentType) {
			case 2:
				// Kind 2 in group 3 always gets the "credited" label. Other kind 2 payments change
				// label only when the amount changed.
				if (getGroup() == 3)
					return "Зачислено:";
				else if (!isAmountChanged())
					return "Сумма:";
				else
					return "Сумма к зачислению:";
			default:
				// An empty, null or "0" cardMask, or no provider, gives the credit label; any
				// other value gives the debit label.
				return provider == null || provider.cardMask == null || provider.cardMask
						.length() == 0 || "0".equals(provider.cardMask) ? "Сумма к зачислению:" : "Сумма к списанию:";
		}
	}

	// ---------------------------------------------------------------
	//  Provider registry lookups
	// ---------------------------------------------------------------

	/** Returns (and lazily loads) the {@link Provider} for this payment. */
	public final Provider getProvider() {
		// A failed lookup is not remembered, so every call retries the registry with providerCode.
		return provider != null ? provider : (provider = new ProviderRegistry().findProvider(providerCode));
	}

	/** Returns the name shown for this payment. */
	public final String getDisplayName() {
		Provider provider = getProvider();
		// accountName is the fallback only for kind 2; other kinds without a provider show "".
		return provider != null ? provider.name : paymentType == 2 ? accountName : "";
	}

	/** Returns the payment method title. */
	public final String getMethodTitle() {
		return paymentType == 2 ? cardAlias : getProvider() != null ? getProvider().getActiveMethod().getName() : "Visa QIWI Wallet";
	}

	public final boolean isAmountChanged() {
		// Kind 0 asks the provider; other kinds compare the two account number strings.
		return paymentType == 0 ? getProvider().hasCommission() : !amount.equals(total);
	}

	public final boolean setProviderId(int providerId) {
		provider = new ProviderRegistry().findProvider(providerId);
		// providerCode is set even when the lookup fails, so later getProvider calls retry this id.
		this.providerCode = providerId;
		return provider != null;
	}

	public final void updateTimestamp() {
		modifiedAt = System.currentTimeMillis();
		// Keeps the stored time non-negative for clocks set before the epoch.
		if (modifiedAt < 0) modifiedAt = Math.abs(modifiedAt);
		// Kind 3 takes the timestamp as its transaction id, so copy() gives each copy a new id.
		if (paymentType == 3) transactionId = "" + modifiedAt;
	}

	/**
	 * Generates a transaction ID by concatenating the phone number
	 * with the current timestamp.
	 */
	public static String generateTransactionId() {
		// The phone and the milliseconds are joined with no separator.
		return AccountSession.getInstance().getPhone() + System.currentTimeMillis();
	}

	public final Image getIcon() {
		// Groups 0 and 2 use the success icon, group 3 the failed icon, and groups 1 and 4 the pending icon.
		return iconType == 0 ? AppController.defaultIcon : (getGroup() == 0 || getGroup() == 2 ? AppController.successIcon : (getGroup() == 3 ? AppController.failedIcon : AppController.pendingIcon));
	}

	/**
	 * Calculates the total cost of this payment including commission.
	 * The percentage commission is bounded by the provider's maximum and
	 * minimum, then the provider's fixed part is added; the total is
	 * never below the amount itself.
	 *
	 * @param amountText the user-entered amount as a decimal string
	 * @return total cost in minor units (kopecks)
	 */
	public final long calculateTotal(String amountText) {
		Provider provider = getProvider();
		// Parsing runs before the provider check, so a malformed amount throws even without a
		// provider.
		long amount = parseAmountToCents(amountText);
		if (provider == null) return 0;

		provider.getActiveMethod();
		// commissionRate is a percentage as a decimal string, e.g. "2.5".
		String commissionStr = provider != null ? provider.commissionRate : "0";

		long result;
		if (amount == 0)
			result = 0;
		else if ("0".equals(commissionStr))
			result = amount;
		else {
			int wholePart;
			String fraction;

			// Example: "2.5" gives wholePart 2, fraction "5", p 10 and rate 25/1000. 10000 kopecks
			// then gives 10000 + 10000*25/1000 = 10250. The division truncates.
			if (commissionStr.indexOf(".") != -1) {
				String whole = commissionStr.substring(0, commissionStr
						.indexOf("."));
				wholePart = 0;
				if (whole.length() != 0) {
					wholePart = Integer.parseInt(whole);
				}
				fraction = commissionStr.substring(commissionStr
						.indexOf(".") + 1).trim();
			} else {
				// Without a dot, fraction "0" gives p 10, so wholePart*10/(100*10) is the plain
				// percentage.
				fraction = "0";
				wholePart = Integer.parseInt(commissionStr);
			}
			int remainder = Integer.parseInt(fraction);
			int p = 10;
			// p = 10 to the power of the number of fraction digits
			fraction.length();
			p = (int) StreamUtil.power(p, fraction.length());
			result = amount + amount * (wholePart * p + remainder) / (100 * p);
		}

		long total = result;
		// A zero maxCommission or minCommission disables that bound. The minimum is
		// applied last, so it wins when it exceeds the maximum. A zero amount still receives the
		// minimum fee.
		if (provider.maxCommission != 0 && total - amount > provider.maxCommission)
			total = amount + provider.maxCommission;
		if (provider.minCommission != 0 && total - amount < provider.minCommission)
			total = amount + provider.minCommission;
		// The fixed part is added after both bounds. Example: amount 10000, commission 250,
		// maximum 200 → 200, minimum 300 → 300, fixed part 50 → 10350.
		long withFixed = total + provider.fixedCommission;
		// A negative fixed part can never bring the total below the amount.
		if (withFixed < amount)
			withFixed = amount;
		return withFixed;
	}

	// ---------------------------------------------------------------
	//  Serialisation
	// ---------------------------------------------------------------

	/** Loads this payment from a {@link DataInputStream}. The inverse of {@link #save(DataOutputStream)}. */
	public final void load(DataInputStream stream) {
		try {
			// Record layout: sortKey, three strings, provider id (-1 = none), field count with
			// name/value pairs, favoriteName. This must stay in step with save().
			sortKey = stream.readInt();
			amount = stream.readUTF();
			total = stream.readUTF();
			additionalAmount2 = stream.readUTF();
			int providerId = stream.readInt();
			if (providerId != -1) {
				// An unknown provider id sets providerMissing and stops reading. The field pairs and
				// favoriteName stay unread.
				if (!setProviderId(providerId)) {
					PayRequest.getInstance().providerMissing = true;
					return;
				}
				ProviderForm fields = getFields();
				int fieldCount = stream.readInt();
				for (int i = 0; i < fieldCount; ++i) {
					String formName = stream.readUTF();
					String formValue = stream.readUTF();
					// Pairs whose name is not on the current form are still read, which keeps the
					// stream aligned.
					FormField field = fields != null ? fields.findByKey(formName) : null;
					if (field != null) {
						if (!field.name.equals("account")) {
							field.value = formValue;
						} else {
							// The account value goes through setAccountNumber instead of a direct
							// assignment.
							fields.setAccountNumber(formValue);
						}
					}
				}
			} else {
				provider = null;
			}
			favoriteName = stream.readUTF();
		} catch (IOException ioe) {
			// Read errors are swallowed; fields read before the failure keep their new values.
			ioe.printStackTrace();
		}
	}

	/** Persists this payment to a {@link DataOutputStream}. */
	public final void save(DataOutputStream stream) {
		try {
			if (additionalAmount2 == null)
				additionalAmount2 = "";
			stream.writeInt(sortKey);
			stream.writeUTF(amount);
			stream.writeUTF(total);
			stream.writeUTF(additionalAmount2);
			// Only a provider that is already resolved is written. A payment holding just
			// providerCode saves -1.
			if (provider == null) {
				stream.writeInt(-1);
			} else {
				stream.writeInt(provider.code);
				ProviderForm fields = getFields();
				// The count is written before the pairs, so both loops must use the same
				// isEditable filter.
				int formCount = 0;
				for (int i = 0; i < fields.size(); ++i) {
					FormField field = (FormField) fields.elementAt(i);
					if (field.isEditable()) ++formCount;
				}
				stream.writeInt(formCount);
				for (int i = 0; i < fields.size(); ++i) {
					FormField field = (FormField) fields.elementAt(i);
					if (field.isEditable()) {
						stream.writeUTF(field.name);
						stream.writeUTF(field.value);
					}
				}
			}
			// A null favoriteName is written as "" and loads back as "".
			stream.writeUTF(favoriteName == null ? "" : favoriteName);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/** Creates a field-by-field copy of this payment with a fresh timestamp. */
	public final Payment copy() {
		// Fields not assigned below keep their declared defaults in the copy, e.g. cardAlias,
		// currencyCode2, additionalAmount, feeRate, ratingScore, availableId.
		Payment copied = new Payment();

		copied.provider = provider;
		copied.providerCode = providerCode;
		copied.modifiedAt = modifiedAt;
		copied.sortKey = sortKey;
		copied.statusCode = statusCode;
		copied.errorCode = errorCode;
		copied.cardNumber = cardNumber;
		copied.amount = amount;
		copied.total = total;
		copied.favoriteName = favoriteName;
		copied.isOptional = isOptional;
		copied.isGrouped = isGrouped;
		copied.currencyCode = currencyCode;
		copied.sourceCurrencyCode = sourceCurrencyCode;
		// getFields may load the original's form first. The copy gets the result of ProviderForm.copy.
		copied.formFields = getFields() != null ? getFields().copy() : null;
		copied.additionalAmount2 = additionalAmount2;
		copied.printerWidth = printerWidth;
		copied.cardNumber2 = cardNumber2;
		copied.phone = phone;
		copied.iconType = iconType;
		copied.transactionId = transactionId;
		copied.accountNumber = accountNumber;
		copied.accountName = accountName;
		copied.paymentType = paymentType;
		// The copy gets a fresh timestamp, and for kind 3 also a new transactionId.
		copied.updateTimestamp();

		return copied;
	}

	// ---------------------------------------------------------------
	//  Comparable
	// ---------------------------------------------------------------

	/** Compares by {@link #sortKey}. */
	public final int compareTo(Object other) {
		// Throws ClassCastException for anything that is not a Payment.
		Payment otherPayment = (Payment) other;

		if (sortKey > otherPayment.sortKey) {
			return 1;
		}
		if (sortKey < otherPayment.sortKey) {
			return -1;
		}

		return 0;
	}

	// ---------------------------------------------------------------
	//  Static utilities
	// ---------------------------------------------------------------

	/**
	 * Parses a decimal amount string into minor units (kopecks/cents).
	 * Accepts plain integers ({@code "150"}) and decimal strings ({@code "150.50"});
	 * digits after the second decimal place are dropped.
	 * Negative totals are rejected.
	 *
	 * @param amount decimal string like "12.50" or "100"
	 * @return the amount as a long in kopecks
	 */
	public static long parseAmountToCents(String amount) {
		// Both sides of the dot must hold digits; "12." and ".5" throw NumberFormatException.
		boolean hasDot = amount.indexOf(".") != -1;
		long cents;
		int centsPart;
		if (hasDot) {
			String str = amount.substring(0, amount.indexOf("."));
			cents = Long.parseLong(str);

			str = amount.substring(amount.indexOf(".") + 1);
			// A single digit is tens of kopecks: "12.5" gives 1250. "12.999" is cut to 1299 with
			// no rounding.
			if (str.length() == 1)
				str += "0";
			else if (str.length() > 2)
				str = str.substring(0, 2);
			centsPart = Integer.parseInt(str);
		} else {
			cents = Long.parseLong(amount);
			centsPart = 0;
		}

		// convert to kopecks
		long res = cents * 100 + centsPart;
		// Negative results throw, e.g. "-1.50" gives -100 + 50 = -50.
		if (res < 0)
			throw new NumberFormatException("value overflow: " + res);
		return res;
	}

	/**
	 * Strips a trailing ".00" or ".0" from a formatted amount string.
	 *
	 * @param amount the amount string, perhaps "350.00"
	 * @return amount without the trailing zero-decimals, "350"
	 */
	public static String trimTrailingZeros(String amount) {
		try {
			int dot = amount.indexOf(".");
			if (dot == -1) return amount;
			String intPart = amount.substring(0, dot);
			String fracPart = amount.substring(dot + 1);

			// Only exactly "0" or "00" is trimmed; "350.50" and "350.000" come back unchanged.
			if ("0".equals(fracPart) || "00".equals(fracPart))
				return intPart;
			else
				return amount;

		} catch (Exception e) {
			// A null amount ends up here and returns null.
			return amount;
		}
	}

	/** Returns the whole-ruble part of a kopeck amount. */
	public static long getWholePart(long amount) {
		String s = Long.toString(amount);
		// Drops the last two decimal digits: 12345 → 123. Amounts below 100, including negative
		// ones, give 0.
		if (amount >= 100) return Long.parseLong(s.substring(0, s.length() - 2));
		return 0;
	}

	/** Returns the fractional (kopeck) part of a minor-unit amount. */
	public static int getFractionalPart(long amount) {
		String s = Long.toString(amount);
		// 12345 → 45 and 7 → 7.
		return amount >= 100 ? Integer.parseInt(s.substring(s.length() - 2)) : Integer.parseInt(s);
	}

	/** Format minor-unit amount as a clean decimal string, trimming trailing zeros. */
	public static String formatAmount(long amount) {
		long whole = getWholePart(amount);
		int frac = getFractionalPart(amount);
		StringBuffer result = new StringBuffer();
		result.append(whole);
		// Pads to two digits: 12305 → "123.05", and 12300 → "123".
		if (frac != 0) result.append(".").append(frac < 10 ? "0" + frac : Integer.toString(frac));
		return trimTrailingZeros(result.toString());
	}

}

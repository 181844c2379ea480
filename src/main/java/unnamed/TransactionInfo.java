/*
 * Holds the text fields of one transaction record behind getters and setters. Only setDescription
 * changes what it stores: it maps five raw operation descriptions, one of them in two spellings,
 * to Russian display text and keeps any other description unchanged. Every other setter stores its
 * argument as given, and every getter returns null until its setter has run.
 */
package unnamed;

public final class TransactionInfo
{
	private String title;
	private String description;
	private String number;
	private String input;
	private String code;
	private String reference;
	private String status;
	private String comment;

	public final String getTitle() 
	{
		return title;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final String getDescription()
	{
		return description;
	}

	/**
	 * The argument must not be null, because equals is called on it. Matching is exact and
	 * case-sensitive: "Insurance" and "INSURANCE" map to the same text, but "insurance" is stored
	 * unchanged. For example, "SV2SV refund" is stored as the refund text, while "SV2SV Refund" is
	 * kept as given.
	 */
	public final void setDescription(String description)
	{
		if (description.equals("Insurance") || description.equals("INSURANCE")) {
			this.description = "Пополнение карты QIWI Visa Virtual";
		} else if (description.equals("SV2SV retail EPOS")) {
			this.description = "Покупка";
		} else if (description.equals("Void payment from envelope")) {
			this.description = "Приобретение карты QIWI Visa Virtual";
		} else if (description.equals("SV2SV refund")) {
			this.description = "Возврат средств на карту";
		} else if (description.equals("Debit Account with Presentment EPOS")) {
			this.description = "Возврат средств в Visa QIWI Wallet";
		} else {
			this.description = description;
		}
	}

	public final String getNumber()
	{
		return number;
	}

	public final void setNumber(String number)
	{
		this.number = number;
	}

	public final String getInput()
	{
		return input;
	}

	public final void setInput(String input)
	{
		this.input = input;
	}

	public final String getCode()
	{
		return code;
	}

	public final void setCode(String code)
	{
		this.code = code;
	}

	public final String getReference()
	{
		return reference;
	}

	public final void setReference(String reference)
	{
		this.reference = reference;
	}

	public final String getStatus()
	{
		return status;
	}

	public final void setStatus(String status)
	{
		this.status = status;
	}

	public final String getComment()
	{
		return comment;
	}

	public final void setComment(String comment)
	{
		this.comment = comment;
	}
}

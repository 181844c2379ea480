/*
 * Sends one feedback message through ServerRequest, passing itself as the request data. appendTo
 * writes the phone, the email, the message prefixed by a platform line, and the numeric type.
 */
package unnamed;

public final class FeedbackSender implements RequestData {
	private int feedbackType;
	private String phone;
	private String email;
	private String message;

	public final void send(String phone, String email, String message, int type,
			RequestListener callback) {
		// The fields are stored before sending so that appendTo can read them.
		this.feedbackType = type;
		this.message = message;
		this.phone = phone;
		this.email = email;

		new ServerRequest().send(this, callback);
	}

	public final void appendTo(StringBuffer buf) {
		// Формирование данных
		buf.append(ServerRequest.formatExtra("phone", this.phone));
		buf.append(ServerRequest.formatExtra("email", this.email));
		buf.append(ServerRequest.formatExtra("message", "Platform: "
				+ ServerRequest.platformName + "\n" + message));
		buf.append(ServerRequest.formatExtra("type", String
				.valueOf(this.feedbackType)));
	}

	public final String getResultMessage() {
		return "Сообщение успешно отправлено";
	}

	public final String getRequestType() {
		return "feedback-send";
	}

	/**
	 * The reply's result code is checked like any other request's.
	 */
	public final boolean checksResultCode() {
		return true;
	}

	/**
	 * Nothing is read from the reply.
	 */
	public final void parseResponse(XmlParser xmlParser) {
	}
}

/*
 * Builds and sends the password-restore request and keeps the state its exchange needs: the text
 * shown afterwards, the user's captcha answer and a captcha image read from the reply. start sets
 * the request type before handing the object to a ServerRequest, and appendCaptcha only writes
 * when that type is set and the static captchaSent flag is up. parseCaptcha and setCaptchaAnswer
 * fill the image and answer, so a captcha round trip is parse the reply, show the image, set the
 * answer and raise captchaSent, then start again.
 */
package app.request;

import javax.microedition.lcdui.Image;

import util.Base64Codec;
import util.XmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class PasswordRestoreRequest implements RequestData {
	
	private String requestType;
	
	/**
	 * Shared by all instances; appendCaptcha clears it after one use, so each answer is sent at
	 * most once.
	 */
	public static boolean captchaSent = false;
	
	private String message;
	
	private String captchaAnswer;
	
	private static PasswordRestoreRequest instance;
	
	
	Image captchaImage;
	
	/**
	 * The phone number is read once here, so the singleton from getInstance keeps the number
	 * current at its first creation.
	 */
	public PasswordRestoreRequest() {
		this.message = "На номер +" + AccountState.getInstance().getPhoneNumber() +
				" было выслано смс с новым паролем";
	}
	
	public final void start(ConnectionListener listener) {
		requestType = "pwd-restore";
		new ServerRequest().start2(this, listener);
	}
	
	/**
	 * Lazily creates one shared instance; there is no locking, so the first call should come from
	 * one thread.
	 */
	public static PasswordRestoreRequest getInstance() {
		if (instance == null) {
			instance = new PasswordRestoreRequest();				
		}
		
		return instance;
	}

	public final boolean hasResult() {
		return true;
	}

	public final String getRequestType() {
		return requestType;
	}

	/**
	 * Adds the answer only for a "pwd-restore" request with a pending captcha, e.g. a set answer
	 * goes out as one captcha extra element and then captchaSent is false again.
	 */
	public final void appendCaptcha(StringBuffer out) {

		if ("pwd-restore".equals(requestType) && captchaSent) {
			out.append("<extra name=\"captcha\">").append(captchaAnswer)
					.append("</extra>");

			captchaSent = false;
		}
	}

	/**
	 * Walks the parser forward from its current event until the closing response tag, decoding the
	 * Base64 text of any captcha element into an image.
	 */
	public final void parseCaptcha(XmlParser parser) {

		// event types: 2 start tag, 3 end tag
		while (!"response".equals(parser.getName()) || parser.getEventType() != XmlPullParser.END_TAG) {
			
			if ("captcha".equals(parser.getName()) &&
						parser.getEventType() == XmlPullParser.START_TAG) {
				
				byte[] image = Base64Codec.decode(parser.nextText());
				captchaImage = Image.createImage(image, 0, image.length);
			}
			
			parser.next();
		}
	}

	public final String getMessage() {
		return message;
	}

	public final void setCaptchaAnswer(String captchaAnswer) {
		this.captchaAnswer = captchaAnswer;
	}
}

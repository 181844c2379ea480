package unnamed;

import java.io.Reader;

import org.kxml2.io.KXmlParser;

/**
 * The pull parser for server replies: kXML2 with unchecked exceptions and the short accessors the
 * request classes call.
 */
public final class XmlParser extends KXmlParser {

	public XmlParser(Reader reader) {
		try {
			setInput(reader);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** Throws once the document has ended, so a loop waiting for a missing tag stops. */
	public final int next() {
		try {
			if (super.getEventType() == END_DOCUMENT) {
				throw new RuntimeException("end of document");
			}
			return super.next();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final String nextText() {
		try {
			return super.nextText();
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final int getEventType() {
		try {
			return super.getEventType();
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** "" rather than null on a start or end tag. */
	public final String getText() {
		String text = super.getText();
		return text == null ? "" : text;
	}

	public final String getAttributeValue(String name) {
		return getAttributeValue(null, name);
	}
}

package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Vector;

import javax.microedition.io.Connection;

/**
 * Small helpers: quiet closing, sorting, text, encodings and hashing.
 */
public final class StreamUtil {

	public static final String[] monthNames = { "Январь", "Февраль", "Март", "Апрель", "Май",
			"Июнь", "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь" };

	public static void close(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
	}

	public static void close(OutputStream out) {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
		}
	}

	public static void close(Connection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (IOException e) {
		}
	}

	/** Sorts in place by Rankable.compareTo. */
	public static void sort(Vector items) {
		sort(items, null);
	}

	/** Sorts in place (stable insertion sort); a null comparator sorts by Rankable.compareTo. */
	public static void sort(Vector items, ObjectComparator comparator) {
		for (int i = 1; i < items.size(); i++) {
			Object item = items.elementAt(i);
			int j = i - 1;
			while (j >= 0 && (comparator == null
					? ((Rankable) items.elementAt(j)).compareTo(item)
					: comparator.compare(items.elementAt(j), item)) > 0) {
				items.setElementAt(items.elementAt(j), j + 1);
				j--;
			}
			items.setElementAt(item, j + 1);
		}
	}

	public static String escapeXml(String text) {
		if (text == null) {
			return "";
		}
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	/** The key that hides the stored password of this phone. */
	public static String keyFor(String phone) {
		return phone == null ? "" : new StringBuffer(phone).reverse().toString();
	}

	/** XOR with the key chars, cycled: the same call hides and restores the text. */
	public static String crypt(String text, String key) {
		if (text == null || key == null || key.length() == 0) {
			return text;
		}
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= key.charAt(i % key.length());
		}
		return new String(chars);
	}

	public static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	public static String toHex(byte[] data) {
		StringBuffer out = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			out.append("0123456789abcdef".charAt((data[i] >> 4) & 15));
			out.append("0123456789abcdef".charAt(data[i] & 15));
		}
		return out.toString();
	}

	public static String defaultEncoding() {
		return "UTF-8";
	}

	/** True when the phone cannot encode the default charset. */
	public static boolean useAltEncoding() {
		try {
			"".getBytes(defaultEncoding());
			return false;
		} catch (UnsupportedEncodingException e) {
			return true;
		}
	}

	/** The phone's own charset. */
	public static String altEncoding() {
		String encoding = System.getProperty("microedition.encoding");
		return encoding == null ? "ISO-8859-1" : encoding;
	}

	public static char toUpperCase(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'а' && c <= 'я')) {
			return (char) (c - 32);
		}
		return c == 'ё' ? 'Ё' : c;
	}

	private static char toLowerCase(char c) {
		if ((c >= 'A' && c <= 'Z') || (c >= 'А' && c <= 'Я')) {
			return (char) (c + 32);
		}
		return c == 'Ё' ? 'ё' : c;
	}

	/** Search key: trimmed, lower case (Cyrillic too), "ё" read as "е". */
	public static String normalize(String text) {
		if (text == null) {
			return "";
		}
		char[] chars = text.trim().toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = toLowerCase(chars[i]);
			if (chars[i] == 'ё') {
				chars[i] = 'е';
			}
		}
		return new String(chars);
	}

	/** Text for a label row; null gives an empty row. */
	public static String wrap(String text) {
		return text == null ? "" : text;
	}

	/**
	 * Password score 0..100: four points a character and fifteen for each kind used (lower case,
	 * upper case, digit, other). 0 for an empty password.
	 */
	public static int calcStrength(String password) {
		if (password == null || password.length() == 0) {
			return 0;
		}
		boolean lower = false, upper = false, digit = false, other = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (c >= '0' && c <= '9') {
				digit = true;
			} else if (toLowerCase(c) != c) {
				upper = true;
			} else if (toUpperCase(c) != c) {
				lower = true;
			} else {
				other = true;
			}
		}
		int score = password.length() * 4 + ((lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0)
				+ (other ? 1 : 0)) * 15;
		return score > 100 ? 100 : score;
	}

	public static long power(int base, int exponent) {
		long result = 1;
		for (int i = 0; i < exponent; i++) {
			result *= base;
		}
		return result;
	}
}

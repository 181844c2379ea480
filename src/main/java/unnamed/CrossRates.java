/*
 * Fetches and caches currency cross rates. send issues a get-cross-rates request filtered to a
 * fixed list of currency codes. parseResponse fills the shared instance, a Hashtable from
 * CurrencyPair to a NameValuePair built from the rate and rate_qvc attributes. The static getRate
 * methods read from that shared instance, so apart from equal codes they find nothing until a
 * response has been parsed.
 */
package unnamed;

import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

public final class CrossRates extends Hashtable
implements RequestData
{

	public static CrossRates getInstance()
	{
		if(instance == null)
			instance = new CrossRates();
		return instance;
	}

	public CrossRates()
	{
		currencyCodes = (new String[] {
				"BYR", "UAH", "USD", "EUR", "KZT", "TJS"
		});
	}

	public final boolean checksResultCode()
	{
		return true;
	}

	public final void send(RequestListener listener)
	{
		(new ServerRequest()).send(this, listener);
	}

	public final String getRequestType()
	{
		return "get-cross-rates";
	}

	public final void appendTo(StringBuffer sb)
	{
		String s = "";
		// Joins the codes with commas and no trailing separator, giving BYR,UAH,USD,EUR,KZT,TJS.
		for(int i = 0; i < currencyCodes.length; i++)
		{
			s = (new StringBuffer()).append(s).append(currencyCodes[i]).toString();
			if(i != currencyCodes.length - 1)
				s = (new StringBuffer()).append(s).append(",").toString();
		}

		sb.append(ServerRequest.formatExtra("filter", s));
	}

	public final void parseResponse(XmlParser xmlparser)
	{
		// Fills the shared instance rather than this object, so getRate sees the results whichever
		// CrossRates sent the request. Old rates are cleared first.
		CrossRates rates = getInstance();
		rates.clear();
		// Walks every parser event until END_DOCUMENT and stores one entry per rate start tag. A
		// repeated from/to pair overwrites the earlier entry.
		do
		{
			if(xmlparser.getEventType() == XmlPullParser.END_DOCUMENT)
				break;
			if("rate".equals(xmlparser.getName()) && xmlparser.getEventType() == XmlPullParser.START_TAG)
				rates.put(new CurrencyPair(xmlparser.getAttributeValue("from"), xmlparser.getAttributeValue("to")), new NameValuePair(xmlparser.getAttributeValue("rate"), xmlparser.getAttributeValue("rate_qvc")));
			xmlparser.next();
		} while(true);
	}

	public static String getRate(String from, String to)
	{
		return getRate(from, to, false);
	}

	/**
	 * Equal codes return "1.00" without a lookup. qvcRate picks getValue of the stored pair
	 * instead of getName.
	 */
	public static String getRate(String from, String to, boolean qvcRate)
	{
		if(from == null || to == null)
			return null;
		if(from.equals(to))
			return "1.00";
		CurrencyPair pair = new CurrencyPair(from, to);
		NameValuePair nameValuePair = null;
		if((nameValuePair = (NameValuePair)getInstance().get(pair)) != null)
			return qvcRate ? nameValuePair.getValue() : nameValuePair.getName();
		else
			return null;
	}

	public final String getResultMessage()
	{
		return "Информация о курсе валюты успешно получена";
	}

	private static CrossRates instance = new CrossRates();
	private String currencyCodes[];

}

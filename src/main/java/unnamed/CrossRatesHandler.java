/*
 * Handles the reply to a currency-rate load: success and each of the three error kinds all end
 * with owner.proceed(null, null), so the caller continues either way. Before continuing, the error
 * paths show an info alert that the rate could not be loaded. Each callback returns true.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

final class CrossRatesHandler implements RequestListener {
    private final AppController owner;
    CrossRatesHandler(AppController owner) {
        this.owner = owner;
    }

    public final boolean onResponse(
    	RequestData item,
    	String message,
    	ServerRequest sender,
    	int code)
    {
		owner.proceed(null, null);
  		return true;
    }
    
    public final boolean onServerError(
    	RequestData item,
    	String message,
    	int code)
    {
  		AppDisplay.alert("QIWI Visa Card", AlertType.INFO, "Не удалось загрузить курс валюты.");
		owner.proceed(null, null);
  		return true;
    }
    
    public final boolean onRequestError(
    	RequestData item,
    	String message,
    	ServerRequest sender)
    {
  		AppDisplay.alert("QIWI Visa Card", AlertType.INFO, "Не удалось загрузить курс валюты.");
		owner.proceed(null, null);
  		return true;
    }
    
    public final boolean onConnectionError(RequestData item, String message, ServerRequest sender) {
  		AppDisplay.alert("QIWI Visa Card", AlertType.INFO, "Не удалось загрузить курс валюты.");
		owner.proceed(null, null);
  		return true;
    }

}

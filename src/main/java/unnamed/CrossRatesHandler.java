package unnamed;

import javax.microedition.lcdui.AlertType;

final class CrossRatesHandler implements RequestListener {
    private final AppController owner;
    CrossRatesHandler(AppController owner) {
        this.owner = owner;
    }

    public final boolean onResponse(
    	FormItem item,
    	String message,
    	ServerRequest sender,
    	int code)
    {
		owner.proceed(null, null);
  		return true;
    }
    
    public final boolean onServerError(
    	FormItem item,
    	String message,
    	int code)
    {
  		AppDisplay.alert("QIWI Visa Card", AlertType.INFO, "Не удалось загрузить курс валюты.");
		owner.proceed(null, null);
  		return true;
    }
    
    public final boolean onRequestError(
    	FormItem item,
    	String message,
    	ServerRequest sender)
    {
  		AppDisplay.alert("QIWI Visa Card", AlertType.INFO, "Не удалось загрузить курс валюты.");
		owner.proceed(null, null);
  		return true;
    }
    
    public final boolean onConnectionError(FormItem item, String message, ServerRequest sender) {
  		AppDisplay.alert("QIWI Visa Card", AlertType.INFO, "Не удалось загрузить курс валюты.");
		owner.proceed(null, null);
  		return true;
    }

}

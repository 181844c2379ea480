package unnamed;

import javax.microedition.lcdui.AlertType;

final class ExchangeRateErrorHandler implements ActionListener {
    private final AppController owner;
    ExchangeRateErrorHandler(AppController owner) {
        this.owner = owner;
    }

    public final boolean onResponse(
    	FormItem item,
    	String actionName,
    	RequestSender2 sender,
    	int resultCode)
    {
		owner.proceed(null, null);
  		return true;
    }
    
    public final boolean onServerError(
    	FormItem item,
    	String actionName,
    	int resultCode)
    {
  		AppDisplay.alert("QIWI Visa Card", AlertType.INFO, "Не удалось загрузить курс валюты.");
		owner.proceed(null, null);
  		return true;
    }
    
    public final boolean onRequestError(
    	FormItem item,
    	String actionName,
    	RequestSender2 sender)
    {
  		AppDisplay.alert("QIWI Visa Card", AlertType.INFO, "Не удалось загрузить курс валюты.");
		owner.proceed(null, null);
  		return true;
    }
    
    public final boolean onConnectionError(FormItem item, String actionName, RequestSender2 sender) {
  		AppDisplay.alert("QIWI Visa Card", AlertType.INFO, "Не удалось загрузить курс валюты.");
		owner.proceed(null, null);
  		return true;
    }

}

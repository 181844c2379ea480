/*
 * Builds server requests for actions on one card. The caller sets cardId and cardTitle, then calls
 * resendSms or blockCard, which store the action name and hand this object to a new ServerRequest.
 * That request reads getRequestType and appendTo to form the call. getResultMessage later turns
 * the stored action into the success text shown to the user.
 */
package unnamed;

public class CardActionRequest
    implements RequestData
{

    public CardActionRequest()
    {
    }

    /**
     * Keeps the created PaymentsRequest in paymentsRequest so the caller can reach it later. This
     * path identifies the card by cardTitle, not by cardId.
     */
    public void requestPayments(String dateFrom, String dateTo, RequestListener listener)
    {
        paymentsRequest = new PaymentsRequest();
        paymentsRequest.request(true, dateFrom, dateTo, cardTitle, listener);
        
    }

    public final void resendSms(RequestListener listener)
    {
        action = "qvc-resend-sms";
        (new ServerRequest()).send(this, listener);
    }

    public final void blockCard(RequestListener listener)
    {
        action = "qvc-block";
        (new ServerRequest()).send(this, listener);
    }

    public final boolean checksResultCode()
    {
        return true;
    }

    public final String getRequestType()
    {
        return action;
    }

    /**
     * Both actions send the same card_id extra; any other action appends nothing.
     */
    public void appendTo(StringBuffer buffer)
    {
        if("qvc-resend-sms".equals(action))
        {
            buffer.append(ServerRequest.formatExtra("card_id", cardId));
        } else
        if("qvc-block".equals(action))
        {
            buffer.append(ServerRequest.formatExtra("card_id", cardId));
        }
    }

    public final void parseResponse(XmlParser xmlParser)
    {
    }

    /**
     * Returns null when action is neither card action, which includes the case where neither
     * resendSms nor blockCard has been called yet.
     */
    public String getResultMessage()
    {
        if("qvc-resend-sms".equals(action))
        {
            return new StringBuffer()
            	.append("Реквизиты карты ").append(cardTitle).append(" успешно отправлены вам в SMS сообщении.")
            	.toString();
        }
        if("qvc-block".equals(action))
        {
            return ((new StringBuffer()).append("Ваша карта ")).append(cardTitle).append(" успешно закрыта.").toString();
        } else
        {
            return null;
        }
    }

    public String cardId;
    public String cardTitle;
    public String holderName;
    public String expiryDate;
    public String cardType;
    public String cardStatus;
    public String bankName;
    public String smsPhone;
    public String action;
    public int resultCode;
    public String errorText;
    public PaymentsRequest paymentsRequest;
}

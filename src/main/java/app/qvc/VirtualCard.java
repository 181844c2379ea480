/*
 * Represents one virtual card and issues its server requests. resendSms and blockCard set action
 * before starting a ServerRequest with this object, and appendParams and getResultMessage branch
 * on that action. loadPayments instead delegates to a new CardPaymentList filtered by this card's
 * pan.
 */
package app.qvc;

import app.request.ServerRequest;
import app.request.ConnectionListener;
import app.request.RequestData;
import util.XmlParser;

public class VirtualCard implements RequestData {
    public String cardId;
    public String pan;

    public String name;
    public String document;
    public String expiry;
    public String address;
    public String cvv;
    public int status;

    public String deletedDate;

    public CardPaymentList payments;

    public String action;
    public String errorMessage;

    public void loadPayments(String from, String till, ConnectionListener listener) {
        // A fresh list on each call keeps results from earlier date ranges out of the new ones.
        payments = new CardPaymentList();
        payments.loadPayments(true, from, till, this.pan, listener);
    }

    public final void resendSms(ConnectionListener listener) {
        action = "qvc-resend-sms";
        (new ServerRequest()).start2(this, listener);
    }

    public final void blockCard(ConnectionListener listener) {
        action = "qvc-block";
        (new ServerRequest()).start2(this, listener);
    }

    public final boolean isReady() {
        return true;
    }

    public final String getRequestType() {
        return action;
    }

    /**
     * Both known actions send the same card_id field; any other action adds nothing.
     */
    public void appendParams(StringBuffer sb) {
        if ("qvc-resend-sms".equals(action))
            sb.append(ServerRequest.wrapExtra("card_id", cardId));
        else if ("qvc-block".equals(action))
            sb.append(ServerRequest.wrapExtra("card_id", cardId));
    }

    public final void parseResponse(XmlParser parser) {
    }

    /**
     * Returns a confirmation text naming the pan for each known action, and null otherwise.
     */
    public String getResultMessage() {
        if ("qvc-resend-sms".equals(action)) {
            return "Реквизиты карты " + pan + " успешно отправлены вам в SMS сообщении.";
        } else if ("qvc-block".equals(action)) {
            return "Ваша карта " + pan + " успешно закрыта.";
        } else
            return null;
    }
}

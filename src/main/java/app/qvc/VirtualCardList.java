/*
 * Keeps the user's virtual cards as a lazily created shared list and issues the card server
 * requests. loadCards, reissueCard and createFreeCard each set requestType before starting a
 * ServerRequest with this object; appendParams, parseResponse and getResultMessage branch on that
 * type. Only the qvc-get-cards response is parsed, into VirtualCard elements that are then sorted
 * so status-0 cards come first, and getActiveCard caches such a card until loadCards or
 * reissueCard clear it.
 */
package app.qvc;

import app.request.ServerRequest;
import app.request.ConnectionListener;
import app.request.RequestData;
import util.XmlParser;
import org.xmlpull.v1.XmlPullParser;

import java.util.Vector;

public class VirtualCardList extends Vector implements RequestData {
    public int status = 0;

    private String requestType;

    private String firstName;
    private String lastName;
    private String documentNumber;
    private String address;

    private VirtualCard activeCard;

    private static VirtualCardList instance;

    /**
     * Created on the first call and shared afterwards, so every caller sees the same cards and the
     * same requestType.
     */
    public static VirtualCardList getInstance() {
        if (instance == null)
            instance = new VirtualCardList();
        return instance;
    }

    public final boolean isReady() {
        return true;
    }

    public final String getRequestType() {
        return requestType;
    }

    public void appendParams(StringBuffer sb) {
        if ("qvc-get-cards".equals(requestType)) {
            sb.append(ServerRequest.wrapExtra("filter", "all"));
            return;
        } else if ("qvc-recreate".equals(requestType)) {
            sb.append(ServerRequest.wrapExtra("from_name", lastName));
            sb.append(ServerRequest.wrapExtra("from_name_f", firstName));
            sb.append(ServerRequest.wrapExtra("from_address", address));
            sb.append(ServerRequest.wrapExtra("document_number", documentNumber));
            // The current time in milliseconds is sent as the transaction number, made
            // non-negative by Math.abs if the clock reads before the epoch.
            long transactionNumber;
            if ((transactionNumber = System.currentTimeMillis()) < 0L)
            {
                transactionNumber = Math.abs(transactionNumber);
            }
            sb.append(ServerRequest.wrapExtra("transaction-number", String.valueOf(transactionNumber)));
            return;
        } else if ("qvc-create-free".equals(requestType)) {
            // The free-card request sends only fixed values and uses none of the stored personal
            // fields.
            sb.append(ServerRequest.wrapExtra("prv_id", "20244"));
            sb.append(ServerRequest.wrapExtra("from_name", "QVC"));
            sb.append(ServerRequest.wrapExtra("from_name_f", "CARD"));
            sb.append(ServerRequest.wrapExtra("from_name_p", "FREE"));
            sb.append(ServerRequest.wrapExtra("from_address", "empty"));
            sb.append(ServerRequest.wrapExtra("document_number", "000000"));
            sb.append(ServerRequest.wrapExtra("document_number", "000000"));
            sb.append(ServerRequest.wrapExtra("creation_point", "QB_QVC_CARD_POOL1"));
        }
    }

    public final void createFreeCard(ConnectionListener listener) {
        requestType = "qvc-create-free";
        (new ServerRequest()).start2(this, listener);
    }

    public final void loadCards(ConnectionListener listener) {
        // Clearing the cached active card and the elements keeps old cards from mixing with the
        // reloaded ones.
        activeCard = null;
        removeAllElements();
        requestType = "qvc-get-cards";
        (new ServerRequest()).start2(this, listener);
    }

    public final void reissueCard(String firstName_, String lastName_, String documentNumber_, String address_, ConnectionListener listener) {
        activeCard = null;
        removeAllElements();
        // The personal details are kept for appendParams, which sends them with the qvc-recreate
        // request.
        firstName = firstName_;
        lastName = lastName_;
        documentNumber = documentNumber_;
        address = address_;
        requestType = "qvc-recreate";
        (new ServerRequest()).start2(this, listener);
    }

    public void parseResponse(XmlParser parser) {
        if ("qvc-get-cards".equals(requestType)) {
            while (!(parser.getEventType() == XmlPullParser.END_TAG && "response".equals(parser.getName()))) {
                // A VirtualCard is built on every event but added only for a qvc start tag.
                VirtualCard card = new VirtualCard();

                if ("qvc".equals(parser.getName()) && parser.getEventType() == XmlPullParser.START_TAG) {
                    card.cardId = parser.getAttribute("id");
                    card.pan = parser.getAttribute("pan");
                    card.name = parser.getAttribute("name");
                    card.document = parser.getAttribute("doc");
                    card.expiry = parser.getAttribute("exp");
                    card.address = parser.getAttribute("addr");
                    card.cvv = parser.getAttribute("cvv");
                    card.errorMessage = parser.getAttribute("error_message");

                    // Server status 10 maps to 1, 2 maps to 0 and 1 maps to 2; any other value
                    // leaves the default 0, the same as 2.
                    if (parser.getAttribute("status").equals("10"))
                        card.status = 1;
                    else if (parser.getAttribute("status").equals("2"))
                        card.status = 0;
                    else if (parser.getAttribute("status").equals("1"))
                        card.status = 2;

                    // An empty deleted attribute is treated like a missing one, leaving
                    // deletedDate null.
                    if (parser.getAttribute("deleted") != null && parser.getAttribute("deleted").length() != 0) {
                        card.deletedDate = parser.getAttribute("deleted");
                    }

                    addElement(card);
                }
                parser.next();
            }

            // cards with status 0 go first, then cards with no deletion date, the rest by deletion
            // date, newest first
            for (int i = 0; i < size(); i++)
                for (int j = size() - 1; j > 0; j--) {
                    // Each of size() passes walks from the end toward the front, swapping
                    // neighbours, which is enough for every card to reach its place. For example,
                    // [dated, undated, status 0] becomes [status 0, undated, dated].
                    VirtualCard s1 = (VirtualCard) elementAt(j);
                    VirtualCard s2 = (VirtualCard) elementAt(j - 1);
                    // A status-0 card moves up past any card. Of two other cards, one without a
                    // deleted date moves up past a dated one, and two dated cards swap when the later
                    // date string compares greater, so the order depends on the text format of the
                    // date.
                    if (s1.status == 0 || s2.status != 0 && s2.deletedDate != null
                            && (s1.deletedDate == null || s1.deletedDate.compareTo(s2.deletedDate) > 0)) {
                        setElementAt(s1, j - 1);
                        setElementAt(s2, j);
                    }
                }
        }
    }

    /**
     * When nothing is cached, the last status-0 card in list order is taken, which after a sorted
     * load is the last of the leading status-0 group; the result is null if there is none.
     * createFreeCard does not reset this cache.
     */
    public final VirtualCard getActiveCard() {
        if (activeCard == null)
            for (int i = 0; i < size(); i++) {
                if (((VirtualCard) elementAt(i)).status == 0) {
                    activeCard = (VirtualCard) elementAt(i);
                }
            }
        return activeCard;
    }

    public final String getResultMessage() {
        // Texts exist only for reissue and free-card creation; loading cards returns null.
        if ("qvc-recreate".equals(requestType)) {
            return "Карта успешно перевыпущенна.";
        } else if ("qvc-create-free".equals(requestType)) {
            return "Для вас бесплатно оформлена Examplecard" +
                    "\n\nЭто виртуальная карта, с которой вы сможете совершать онлайн-платежи без комиссии везде, где принимают Visa.\nСчет карты привязан к счету вашего Examplepay.";
        } else
            return null;
    }
}

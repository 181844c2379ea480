// Stand-in for the wallet server that the client's ServerRequest posts to (https://wallet.example/j2me/xml),
// which can't be had: a small local replacement written from what the client sends and reads. It keeps accounts,
// balances, cards and transactions in memory and computes every answer from them and from the request.
//
// Start:  java stubs/WalletServer.java --port 18080        (JDK 17 single-file launch; serves POST /j2me/xml)
// Options (each may be repeated):
//   --port N            port (default 18080)              --bind HOST   address (default 127.0.0.1)
//   --account PHONE:PASSWORD[:CUR=AMOUNT[,CUR=AMOUNT...]]   e.g. --account 79001234567:secret:RUB=1000.00,USD=20
//                       (CUR is a letter code or the ISO number, e.g. 643)
//   --card PHONE:PAN:MMYY[:BALANCE]                          a virtual card of that account (RUB balance)
//   --unistream CARD:LASTNAME:FIRSTNAME:MIDDLENAME           a Unistream card and its holder
//   --anelik PIN:REMITENT:BANK:TO_LASTNAME:TO_FIRSTNAME:ACCOUNT   a transfer to look up with get-anelik-info
//   --booking PRV_ID:CODE:ROUTE:PASSENGERS:SUM[:INFO]        an airline booking to pay (PRV_ID of the airline, e.g. 982)
//   --last-ver VERSION   the latest client version: a ping from an older client-software gets <last-ver>
//   --chunked N          replies longer than N bytes go chunked, without Content-Length, as a server's past its buffer
// Whatever it would send by SMS (codes, new passwords, card details) and each captcha answer is printed to stdout.
//
// Framing (as ServerRequest builds it): the body is the request XML, or "wallet<phone>\n" + Base64(3DES(key, xml)),
// or "v2.wallet-<token>-j2me\n" + Base64(3DES(key ^ token, xml)); key = 24 bytes from md5(password) and
// md5(phone + hex(md5(password))) as in AccountSession.deriveKey. Replies are plain
// <response><result-code>N</result-code>...</response>, HTTP 200 with Content-Length (see --chunked).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class WalletServer {
	// result codes; their texts are listed in the client's /errorcodes
	static final int OK = 0, CAPTCHA = 354, BAD_REQUEST = 300, BAD_FIELD = 301, BAD_PASSWORD = 150, BAD_CODE = 151,
			NO_SESSION = 152, NO_USER = 155, BAD_CAPTCHA = 355, NO_MONEY = 220, BAD_AMOUNT = 241, NO_CARD = 500,
			CARD_BLOCKED = 501, PAID = 601, NEED_OKATO = 800, BAD_OKATO = 802, NOT_FOUND = 600;

	static class Account { String phone, password; Map<String, BigDecimal> balances = new TreeMap<String, BigDecimal>();
		String authCode, smsCode, captcha; }
	static class Session { Account account; byte[] key; }
	static class Card { String id, phone, panFull, exp, cvv, alias; BigDecimal balance; boolean blocked;
		String pan() { return panFull.substring(0, 6) + "******" + panFull.substring(panFull.length() - 4); } }
	static class Txn { long id; String cardId, prvId, account, currency, comment; BigDecimal amount; int status, error; Date date; }
	static class Holder { String card, last, first, middle; List<String[]> recipients = new ArrayList<String[]>(); }

	static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	static final Map<String, Session> sessions = new HashMap<String, Session>();
	static final List<Card> cards = new ArrayList<Card>();
	static final List<Txn> txns = new ArrayList<Txn>();
	static final Map<String, Holder> unistream = new HashMap<String, Holder>();
	static final List<String[]> anelik = new ArrayList<String[]>();
	// airline bookings by "prv_id:code": prv_id, code, route, passengers, sum, info (a 7th element marks it paid)
	static final Map<String, String[]> bookings = new HashMap<String, String[]>();
	static final List<String> AIRLINES = Arrays.asList("982", "649", "946", "1285", "1268", "20229", "20230", "21314", "20536");
	static final SecureRandom random = new SecureRandom();
	static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

	// roubles per unit, ISO numbers; the cross-rates are computed from these
	static final String[][] CURRENCIES = { { "RUB", "643", "1" }, { "USD", "840", "30.50" }, { "EUR", "978", "40.20" },
			{ "UAH", "980", "3.80" }, { "KZT", "398", "0.2050" }, { "BYR", "974", "0.0037" }, { "TJS", "972", "6.40" } };
	// CONTACT destination countries: index, name, code (listed by name; the client orders them by index)
	static final String[][] COUNTRIES = { { "6", "Армения", "AM" }, { "7", "Грузия", "GE" }, { "3", "Казахстан", "KZ" },
			{ "1", "Россия", "RU" }, { "4", "Таджикистан", "TJ" }, { "5", "Узбекистан", "UZ" }, { "2", "Украина", "UA" } };
	// traffic police payees by the region part (first two digits) of the OKATO code:
	// region, to_name_f, subdivision, cre (account), rec_bik, kbk, inn, kpp
	static final String[][] OGV = {
			{ "45", "УФК по г. Москве (ГУ МВД России по г. Москве)", "УГИБДД ГУ МВД России по г. Москве", "40101810800000010041", "044583001", "18811630020016000140", "7707089101", "770731005" },
			{ "45", "УФК по г. Москве (ГУ МВД России по г. Москве)", "ОБ ДПС ГИБДД УВД по ЦАО", "40101810800000010041", "044583001", "18811630020016000140", "7707089101", "770731005" },
			{ "40", "УФК по г. Санкт-Петербургу (ГУ МВД России по СПб и ЛО)", "УГИБДД ГУ МВД России по СПб и ЛО", "40101810200000010001", "044030001", "18811630020016000140", "7830002600", "784201001" },
			{ "46", "УФК по Московской области (ГУ МВД России по МО)", "УГИБДД ГУ МВД России по МО", "40101810600000010102", "044583001", "18811630020016000140", "7703037039", "770245001" } };
	// courier delivery points of the card order: region, branch, days after the card is made
	static final String[][] BRANCHES = { { "Москва", "Москва, ул. Тверская, 7", "2" }, { "Москва", "Москва, Ленинский пр-т, 30", "3" },
			{ "Московская область", "Химки, ул. Ленинградская, 1", "4" }, { "Санкт-Петербург", "Санкт-Петербург, Невский пр-т, 28", "3" },
			{ "Новосибирская область", "Новосибирск, Красный пр-т, 25", "7" }, { "Свердловская область", "Екатеринбург, ул. Ленина, 24", "6" } };

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int port = 18080;
		String bind = "127.0.0.1";
		for (int i = 0; i + 1 < args.length; i += 2) {
			String[] v = args[i + 1].split(":", -1);
			if ("--port".equals(args[i])) port = Integer.parseInt(args[i + 1]);
			else if ("--bind".equals(args[i])) bind = args[i + 1];
			else if ("--account".equals(args[i])) {
				Account a = account(v[0]);
				a.password = v[1];
				if (v.length > 2) for (String b : v[2].split(",")) {
					String[] cv = b.split("=");
					a.balances.put(currency(cv[0]), money(cv[1]));
				}
			} else if ("--card".equals(args[i])) {
				Card c = newCard(v[0], v[1], v[2]);
				if (v.length > 3) c.balance = money(v[3]);
			} else if ("--unistream".equals(args[i])) {
				Holder h = new Holder();
				h.card = v[0]; h.last = v[1]; h.first = v[2]; h.middle = v[3];
				unistream.put(h.card, h);
			} else if ("--anelik".equals(args[i])) anelik.add(v);
			else if ("--booking".equals(args[i])) bookings.put(v[0] + ":" + v[1], v);
			else if ("--last-ver".equals(args[i])) lastVersion = args[i + 1];
			else if ("--chunked".equals(args[i])) chunked = Integer.parseInt(args[i + 1]);
			else throw new IllegalArgumentException("unknown option " + args[i]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(bind, port), 0);
		server.createContext("/j2me/xml", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String reply;
				try (InputStream in = ex.getRequestBody()) {
					String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					synchronized (WalletServer.class) {
						reply = process(body);
					}
				} catch (Exception e) {
					e.printStackTrace();
					reply = reply(BAD_REQUEST, "");
				}
				byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				ex.sendResponseHeaders(200, bytes.length > chunked ? 0 : bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			}
		});
		server.start();
		out.println("wallet stub listening on http://" + bind + ":" + port + "/j2me/xml");
	}

	static String process(String body) throws Exception {
		Session session = null;
		Account account = null;
		String xml = body.trim();
		if (body.startsWith("v2.wallet-") || body.startsWith("wallet")) {
			int nl = body.indexOf('\n');
			if (nl < 0) return reply(BAD_REQUEST, "");
			String head = body.substring(0, nl);
			byte[] key;
			if (head.startsWith("v2.wallet-")) {
				String token = head.substring(10, Math.max(10, head.lastIndexOf('-')));
				session = sessions.get(token);
				if (session == null) return reply(NO_SESSION, "");
				account = session.account;
				key = session.key.clone();
				byte[] t = token.getBytes(StandardCharsets.UTF_8);
				for (int i = 0; i < 16; i++) key[i] ^= t[i];
			} else {
				account = accounts.get(head.substring(6));
				if (account == null) return reply(NO_USER, "");
				if (account.password == null) return reply(BAD_PASSWORD, "");
				key = deriveKey(account.phone, account.password);
			}
			xml = decrypt(body.substring(nl + 1), key);
			if (xml == null) return reply(session != null ? NO_SESSION : BAD_PASSWORD, "");
		}
		Request r = new Request(xml);
		out.println("<- " + r.type + (account != null ? " from +" + account.phone : "") + (session != null ? " (session)" : ""));
		if (r.type == null) return reply(BAD_REQUEST, "");
		if ("oauth-token".equals(r.type)) return oauthToken(r);
		if ("pwd-restore".equals(r.type)) return passwordRestore(r);
		if ("feedback-send".equals(r.type)) return feedback(r);
		// every other request comes from a signed-in client: encrypted with its session or password key
		if (account == null || r.terminal != null && !r.terminal.equals(account.phone)) return reply(NO_SESSION, "");
		switch (r.type) {
		case "ping": return reply(OK, balances(account) + (older(r.extra("client-software"), lastVersion) ? "<last-ver>" + lastVersion + "</last-ver>" : ""));
		case "pwd-change": return passwordChange(account, r);
		case "pay": return pay(account, r);
		case "get-delivery-branches": return branches(r);
		case "get-cross-rates": return crossRates(r);
		case "get-contact-countries": return countries();
		case "get-ogv-info": return ogvInfo(r);
		case "get-unistream-info": return unistreamInfo(r);
		case "get-anelik-info": return anelikInfo(r);
		case "vvc-get-cards": return cardList(account);
		case "vvc-cancel-from-card": return cancelFromCard(account, r);
		case "vvc-resend-sms": case "qvc-resend-sms": case "qvc-block": case "qvc-rename": return cardAction(account, r);
		case "qvc-get-payments": return cardPayments(account, r);
		default: return reply(BAD_REQUEST, "");
		}
	}

	// oauth-token: <phone> alone asks for an SMS code and gets back <code> (the handle of that login); then
	// <phone><vcode>SMS code</vcode><code>handle</code> (a new phone is registered here) or <phone><password> gets the
	// <access-token>. The session key is derived from the secret the client proved: the password or the SMS code.
	static String oauthToken(Request r) throws Exception {
		String phone = r.tag("phone"), password = r.tag("password"), code = r.tag("code"), vcode = r.tag("vcode");
		if (phone == null || !phone.matches("\\d{10,15}")) return reply(BAD_FIELD, "");
		Account a = accounts.containsKey(phone) ? accounts.get(phone) : pending.get(phone);
		if (password != null) {
			if (a == null || a.password == null) return reply(NO_USER, "");
			if (!password.equals(a.password)) return reply(BAD_PASSWORD, "");
			return token(a, password);
		}
		if (code != null) {
			if (a == null || !code.equals(a.authCode) || vcode == null || !vcode.equals(a.smsCode)) return reply(BAD_CODE, "");
			a.authCode = a.smsCode = null;
			if (a.password == null) {
				a.password = vcode;
				a.balances.put("643", money("0"));
				out.println("SMS to +" + phone + ": registered, your password is " + vcode);
			}
			return token(a, vcode);
		}
		if (a == null) {
			a = new Account();
			a.phone = phone;
			pending.put(phone, a);
		}
		a.authCode = randomText(16, "abcdefghijklmnopqrstuvwxyz0123456789");
		a.smsCode = randomText(5, "0123456789");
		out.println("SMS to +" + phone + ": confirmation code " + a.smsCode);
		return reply(OK, "<code>" + a.authCode + "</code>");
	}

	// phones that asked for an SMS code and are not registered yet
	static final Map<String, Account> pending = new HashMap<String, Account>();

	static String token(Account a, String secret) throws Exception {
		accounts.put(a.phone, a);
		pending.remove(a.phone);
		Session s = new Session();
		s.account = a;
		s.key = deriveKey(a.phone, secret);
		String token = randomText(32, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");
		sessions.put(token, s);
		return reply(OK, "<access-token>" + token + "</access-token>");
	}

	static String passwordChange(Account a, Request r) {
		String old = r.extra("old_password"), pw = r.extra("new_password");
		if (old == null || !old.equals(a.password)) return reply(BAD_PASSWORD, "");
		if (pw == null || pw.length() == 0) return reply(BAD_FIELD, "");
		a.password = pw;
		return reply(OK, "");
	}

	// pwd-restore: without an answer the client gets a captcha (354 + PNG); the right answer sends a new password
	static String passwordRestore(Request r) throws IOException {
		Account a = r.terminal == null ? null : accounts.get(r.terminal);
		if (a == null) return reply(NO_USER, "");
		String answer = r.extra("captcha");
		if (answer != null) {
			boolean right = answer.trim().equals(a.captcha);
			a.captcha = null;
			if (!right) return reply(BAD_CAPTCHA, "");
			a.password = randomText(6, "0123456789");
			out.println("SMS to +" + a.phone + ": new password " + a.password);
			return reply(OK, "");
		}
		a.captcha = randomText(5, "0123456789");
		out.println("captcha for +" + a.phone + ": " + a.captcha);
		return reply(CAPTCHA, "<captcha>" + Base64.getEncoder().encodeToString(captchaImage(a.captcha)) + "</captcha>");
	}

	static String feedback(Request r) {
		// the client puts "Platform: ..." on the first line; the user's text follows it
		String message = r.extra("message");
		if (message == null || message.substring(message.indexOf('\n') + 1).trim().length() == 0) return reply(BAD_FIELD, "");
		out.println("feedback (type " + r.extra("type") + ") from " + r.extra("phone") + " " + r.extra("email") + ": " + message);
		return reply(OK, "");
	}

	static String lastVersion;
	static int chunked = Integer.MAX_VALUE;

	// whether the client's "J2ME v1.2" (an edition letter may follow) is older than the version given
	static boolean older(String software, String version) {
		if (software == null || version == null) return false;
		String[] have = software.replaceAll("^.* v|[a-z]$", "").split("\\."), want = version.split("\\.");
		for (int i = 0; i < Math.max(have.length, want.length); i++) {
			int h = i < have.length ? Integer.parseInt(have[i]) : 0, w = i < want.length ? Integer.parseInt(want[i]) : 0;
			if (h != w) return h < w;
		}
		return false;
	}

	static String balances(Account a) {
		StringBuilder sb = new StringBuilder("<balances>");
		for (Map.Entry<String, BigDecimal> e : a.balances.entrySet())
			sb.append("<balance code=\"").append(e.getKey()).append("\">").append(e.getValue().toPlainString()).append("</balance>");
		return sb.append("</balances>").toString();
	}

	// pay: one <payment> (prv_id, amount, currency, total, payment_type, source_currency, the form's fields) per payment;
	// with check=1 it is only checked. The payee gets the amount; the source pays the total (see charge).
	// A booking code of an airline is checked against the bookings held; a payment to a held card's number tops the
	// card up, a wallet transfer (pay_type 3005) reaches the wallet it names, a Unistream transfer adds its recipient.
	static String pay(Account a, Request r) {
		boolean check = "1".equals(r.extra("check"));
		List<Request> payments = new ArrayList<Request>();
		Matcher m = Pattern.compile("<payment>(.*?)</payment>", Pattern.DOTALL).matcher(r.xml);
		while (m.find()) payments.add(new Request(m.group(1)));
		if (payments.isEmpty()) return reply(BAD_FIELD, "");
		Map<String, BigDecimal> total = new HashMap<String, BigDecimal>();
		StringBuilder extras = new StringBuilder();
		for (Request p : payments) {
			String prv = p.extra("prv_id"), currency = p.extra("currency"), account = p.extra("account");
			if (prv == null || !prv.matches("\\d+") || currency == null || find(currency) == null
					|| p.extra("source_currency") == null || find(p.extra("source_currency")) == null) return reply(BAD_FIELD, "");
			if (account != null && account.trim().length() == 0) return reply(BAD_FIELD, "");
			BigDecimal amount = amount(p.extra("amount"));
			if (AIRLINES.contains(prv)) {
				String[] b = bookings.get(prv + ":" + account);
				if (b == null) return reply(NOT_FOUND, "");
				if (b.length > 6) return reply(PAID, "");
				if (check) {
					extras.append(extra("sum", b[4])).append(extra("route", b[2])).append(extra("pas_sum", b[3])).append(extra("info", b.length > 5 ? b[5] : ""));
					continue;
				}
				if (amount == null || amount.compareTo(money(b[4])) != 0) return reply(BAD_AMOUNT, "");
			}
			if ("3005".equals(p.extra("pay_type")) && a.phone.equals(account)) return reply(BAD_FIELD, "");
			for (Card c : cards)
				if (c.blocked && c.panFull.equals(account)) return reply(CARD_BLOCKED, "");
			String sum = p.extra("amount");
			// a check may come before a sum is entered
			if (amount == null && !(check && (sum == null || sum.matches("0+([.,]0+)?")))) return reply(BAD_AMOUNT, "");
			String source = currency(p.extra("source_currency"));
			if (amount != null && wallet(p)) total.put(source, charge(p, check).add(total.containsKey(source) ? total.get(source) : money("0")));
		}
		for (Map.Entry<String, BigDecimal> e : total.entrySet()) {
			BigDecimal has = a.balances.get(e.getKey());
			if (has == null || has.compareTo(e.getValue()) < 0) return reply(NO_MONEY, "");
		}
		if (check) return reply(OK, extras.toString());
		for (Request p : payments) {
			String prv = p.extra("prv_id"), currency = currency(p.extra("currency")), account = p.extra("account");
			BigDecimal amount = amount(p.extra("amount")), charge = charge(p, false);
			String from = wallet(p) ? currency(p.extra("source_currency")) : currency;
			if (wallet(p)) credit(a, from, charge.negate());
			record(a, null, prv, account, from, charge.negate(), "payment to " + prv + (wallet(p) ? "" : " from account " + p.extra("payment_type")), 60, 0);
			out.println("  as sent: " + p.xml);
			if (AIRLINES.contains(prv)) {
				String[] b = bookings.get(prv + ":" + account);
				bookings.put(prv + ":" + account, Arrays.copyOf(b, 7));
			}
			Account to = "3005".equals(p.extra("pay_type")) ? accounts.get(account) : null;
			if (to != null) {
				credit(to, currency, amount);
				record(to, null, prv, a.phone, currency, amount, "transfer from +" + a.phone, 60, 0);
			}
			for (Card c : cards)
				if (c.panFull.equals(account) && "643".equals(currency)) {
					c.balance = c.balance.add(amount);
					record(a, c.id, prv, c.pan(), currency, amount, "Insurance", 60, 0);
				}
			Holder h = unistream.get(p.extra("card"));
			if (h != null && p.extra("rec-sname") != null) {
				String[] rec = { p.extra("uni-key"), p.extra("rec-sname"), p.extra("rec-fname"), p.extra("rec-pname") };
				boolean known = false;
				for (String[] k : h.recipients) known |= Arrays.equals(Arrays.copyOfRange(k, 1, 4), Arrays.copyOfRange(rec, 1, 4));
				if (rec[0] == null || rec[0].length() == 0) rec[0] = randomText(10, "0123456789");
				if (!known) h.recipients.add(rec);
			}
		}
		return reply(OK, balances(a));
	}

	// the wallet pays (payment_type 7); otherwise one of the operator's accounts does (1004, 1800, 1801) and the wallet
	// is left alone
	static boolean wallet(Request p) {
		return "7".equals(p.extra("payment_type"));
	}

	// what the payment's source pays: its total (the amount when checked, as the client computes the total only when it
	// pays), converted into the wallet currency chosen at the cross rate that get-cross-rates reports
	static BigDecimal charge(Request p, boolean check) {
		BigDecimal sum = amount(p.extra(check || amount(p.extra("total")) == null ? "amount" : "total"));
		if (!wallet(p)) return sum;
		return sum.multiply(rate(find(p.extra("currency")), find(p.extra("source_currency")))).setScale(2, RoundingMode.HALF_UP);
	}

	static BigDecimal rate(String[] from, String[] to) {
		return new BigDecimal(from[2]).divide(new BigDecimal(to[2]), 4, RoundingMode.HALF_UP);
	}

	static String branches(Request r) {
		String region = r.extra("region");
		if (region == null || region.trim().length() == 0) return reply(BAD_FIELD, "");
		StringBuilder sb = new StringBuilder("<branches>");
		for (String[] b : BRANCHES)
			if (b[0].equalsIgnoreCase(region.trim())) sb.append("<branch").append(attr("name", b[1])).append(attr("days", b[2])).append("/>");
		return reply(OK, sb.append("</branches>").toString());
	}

	static String crossRates(Request r) {
		List<String[]> list = new ArrayList<String[]>();
		list.add(CURRENCIES[0]);
		for (String name : (r.extra("filter") == null ? "" : r.extra("filter")).split(",")) {
			String[] c = find(name.trim());
			if (c == null) return reply(BAD_FIELD, "");
			if (!list.contains(c)) list.add(c);
		}
		StringBuilder sb = new StringBuilder();
		for (String[] from : list)
			for (String[] to : list)
				if (from != to) {
					BigDecimal rate = rate(from, to);
					// the card rate carries a 2% margin
					BigDecimal card = rate.multiply(new BigDecimal("1.02")).setScale(4, RoundingMode.HALF_UP);
					sb.append("<rate").append(attr("from", from[0])).append(attr("to", to[0]))
							.append(attr("rate", rate.toPlainString())).append(attr("rate_qvc", card.toPlainString())).append("/>");
				}
		return reply(OK, sb.toString());
	}

	static String countries() {
		StringBuilder sb = new StringBuilder("<list>");
		for (String[] c : COUNTRIES) sb.append("<item").append(attr("index", c[0])).append(attr("name", c[1])).append(attr("code", c[2])).append("/>");
		return reply(OK, sb.append("</list>").toString());
	}

	// get-ogv-info: the decree number and date are checked, then the payees of the region the OKATO code names
	static String ogvInfo(Request r) {
		String post = r.extra("post"), date = r.extra("post_date"), okato = r.extra("okato");
		if (post == null || !post.matches("(?U)\\d{2}\\w{2}\\d+")) return reply(BAD_FIELD, "");
		if (date == null || parseDate(date, "dd.MM.yyyy") == null || parseDate(date, "dd.MM.yyyy").after(new Date())) return reply(BAD_FIELD, "");
		if (okato == null) return reply(NEED_OKATO, "");
		if (!okato.matches("\\d{11}")) return reply(BAD_OKATO, "");
		StringBuilder sb = new StringBuilder();
		for (String[] o : OGV)
			if (okato.startsWith(o[0]))
				sb.append("<info").append(attr("to_name_f", o[1])).append(attr("subdivision", o[2])).append(attr("cre", o[3]))
						.append(attr("rec_bik", o[4])).append(attr("kbk", o[5])).append(attr("inn", o[6])).append(attr("kpp", o[7]))
						.append(attr("okato", okato)).append("/>");
		if (sb.length() == 0) return reply(BAD_OKATO, "");
		return reply(OK, "<infos>" + sb + "</infos>");
	}

	// get-unistream-info: the holder of the card and the recipients of the transfers paid from it
	static String unistreamInfo(Request r) {
		Holder h = unistream.get(r.extra("card"));
		if (h == null) return reply(NOT_FOUND, "");
		StringBuilder sb = new StringBuilder();
		sb.append(extra("rem-sname", h.last)).append(extra("rem-fname", h.first)).append(extra("rem-pname", h.middle)).append("<recipients>");
		for (int i = 0; i < h.recipients.size(); i++) {
			String[] p = h.recipients.get(i);
			sb.append("<recipient").append(attr("rec-id", String.valueOf(i + 1))).append(attr("uni-key", p[0]))
					.append(attr("rec-sname", p[1])).append(attr("rec-fname", p[2])).append(attr("rec-pname", p[3])).append("/>");
		}
		return reply(OK, sb.append("</recipients>").toString());
	}

	// get-anelik-info: the transfers under that PIN whose remitent is the one named
	static String anelikInfo(Request r) {
		String remitent = r.extra("remitent"), pin = r.extra("pin");
		StringBuilder sb = new StringBuilder();
		for (String[] t : anelik)
			if (t[0].equals(pin) && remitent != null && t[1].equalsIgnoreCase(remitent.trim()))
				sb.append("<recipient").append(attr("bank", t[2])).append(attr("to_name_f", t[3])).append(attr("to_name", t[4]))
						.append(attr("account", t[5])).append("/>");
		if (sb.length() == 0) return reply(NOT_FOUND, "");
		String[] names = remitent.trim().split("\\s+");
		return reply(OK, "<recipients>" + sb + "</recipients>" + extra("from_name_f", names[0])
				+ extra("from_name", names.length > 1 ? names[1] : "") + extra("from_name_p", names.length > 2 ? names[2] : ""));
	}

	static String cardList(Account a) {
		StringBuilder sb = new StringBuilder();
		for (Card c : cards)
			if (c.phone.equals(a.phone) && !c.blocked)
				sb.append("<card").append(attr("id", c.id)).append(attr("pan", c.pan())).append(attr("pan_full", c.panFull))
						.append(attr("exp", c.exp)).append(attr("bal", c.balance.toPlainString())).append(attr("name", c.alias)).append("/>");
		return reply(OK, sb.toString());
	}

	// vvc-cancel-from-card: the amount goes from the card back to the wallet's roubles
	static String cancelFromCard(Account a, Request r) {
		Card c = card(a, r.extra("id"));
		if (c == null || !c.panFull.equals(r.extra("pan_full")) || !c.exp.equals(r.extra("exp"))) return reply(NO_CARD, "");
		if (c.blocked) return reply(CARD_BLOCKED, "");
		BigDecimal amount = amount(r.extra("amount"));
		if (amount == null) return reply(BAD_AMOUNT, "");
		if (amount.compareTo(c.balance) > 0) return reply(NO_MONEY, "");
		c.balance = c.balance.subtract(amount);
		credit(a, "643", amount);
		record(a, c.id, "", c.pan(), "643", amount.negate(), "Debit Account with Presentment EPOS", 60, 0);
		return reply(OK, balances(a));
	}

	static String cardAction(Account a, Request r) {
		Card c = card(a, r.type.startsWith("vvc") ? r.extra("id") : r.extra("card_id"));
		if (c == null || r.type.startsWith("vvc") && (!c.panFull.equals(r.extra("pan_full")) || !c.exp.equals(r.extra("exp"))))
			return reply(NO_CARD, "");
		if (c.blocked) return reply(CARD_BLOCKED, "");
		if ("qvc-block".equals(r.type)) c.blocked = true;
		else if ("qvc-rename".equals(r.type)) {
			String alias = r.extra("alias");
			if (alias == null || alias.trim().length() == 0) return reply(BAD_FIELD, "");
			c.alias = alias.trim();
		} else out.println("SMS to +" + a.phone + ": card " + c.panFull + " exp " + c.exp + " cvv " + c.cvv);
		return reply(OK, "");
	}

	static String cardPayments(Account a, Request r) {
		String pan = r.extra("pan");
		Card c = null;
		for (Card k : cards)
			if (k.phone.equals(a.phone) && (k.panFull.equals(pan) || k.pan().equals(pan) || k.id.equals(pan) || pan != null && pan.equals(k.alias))) c = k;
		if (c == null) return reply(NO_CARD, "");
		Date from = parseDate(r.extra("from"), "dd.MM.yyyy HH:mm:ss"), till = parseDate(r.extra("till"), "dd.MM.yyyy HH:mm:ss");
		if (from == null) from = parseDate(r.extra("from"), "yyyy-MM-dd HH:mm:ss");
		if (till == null) till = parseDate(r.extra("till"), "yyyy-MM-dd HH:mm:ss");
		if (from == null || till == null || from.after(till)) return reply(BAD_FIELD, "");
		StringBuilder sb = new StringBuilder();
		for (Txn t : txns)
			if (c.id.equals(t.cardId) && !t.date.before(from) && !t.date.after(till)) {
				String sum = (t.amount.signum() < 0 ? "" : "+") + t.amount.toPlainString();
				sb.append("<txn").append(attr("account", t.account)).append(attr("amount", sum)).append(attr("auth_code", String.valueOf(t.id % 1000000)))
						.append(attr("comment", t.comment)).append(attr("date", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(t.date)))
						.append(attr("error_code", String.valueOf(t.error))).append(attr("orig_amount", t.amount.abs().toPlainString() + " " + find(t.currency)[0]))
						.append(attr("status", String.valueOf(t.status))).append(attr("trm_id", t.prvId)).append(attr("txn_id", String.valueOf(t.id))).append("/>");
			}
		return reply(OK, sb.toString());
	}

	// --- the ledger ---

	static Account account(String phone) {
		Account a = accounts.get(phone);
		if (a == null) {
			a = new Account();
			a.phone = phone;
			accounts.put(phone, a);
		}
		return a;
	}

	static Card newCard(String phone, String panFull, String exp) {
		Card c = new Card();
		c.id = String.valueOf(1001 + cards.size());
		c.phone = phone;
		c.panFull = panFull;
		c.exp = exp;
		c.cvv = randomText(3, "0123456789");
		c.balance = money("0");
		cards.add(c);
		return c;
	}

	static Card card(Account a, String id) {
		for (Card c : cards)
			if (c.phone.equals(a.phone) && c.id.equals(id)) return c;
		return null;
	}

	static void credit(Account a, String currency, BigDecimal amount) {
		BigDecimal b = a.balances.get(currency);
		a.balances.put(currency, (b == null ? money("0") : b).add(amount));
	}

	static Txn record(Account a, String cardId, String prvId, String account, String currency, BigDecimal amount, String comment, int status, int error) {
		Txn t = new Txn();
		t.id = 1000000 + txns.size() + 1;
		t.cardId = cardId;
		t.prvId = prvId;
		t.account = account;
		t.currency = currency;
		t.amount = amount;
		t.comment = comment;
		t.status = status;
		t.error = error;
		t.date = new Date();
		txns.add(t);
		out.println("txn " + t.id + " +" + a.phone + " " + amount.toPlainString() + " " + find(currency)[0] + " " + comment);
		return t;
	}

	// --- helpers ---

	static String[] find(String currency) {
		for (String[] c : CURRENCIES)
			if (c[0].equalsIgnoreCase(currency) || c[1].equals(currency)) return c;
		return null;
	}

	static String currency(String nameOrCode) {
		String[] c = find(nameOrCode);
		if (c == null) throw new IllegalArgumentException("unknown currency " + nameOrCode);
		return c[1];
	}

	static BigDecimal money(String s) {
		return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
	}

	// a positive sum with at most two decimals, or null
	static BigDecimal amount(String s) {
		if (s == null || !s.trim().matches("\\d+([.,]\\d{1,2})?")) return null;
		BigDecimal v = money(s.replace(',', '.'));
		return v.signum() > 0 ? v : null;
	}

	static Date parseDate(String s, String pattern) {
		if (s == null) return null;
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		try {
			return f.parse(s.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	static String randomText(int length, String alphabet) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		return sb.toString();
	}

	static String reply(int code, String body) {
		if (code != OK) out.println("-> result " + code);
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><result-code>" + code + "</result-code>" + body + "</response>";
	}

	static String attr(String name, String value) {
		return " " + name + "=\"" + escape(value == null ? "" : value) + "\"";
	}

	static String extra(String name, String value) {
		return "<extra name=\"" + name + "\">" + escape(value) + "</extra>";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// the request XML, read leniently: the client writes most extras unescaped
	static class Request {
		final String xml, type, terminal;

		Request(String xml) {
			this.xml = xml;
			type = tag("request-type");
			terminal = tag("terminal-id");
		}

		String tag(String name) {
			Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
			return m.find() ? unescape(m.group(1)) : null;
		}

		String extra(String name) {
			Matcher m = Pattern.compile("<extra name=\"" + Pattern.quote(name) + "\"\\s*(/>|>(.*?)</extra>)", Pattern.DOTALL).matcher(xml);
			return m.find() ? (m.group(2) == null ? "" : unescape(m.group(2))) : null;
		}

		static String unescape(String s) {
			return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
		}
	}

	// --- crypto, as AccountSession.deriveKey and ServerRequest.encryptRequest do it ---

	static byte[] deriveKey(String phone, String password) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] m1 = md5.digest(password.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : m1) hex.append(String.format("%02x", b & 0xff));
		byte[] salt = md5.digest((phone + hex).getBytes(StandardCharsets.UTF_8));
		byte[] key = new byte[24];
		System.arraycopy(m1, 0, key, 0, 16);
		System.arraycopy(salt, 8, key, 16, 8);
		for (int i = 0; i < 8; i++) key[i + 8] ^= salt[i];
		return key;
	}

	// the XML, or null when the data does not decrypt to a request (a wrong key)
	static String decrypt(String base64, byte[] key) {
		try {
			byte[] data = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
			String xml = new String(c.doFinal(data), StandardCharsets.UTF_8).trim();
			return xml.startsWith("<?xml") || xml.startsWith("<request>") ? xml : null;
		} catch (Exception e) {
			return null;
		}
	}

	// --- the captcha: digits drawn from a 3x5 dot font, scaled, with noise ---

	static final int[] DIGITS = { 0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7292, 0x7BEF, 0x7BCF };

	static byte[] captchaImage(String text) throws IOException {
		int scale = 5;
		BufferedImage img = new BufferedImage(text.length() * 4 * scale + 2 * scale, 9 * scale, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				img.setRGB(x, y, random.nextInt(6) == 0 ? 0xA0A0A0 : 0xFFFFFF);
		for (int i = 0; i < text.length(); i++) {
			int bits = DIGITS[text.charAt(i) - '0'], top = scale + random.nextInt(3 * scale);
			for (int row = 0; row < 5; row++)
				for (int col = 0; col < 3; col++)
					if ((bits >> (14 - row * 3 - col) & 1) != 0)
						for (int dx = 0; dx < scale; dx++)
							for (int dy = 0; dy < scale; dy++)
								img.setRGB(scale + (i * 4 + col) * scale + dx, top + row * scale + dy, 0x202060);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}
}

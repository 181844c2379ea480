/*
 * Sends one XML request to the wallet server on a background thread and reports the outcome to a
 * RequestListener. send stores the request and listener, starts a 20-second timer and a thread
 * that enters run, which builds the XML from the RequestData, wraps or encrypts it, posts it,
 * decrypts a "B64" reply, checks the result code, lets the request parse its part and then reads
 * balances and version data into shared state. The status field records how far the exchange got
 * and selects the text in buildErrorMessage. cancel may be called from another thread and sets a
 * flag that run checks between steps. The progress listener and error-code table are static and
 * shared by all instances.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.xmlpull.v1.XmlPullParser;

public final class ServerRequest implements Runnable, Cancellable {
	    
	/**
	 * Progress marker: -10 while building, -20 to -70 through the connection steps, the HTTP code
	 * for a moment, -100 once the body is read and -120 while parsing.
	 */
	public int status;
	
	/**
	 * Shown after the status in error text whenever it differs from "0".
	 */
	private String suffix;
	
	/**
	 * Becomes true once the body has been flushed to the connection.
	 */
	public boolean sent;	
	/**
	 * Last failure from building or the exchange; buildErrorMessage prints it for statuses -20 to
	 * -50.
	 */
	public Throwable error;
	
	/**
	 * Written by cancel on another thread and read by the worker, hence volatile.
	 */
	private volatile boolean cancelled;
	
	private RequestData request;
	private RequestListener listener;

	private static ProgressListener progressCallback;

	private HttpConnection connection;

	private InputStream input;

	private OutputStream output;
	
	private TimerTask timeoutTask;
	private Timer timer;
	
	public ServerRequest() {
		this.status = 0;
		this.suffix = "0";
		this.sent = false;
		this.error = null;
		this.cancelled = false;
		this.request = null;
		this.listener = null;
	}
	
	/**
	 * Filled by loadSystemInfo; postRequest reads platformName to decide on extra headers.
	 */
	public static String platformName;
	public static String profiles;
	public static String configuration;
	
	/**
	 * Each becomes an extra element of the request only when it is not null.
	 */
	private static String imei;
	private static String cellId;
	
	public static void setProgressCallback(ProgressListener pc) {
		progressCallback = pc;
	}
	    
	private static String lang = "ru";
	
	/**
	 * Built once when the class loads, from lang as declared above, so later changes to lang do
	 * not reach it.
	 */
	public static String updateUrl = "https://wallet.example/mobile/" + lang +
												"/full/wallet.jad";
	public static void loadSystemInfo() {
				
		platformName = System.getProperty("microedition.platform");
		profiles = System.getProperty("microedition.profiles");
		configuration = System.getProperty("microedition.configuration");
	}

	private String loadingText = "Загрузка";

	/**
	 * Returns at once; the exchange runs on a new thread and its result arrives through the
	 * listener callbacks.
	 */
	public final void send(RequestData request, RequestListener listener) {
		
		if (progressCallback != null) {
			progressCallback.onStart(this);
			progressCallback.setBusy(true);			
		}

		this.request = request;
		this.listener = listener;
		
		timeoutTask = new TimeoutTask();		
		timer = new Timer();
		// After 20 seconds TimeoutTask puts the progress listener back into busy mode; run cancels
		// the timer when it finishes.
		timer.schedule(timeoutTask, 20000);
		
		new Thread(this).start();
	}
	
	/**
	 * Builds, sends and parses one exchange; each path ends in at most one listener callback, and
	 * none after cancel.
	 */
	public final synchronized void run() {
		
		status = 0;
		byte[] response = null;
		
		// Failures leave through break exchange so the timer cleanup after the block still runs.
		exchange: {
			byte[] data;
			
			try {
				
				status = -10;			
				
				AccountSession accountState = AccountSession.getInstance();

				StringBuffer out = new StringBuffer(30);
				
				out.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

				out.append("<request>");
				out.append("<request-type>").append(request.getRequestType()).append("</request-type>");
				
				// oauth-token and feedback-send carry neither identity field, pwd-restore carries
				// the terminal id without the token, and all other types carry both.
				boolean insertTerminalId = true;
				boolean insertToken = true;
				
				if ("oauth-token".equals(request.getRequestType())) {
					insertTerminalId = false;
					insertToken = false;
				}

				if ("feedback-send".equals(request.getRequestType())) {
					insertTerminalId = false;
					insertToken = false;
				}
				
				if ("pwd-restore".equals(request.getRequestType())) {
					insertToken = false;
				}
				
				if (insertTerminalId) {
					out.append("<terminal-id>")
						.append(StreamUtil.escapeXml(accountState.getPhone()))
						.append("</terminal-id>");
				}
				
				if (insertToken) {
					out.append(formatExtra("token", StreamUtil.escapeXml(accountState.accessToken)));				
				}
				
				if (imei != null) {
					out.append(formatExtra("imei", StreamUtil.escapeXml(imei)));
				}
				
				if (cellId != null) {
					out.append(formatExtra("CELL-ID", StreamUtil.escapeXml(cellId)));
				}
										
				// oauth-token names the client, pwd-restore adds nothing, and others get a
				// client-software extra such as "J2ME v" plus the version plus "l" for the Lite
				// edition.
				if ("oauth-token".equals(request.getRequestType())) {
					String clientId = "j2me";
					
					// platform type 4 is BlackBerry
					if (AppDisplay.platform == 4) {
						clientId = "blackberry";
					}
					
					out.append("<client-id>").append(clientId).append("</client-id>");
				} else if (!"pwd-restore".equals(request.getRequestType())) {
					String clientSoftware = "J2ME";
					
					if (AppDisplay.platform == 4) {
						clientSoftware = "BlackBerry";
					}
					
					out.append("<extra name=\"client-software\">")
							.append(clientSoftware)
							.append(" v")
							.append(AppSettings.getInstance().version);		
					
					if ("Lite".equals(AppController.edition)) {
						out.append("l");
					} else if ("Medium".equals(AppController.edition)) {
						out.append("m");
					} 
		
					out.append("</extra>");
				}
							
				request.appendTo(out);		
		
				out.append("</request>");
				String s = out.toString();
				
				// feedback-send and pwd-restore go as plain XML; every other type is wrapped as
				// chosen below.
				if (!"feedback-send".equals(request.getRequestType()) && 
						!"pwd-restore".equals(request.getRequestType())) {
				
				    byte[] xml = s.getBytes(StreamUtil.defaultEncoding());

				    out.delete(0, out.length());
					
					boolean encrypt = true;
					boolean passwordKey = false;
					String header = null;
					
					// With no token or stored flag 2 or 6, the XML goes unencrypted when the
					// password is empty or the flag is 2 or 6, and otherwise is encrypted with the
					// key alone under a "wallet" plus phone header; with a usable token it is
					// encrypted with the key mixed with the token under a "v2.wallet-" header.
					if (AccountSession.getInstance().accessToken == null || "".equals(AccountSession.getInstance().accessToken) || AccountSession.getInstance().getStoredFlag() == 2 || AccountSession.getInstance().getStoredFlag() == 6) {					
						
						if (AccountSession.getInstance().getPassword() == null || "".equals(AccountSession.getInstance().getPassword()) ||
								AccountSession.getInstance().getStoredFlag() == 6 || AccountSession.getInstance().getStoredFlag() == 2) {
							passwordKey = false;
							encrypt = false;
						} else {
							
							header = "wallet" + AccountSession.getInstance().getPhone() + '\n'; 
							encrypt = true;
							passwordKey = true;
						}
					} else {
						String prefix =  "j2me";
						
						if (AppDisplay.platform == 4) {
							prefix = "blackberry";
						}
						
						header = "v2.wallet-" + AccountSession.getInstance().accessToken + "-" +  prefix + '\n';
		
						encrypt = true;
						passwordKey = false;
					}
					
					if (encrypt) {
	                    out.append(header);
						// Passing null for the password case keeps the key unmixed in
						// encryptRequest.
						out.append(encryptRequest(xml,
							AccountSession.getInstance().getKeyBytes(), passwordKey ? null :
														 AccountSession.getInstance().accessToken));
					} else {
						out.append(new String(xml, StreamUtil.defaultEncoding()));
					}
					
					s = out.toString();	
				}
				
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream dataOut = new DataOutputStream(bytes);
				
				// writeUTF prepends a two-byte length that postRequest leaves out; text over 65535
				// encoded bytes throws here and is reported with status -10.
				dataOut.writeUTF(s);
				dataOut.flush();
				StreamUtil.close(dataOut);
				
				data = bytes.toByteArray();
			
				bytes.flush();
				StreamUtil.close(bytes);
			} catch (Throwable th) {
				handleError(th);
				break exchange;
			}
		
			try {
				if (!cancelled) {
					response = receiveResponse(serverUrl(), data);
				}
				  
				if (cancelled) {
					break exchange;
				}
			} catch (Throwable th) {
				error = th;
				
				// After an IOException the thread waits three seconds before reporting the
				// connection error.
				if (th instanceof IOException) {
					
					try {
						Thread.sleep(3000);
					} catch (Exception e) {
					}				
				}
			} finally {
				// Closed on every path, including cancel and failure.
				closeConnections();							
			}
			
			if (!cancelled)	{
				// Any status other than -100 means the body was never fully read, so the error
				// text follows the last step reached.
				if (status != -100) {
					if (progressCallback != null) {
						progressCallback.onEnd(); 
					}
					listener.onConnectionError(request, buildErrorMessage(), this);
				} else {
					status = -120;
				
					XmlParser parser;
					try {
						parser = new XmlParser(new InputStreamReader(
										new ByteArrayInputStream(response),
														StreamUtil.defaultEncoding()));
					} catch (Throwable th) {
						handleError(th);
						break exchange;
					}
		
					ServerResponse res = null;
					
					// Requests that skip this check go straight to their own parsing and report
					// result code 0.
					if (request.checksResultCode()) {
						try {
							res = parseResult(parser);
						} catch (Throwable th) {
							handleError(th);
							break exchange;
						}
			
						if (res != null && res.code != 0) {
							switch (res.code) {
							// These three codes skip onServerError and continue to normal parsing,
							// reaching onResponse with their code.
							case 354:
							case 0x35C:
							case 0x14F:
								break;
			
							default:
								if (progressCallback != null) {
									progressCallback.onEnd();
								}
								// Without a message attribute the catalog text is used, or the
								// bare number when the code is unknown.
								listener.onServerError(request,
									res.message == null ? ServerRequest.errorText(res.code) : res.message, res.code);
									break exchange;
							}
						}
					}
					
					try {
						request.parseResponse(parser);
					} catch (Throwable th) {
						handleError(th);
						break exchange;
					}

					// Failures here are ignored, so the response is still delivered.
					try {
						parseBody(parser);
					} catch (Throwable ignore) {					
					}
					
					if (progressCallback != null) {
						progressCallback.onEnd();
					}
					
					listener.onResponse(request, request.getResultMessage(), this, res == null ? 0 : res.code);
				}
			}
		}
				
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timer.cancel();
		}				
	}
	
	/**
	 * A second call does nothing; closing the connection can make a blocked read in the worker
	 * fail, after which run sees the flag and reports nothing.
	 */
	public final void cancel() {
		if (cancelled) {
			return;
		}
		
		cancelled = true;
		
		if (progressCallback != null) {		
			progressCallback.onEnd();
		}
		
		closeConnections();
	}
	
	public final String getName() {
		return loadingText;
	}
	
	/**
	 * Reports a building or parsing failure through onRequestError with text based on the current
	 * status.
	 */
	private void handleError(Throwable th) {
		error = th;
		
		if (progressCallback != null) {		
			progressCallback.onEnd();
		}

		listener.onRequestError(request, buildErrorMessage(), this);
	}
	
	/**
	 * A reply starting with "B64" is Base64 text after four bytes, the prefix and one more, and is
	 * decrypted in 8-byte blocks with the account key whose first 16 bytes are XORed with the
	 * first 16 bytes of the access token.
	 */
	private byte[] receiveResponse(String url, byte data[])	throws IOException {

		byte[] response = postRequest(url, data); 
		
		// a "B64" prefix marks an encoded, encrypted response
		if (response[0] == 'B' && response[1] == '6' &&	response[2] == '4') {
			byte[] encoded = new byte[response.length - 4];
			System.arraycopy(response, 4, encoded, 0, encoded.length);
			
			response = Base64.decode(
					new String(encoded, StreamUtil.defaultEncoding()).toCharArray());
							
			// Works on a copy so the stored key bytes stay unchanged.
			byte[] key = new byte[AccountSession.getInstance().getKeyBytes().length];
			System.arraycopy(AccountSession.getInstance().getKeyBytes(), 0, key, 0, key.length);
			
			byte[] token = new byte[16];
			
			System.arraycopy(AccountSession.getInstance().accessToken.getBytes(StreamUtil.defaultEncoding()), 0, token, 0, token.length);

			for (int i = 0; i < token.length; i++) {				
				key[i] ^= token[i];
			}
						
			BlockCipher cipher = new BlockCipher(key);			
			byte[] tempData = new byte[response.length];
			
			System.arraycopy(response, 0, tempData, 0, tempData.length);				
			
			for (int i = 0; i < tempData.length; i += 8) {				
				cipher.decryptBlock(tempData, i, response, i);
			}
		}
		
		return response;
	}
	
	/**
	 * Steps status from -20 to -100 as the connection is opened, written, read and finished, so a
	 * failure leaves the last step reached; returns null when cancelled partway.
	 */
	private byte[] postRequest(String url, byte[] data) throws IOException {
		
		status = -20;
		
		// probes for the BlackBerry API; the result is not used
		try {		
			Class.forName("net.rim.device.api.ui.Color");
		} catch (Exception e) {
		}

		connection = (HttpConnection) Connector.open(url,
		Connector.READ_WRITE, true);

		connection.setRequestMethod("POST");				
		
		try {
			if (platformName.indexOf("intent") == -1) {
				connection.setRequestProperty("Connection",
						"keep-alive");

				// Matches the byte count written below, which omits the writeUTF header.
				connection.setRequestProperty("Content-Length",
						String.valueOf(data.length - 2));
			}
		} catch (Exception e) {
			
		}
		
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		
		status = -30;

		output = connection.openOutputStream();

		if (cancelled) {
			return null;
		}

		if (progressCallback != null) {
			progressCallback.setBusy(false);
		}

		status = -40;

		// the first two bytes are the writeUTF length header
		output.write(data, 2, data.length - 2);
		output.flush();
		
		sent = true;

		if (cancelled) {
			return null;
		}

		status = -50;

		input = connection.openInputStream();
		
		status = -60;							
		status = connection.getResponseCode();
										
		// getLength gives -1 when the server sends no length, and that case reads up to the end of
		// the stream.
		int responseLength = (int) connection.getLength();
			
		status = -70;
		byte[] response = new byte[Math.max(responseLength, 0)];

		// without a Content-Length (e.g. a chunked reply) the reply runs to the end of the stream
		if (responseLength < 0) {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (int b = input.read(); b != -1; b = input.read()) all.write(b);
			response = all.toByteArray();
		}

		// Keeps reading until the declared length is filled, checking for cancel before each read.
		if (responseLength > 0) {
			int offset = 0;					
			
			do {
				if (cancelled) {
					return null;
				}
				
				int read = input.read(response, offset,
						responseLength - offset);
				offset += read;
			} while (offset < responseLength);
		}
			
		status = -100;										
		
		return response;
	}
	
	private void closeConnections() {
		StreamUtil.close((Connection) null);
		StreamUtil.close(connection);
		StreamUtil.close(input);
		StreamUtil.close(output);		
	}

    /**
     * Base64-decodes, decrypts 8-byte blocks with a copy of the key and trims, which drops the
     * space padding that encryptRequest adds.
     */
    public static final String decryptSimple(String data, byte[] key) {

        byte[] temp = Base64.decode(data);
        byte[] bData = new byte[temp.length];
        System.arraycopy(temp, 0, bData, 0, temp.length);

        byte[] bKey = new byte[key.length];
        System.arraycopy(key, 0, bKey, 0, bKey.length);

        BlockCipher cipher = new BlockCipher(bKey);

        byte[] tempData = new byte[bData.length];
        byte[] result = new byte[bData.length];
        
        System.arraycopy(bData, 0, tempData, 0, bData.length);

        int i = 0;
        
        while (i < tempData.length) {
        	cipher.decryptBlock(tempData, i, result, i);
        	i += 8;
		}
        
        return (new String(result)).trim();
    }

    /**
     * Encrypts with the key alone, without mixing in a token.
     */
    public static final String encryptString(String data, byte[] key)
            throws UnsupportedEncodingException {

        return encryptRequest(data.getBytes(StreamUtil.defaultEncoding()), key, null);
    }

    /**
     * Copies the key, XORs its first 16 bytes with the first 16 bytes of a non-empty token, pads
     * the data with spaces to a multiple of 8, encrypts block by block and Base64-encodes the
     * result.
     */
    private static String encryptRequest(byte[] data, byte[] key, String accessToken)
            throws UnsupportedEncodingException {
    	
        byte[] temp = new byte[data.length];
        
        System.arraycopy(data, 0, temp, 0, temp.length);

        byte[] bKey = new byte[key.length];
        System.arraycopy(key, 0, bKey, 0, key.length);
        
        if (accessToken != null && accessToken.length() > 0) {
            byte[] tokenBytes = new byte[16];        
            System.arraycopy(accessToken.getBytes(StreamUtil.defaultEncoding()), 0, tokenBytes,
                            0, tokenBytes.length);
        
            for (int i = 0; i < tokenBytes.length; i++) {
                bKey[i] ^= tokenBytes[i];
			}            
		}

        BlockCipher crypter = new BlockCipher(bKey);

        int bytes = data.length;
        
        // For example 13 bytes leaves 5 over, so 3 are added to make 16.
        if (bytes % 8 != 0) {
            bytes += 8 - bytes % 8;
		}
        
        byte[] bData = new byte[bytes];
        byte[] bPayload = new byte[bytes];
        
        System.arraycopy(temp, 0, bData, 0, temp.length);
        
        for (int i = temp.length; i < bytes; i++) {
			bData[i] = ' ';
		}
        
        int i = 0;
        
        while (i < bytes) {
        	crypter.encryptBlock(bData, i, bPayload, i);
        	i += 8;
		}
        
        return Base64.encode(bPayload);        
    }
	
    /**
     * The value goes in as given; callers escape it first.
     */
    public static String formatExtra(String name, String value) {
		return "<extra name=\"" + name + "\">" + value + "</extra>";
	}
    
    /**
     * Checks at most 100 parser events for a result-code start tag; a missing tag throws
     * IOException and non-numeric text throws NumberFormatException, both reported by run through
     * handleError.
     */
    private static ServerResponse parseResult(XmlParser parser)
			throws IOException {

		for (int i = 0; i < 100; i++) {

			parser.next();
			if ("result-code".equals(parser.getName()) && parser.getEventType() == XmlPullParser.START_TAG) {
				ServerResponse sr = new ServerResponse();

				sr.message = parser.getAttributeValue("message");
				
				if (sr.message == null) {
					sr.message = parser.getAttributeValue("msg");
				}
				sr.code = Integer.parseInt(parser.nextText());

				return sr;
			}
		}

		throw new IOException("Result code not found");
	}
    
	/**
	 * Reads the rest of the document: a balances element replaces all stored balances, and
	 * last-ver updates the offered version.
	 */
	private static void parseBody(XmlParser parser) {
		
		while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {			 
			if ("balances".equals(parser.getName()) && parser.getEventType() == XmlPullParser.START_TAG) {
				AccountSession.getInstance().balances.clear();
				
				while (parser.getEventType() != XmlPullParser.END_TAG || !"balances".equals(parser.getName())) {					
					if ("balance".equals(parser.getName()) && parser.getEventType() == XmlPullParser.START_TAG) {
						
						String code = parser.getAttributeValue("code");
						String sum = parser.nextText();
						
						AccountSession.getInstance().putBalance(code, sum);						
					}
					parser.next();
				}				
								
			} else if ("last-ver".equals(parser.getName()) && parser.getEventType() == XmlPullParser.START_TAG) {
				// a version not known before is offered once; "no" on the offer clears updateAvailable
				String version = parser.nextText();
				AppSettings.getInstance().updateAvailable |= !version.equals(AppSettings.getInstance().newVersion);
				AppSettings.getInstance().newVersion = version;
			}

			parser.next();
		}		
	}

	/**
	 * Picks text by status, adds the error for the -20 to -50 connection steps, then appends the
	 * code, e.g. status -10 gives the request-building message followed by a code line with -10.
	 */
	private String buildErrorMessage() {
		String result;

		switch (this.status) {
		case -20:
		case -30:
		case -40:
		case -50:
			result = error instanceof SecurityException ? 
							"Доступ в интернет не разрешен" :
							"Невозможно подключиться. Проверьте настройки сети";
			
			result += "\n\n" + error.toString();
			
			break;
		case -10:
			result = "Ошибка при формировании запроса";
			break;
		case -120:
			result = "Ошибка при чтении ответа от сервера";
			break;
		case 408:
		case 504:
			result = "Превышено время ожидания";
			break;
		default:
			result = "Невозможно подключиться. Проверьте настройки сети";
			break;
		}

		result += "\nКод: " + this.status;
		if (!this.suffix.equals("0")) {
			result = result + "/" + this.suffix;
		}
		return result;
	}
	
	public static LoadTask createErrorCatalog() {
		return new ErrorCatalog();
	}

	private static Hashtable errorCodes = null;
		
	/** The text of a result code from /errorcodes, or null when it is unknown or not loaded. */
	public static String errorMessage(int code) {
		return errorCodes == null ? null : (String) errorCodes.get(new Integer(code));
	}

	/**
	 * Falls back to the number as text, e.g. an unknown 42 gives "42".
	 */
	private static String errorText(int code) {
		Integer i = new Integer(code);
		
		String result = errorMessage(code);
		
		if (result == null) {
			result = i.toString();
		}
		
		return result;
	}

	static ProgressListener getProgressCallback() {
		return progressCallback;
	}

	static Hashtable getErrorCodes() {
		return errorCodes;
	}

	/**
	 * Returns its argument so a caller can install and use a table in one expression.
	 */
	static Hashtable setErrorCodes(Hashtable errorCodes) {
		ServerRequest.errorCodes = errorCodes;
		return errorCodes;
	}

	/** The app property "Wallet-Server-Url", else the built-in server. */
	public static String serverUrl() {
		String url = AppController.instance == null ? null
				: AppController.instance.getAppProperty("Wallet-Server-Url");
		return url == null ? "https://wallet.example/j2me/xml" : url;
	}

	/**
	 * Result code and optional message read by parseResult.
	 */
	private static final class ServerResponse {
		int code;
		String message;
	}
}

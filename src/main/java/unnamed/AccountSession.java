/*
 * Keeps the one account's phone, password, PIN, tokens, balances and status value, and builds and
 * reads the XML bodies for the ping, oauth-token, pwd-change and check-user calls. Each request
 * method first sets requestType and then passes this object to ServerRequest. appendTo and
 * parseResponse both branch on that shared field, so requestType must be set before sending. The
 * object is also the owner and the only entity of its record store, and save must write fields in
 * exactly the order that load(DataInputStream) reads them. Use getInstance so the store is
 * attached.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public final class AccountSession implements RequestData, Entity, RecordStoreOwner, LoadTask
{
  public final boolean isAuthenticated()
  {
    // state starts at -1, checkUser sets it to -2, and applyResult replaces it with an operator
    // id.
    return state == 2;
  }
  
  public final boolean isPending()
  {
    return state == 1;
  }
  
  public final boolean isDone()
  {
    // Walks the provider list to the first node whose code equals state, and decides on that node
    // alone. That node counts as done if its parent code is 900 or state is 3.
    for ( int i = 0; i < ProviderList.getInstance().size(); i++ )
      if ( ( ( ProviderNode ) ProviderList.getInstance().elementAt( i ) ).getCode() == state )
        if ( ( ( ProviderNode ) ProviderList.getInstance().elementAt( i ) ).getParentCode() == 900 || state == 3 )
          return true;
        else
          return false;
    // When no provider code matches, only state 3 counts as done.
    if ( state == 3 )
      return true;
    else
      return false;
  }
  
  public final int getState()
  {
    return state;
  }
  
  /** Stores the operator id found by checkUser's phone lookup. */
  static void applyResult( AccountSession session, int operatorId )
  {
    // Afterwards state holds a provider code, which isDone then looks up in ProviderList.
    session.state = operatorId;
  }
  
  /**
   * Both flags stay true and control how save encodes the password and PIN. load reads the stored
   * flags into locals of the same names, so loading never changes these fields.
   */
  private boolean passwordEncrypted = true;
  private boolean pinEncrypted = true;
  public static AccountSession getInstance()
  {
    if ( instance == null )
    {
      instance = new AccountSession();
      // The store is built after the constructor because it needs the finished instance as its
      // owner.
      instance.store = new RecordStoreManager( instance );
    }
    
    return instance;
  }
  
  public final void setPassword( String password )
  {
    this.password = password;
    try
    {
      // The key is derived again from the new password and the current phone. Any failure is
      // swallowed and the previous keyBytes are kept.
      keyBytes = deriveKey();
    }
    catch ( Throwable e )
    {
    }
  }
  
  public final void clearPassword()
  {
    // keyBytes is left as is, so getKeyBytes keeps returning the key from the old password.
    password = null;
  }
  
  public final String getPassword()
  {
    return password;
  }
  
  private AccountSession()
  {
    // Order matters to filterCountryCodes, where a shorter code listed after a longer matching one
    // is skipped.
    countryCodes = new Vector();
    countryCodes.addElement( new CountryItem( "RU", "7" ) );
    countryCodes.addElement( new CountryItem( "GE", "9955" ) );
    countryCodes.addElement( new CountryItem( "PA", "507" ) );
    countryCodes.addElement( new CountryItem( "GB", "44" ) );
    countryCodes.addElement( new CountryItem( "TJ", "992" ) );
    countryCodes.addElement( new CountryItem( "LT", "370" ) );
    countryCodes.addElement( new CountryItem( "IL", "972" ) );
    countryCodes.addElement( new CountryItem( "KG", "996" ) );
    countryCodes.addElement( new CountryItem( "UA", "380" ) );
    countryCodes.addElement( new CountryItem( "VN", "84" ) );
    countryCodes.addElement( new CountryItem( "TR", "90" ) );
    countryCodes.addElement( new CountryItem( "AZ", "994" ) );
    countryCodes.addElement( new CountryItem( "AM", "374" ) );
    countryCodes.addElement( new CountryItem( "LV", "371" ) );
    countryCodes.addElement( new CountryItem( "IN", "91" ) );
    countryCodes.addElement( new CountryItem( "TH", "66" ) );
    countryCodes.addElement( new CountryItem( "MD", "373" ) );
    countryCodes.addElement( new CountryItem( "US", "1" ) );
    countryCodes.addElement( new CountryItem( "JP", "81" ) );
    countryCodes.addElement( new CountryItem( "UZ", "998" ) );
    countryCodes.addElement( new CountryItem( "KZ", "77" ) );
    
    // Maps currency names to the numeric codes that balance entries use as keys.
    // getCurrencyNameByCode and getCurrencyCodeByName search it in both directions.
    currencyCodes = new Vector();
    currencyCodes.addElement( new CurrencyCode( "RUB", "643" ) );
    currencyCodes.addElement( new CurrencyCode( "KZT", "398" ) );
    currencyCodes.addElement( new CurrencyCode( "USD", "840" ) );
    currencyCodes.addElement( new CurrencyCode( "UAH", "980" ) );
    currencyCodes.addElement( new CurrencyCode( "EUR", "978" ) );
    currencyCodes.addElement( new CurrencyCode( "BYR", "974" ) );
    currencyCodes.addElement( new CurrencyCode( "TJS", "972" ) );
    
    // Seeds one zero balance under code 643 (RUB in the table above), so getBalanceText has a line
    // before the first ping.
    balances.put( "643", "0.0" );
  }
  
  public final void checkUser( String phone )
  {
    this.phone = phone;
    
    // -2 matches none of 1, 2 or 3, so isPending, isAuthenticated and isDone (through its state 3
    // case) are false until the lookup result arrives through applyResult.
    state = -2;
    
    PhoneLookup lookup = new PhoneLookup( null );
    lookup.setPhone( phone );
    lookup.setCallback( new ResultUpdateTask( this, lookup ) );
    lookup.start();
  }
  
  public final Vector filterCountryCodes( String phone )
  {
    Vector result = new Vector();
    
    // Returns an empty list for a null or empty phone, so callers need no null check.
    if ( phone == null || phone.length() == 0 )
      return result;
    
    // l is the length of the last match, cut to the phone's length. A code is only taken if it is
    // at least that long.
    int l = 0;
    
    for ( int i = 0; i < countryCodes.size(); i++ )
    {
      String code = ( ( CountryItem ) countryCodes.elementAt( i ) ).dialCode;
      // When the code is longer than the typed phone, only the code's prefix of the phone's length
      // is compared, so partial input still matches. For example, "9" matches "9955", "992" and
      // "90".
      if ( l <= code.length() && phone.startsWith( ( code.length() > phone.length() ? code.substring( 0, phone.length() ) : code ) ) )
      {
        result.addElement( countryCodes.elementAt( i ) );
        l = code.length() > phone.length() ? phone.length() : code.length();
      }
    }
    
    // Drops every kept code shorter than the final match length. For phone "77", "7" is added with
    // l=1, then "77" is added with l=2, and "7" is removed, which leaves only KZ. Phone "7" keeps
    // both, because l stays 1.
    l = phone.length() < l ? phone.length() : l;
    
    for ( int i = 0; i < result.size(); i++ )
      if ( ( ( CountryItem ) result.elementAt( i ) ).dialCode.length() < l )
      {
        result.removeElementAt( i );
        i--;
      }
    
    return result;
  }
  
  public final String getPhone()
  {
    // Null is turned into "" so that save's writeUTF and deriveKey's string building never receive
    // null.
    return phone == null ? "" : phone;
  }
  
  public final void setStoredFlag( int flag )
  {
    if ( storedFlag != flag )
      storedFlag = flag;
  }
  
  public final int getStoredFlag()
  {
    return storedFlag;
  }
  
  public final void ping( RequestListener listener )
  {
    // parseResponse for ping replaces the whole balances table.
    requestType = "ping";
    
    new ServerRequest().send( this, listener );
  }
  
  public final void putBalance( String key, String value )
  {
    try
    {
      // Amounts that trimTrailingZeros rejects are stored unchanged.
      value = Payment.trimTrailingZeros( value );
    }
    catch ( Exception ex )
    {
    }
    balances.put( key, value );
  }
  
  public final void requestOAuthToken( RequestListener listener )
  {
    requestType = "oauth-token";
    
    // Clears the password, token, SMS code and captcha first, so appendTo sends only the phone,
    // which starts a new token exchange.
    this.password = null;
    this.accessToken = "";
    
    this.smsCode = "";
    this.captchaCode = "";
    
    new ServerRequest().send( this, listener );
  }
  
  public final void requestAccessToken( RequestListener listener )
  {
    // Unlike requestOAuthToken, this keeps the current password, SMS code and captcha, so they are
    // sent on this call.
    requestType = "oauth-token";
    
    new ServerRequest().send( this, listener );
  }
  
  private String oldPassword;
  private String newPassword;
  /**
   * Both passwords are kept for appendTo. On reply, parseResponse makes newPassword the stored
   * password.
   */
  public final void requestPasswordChange( String oldPassword, String newPassword, RequestListener listener )
  {
    this.oldPassword = oldPassword;
    this.newPassword = newPassword;
    
    requestType = "pwd-change";
    
    new ServerRequest().send( this, listener );
  }
  
  public final String getRequestType()
  {
    return requestType;
  }
  
  public final String getResultMessage()
  {
    return resultMessage;
  }
  
  public final boolean checksResultCode()
  {
    return true;
  }
  
  public final void appendTo( StringBuffer xml )
  {
    if ( "check-user".equals( requestType ) )
    {
      xml
          .append( "<extra name=\"phone\">" )
          .append( StreamUtil.escapeXml( this.phone ) )
          .append( "</extra>" );
      
      return;
    }
    
    if ( "ping".equals( requestType ) )
    {
      return;
    }
    
    if ( "oauth-token".equals( requestType ) )
    {
      // The password element is left out when the password is empty or when an SMS code is
      // present, so an SMS confirmation carries the code instead of the password. For example,
      // password "x" with empty captcha and SMS code gives
      // "<phone>…</phone><password>x</password>".
      xml
          .append( "<phone>" )
          .append( StreamUtil.escapeXml( this.phone ) )
          .append( "</phone>" )
          .append( this.password == null || "".equals( this.password ) || ( this.smsCode != null && !"".equals( this.smsCode ) ) ? "" : ( "<password>" + StreamUtil.escapeXml( this.password ) + "</password>" ) )
          .append( this.captchaCode == null || "".equals( this.captchaCode ) ? "" : ( "<vcode>" + captchaCode + "</vcode>" ) )
          .append( this.smsCode == null || "".equals( this.smsCode ) ? "" : ( "<code>" + this.smsCode + "</code>" ) );
      
      return;
    }
    
    if ( "pwd-change".equals( requestType ) )
    {
      xml
          .append( "<extra name=\"old_password\">" )
          .append( StreamUtil.escapeXml( this.oldPassword ) )
          .append( "</extra>" )
          .append( "<extra name=\"new_password\">" )
          .append( StreamUtil.escapeXml( this.newPassword ) )
          .append( "</extra>" );
      
      return;
    }
  }
  
  private String resultMessage;
  
  public final void parseResponse( XmlParser parser )
  {
    // Reset on every reply, so a call without an error or message leaves it null.
    resultMessage = null;
    
    if ( "ping".equals( requestType ) )
    {
      balances.clear();
      
      // Reads balance elements until the closing balances tag. Each element is stored by its code
      // attribute with the amount trimmed by putBalance.
      while ( parser.getEventType() != XmlPullParser.END_TAG || !"balances".equals( parser.getName() ) )
      {
        if ( parser.getEventType() == XmlPullParser.START_TAG && "balance".equals( parser.getName() ) )
          putBalance( parser.getAttributeValue( "code" ), parser.nextText() );
        
        parser.next();
      }
      
      resultMessage = getBalanceText();
      
      return;
    }
    
    if ( "oauth-token".equals( requestType ) )
    {
      // Scans to the end of the document. Every result-code except 0 and 0x35C becomes the error
      // text from ServerRequest.errorMessage.
      while ( parser.getEventType() != XmlPullParser.END_DOCUMENT )
      {
        if ( "result-code".equals( parser.getName() ) )
          if ( parser.getEventType() == XmlPullParser.START_TAG )
          {
            parser.next();
            
            int resultCode = Integer.parseInt( parser.getText() );
            switch ( resultCode )
            {
              case 0x00:
              case 0x35C:
                break;
              
              default:
                resultMessage = ServerRequest.errorMessage( resultCode );
            }
          }
        
        if ( "code".equals( parser.getName() ) && parser.getEventType() == XmlPullParser.START_TAG )
        {
          parser.next();
          // A code element from the server is kept in smsCode, so the next appendTo puts it in
          // place of the password.
          smsCode = parser.getText();
        }
        else if ( "access-token".equals( parser.getName() ) && parser.getEventType() == XmlPullParser.START_TAG )
        {
          parser.next();
          accessToken = parser.getText();
          // After an access token arrives, captcha and password become "" rather than null, so
          // later oauth bodies leave both out. keyBytes is not derived again.
          captchaCode = "";
          password = "";
        }
        
        parser.next();
      }
      return;
    }
    
    if ( "check-user".equals( requestType ) )
    {
      while ( parser.getEventType() != XmlPullParser.END_DOCUMENT )
      {
        // Here result codes 0 and 0x14F are accepted. The p element's text "1" marks the user as
        // existing.
        if ( "result-code".equals( parser.getName() ) )
          if ( parser.getEventType() == XmlPullParser.START_TAG )
          {
            parser.next();
            
            int resultCode = Integer.parseInt( parser.getText() );
            switch ( resultCode )
            {
              case 0:
              case 0x14F:
                break;
              
              default:
                resultMessage = ServerRequest.errorMessage( resultCode );
            }
          }
        
        if ( "p".equals( parser.getName() ) )
        {
          if ( parser.getEventType() == XmlPullParser.START_TAG )
          {
            parser.next();
            userExists = "1".equals( parser.getText() );
          }
        }
        
        parser.next();
      }
      return;
    }
    
    if ( "pwd-change".equals( requestType ) )
    {
      // The reply is not read. Saving at once makes the record store hold the new password from
      // now on.
      this.password = newPassword;
      store.save();
      
      resultMessage = "Пароль успешно изменен";
      
      return;
    }
  }
  
  /** One "<amount> <currency>" line per balance. */
  public final String getBalanceText()
  {
    // Hashtable keys have no fixed order, so the lines can come in any order. A code missing from
    // the currency table prints "null" as its name. With the seeded entry the text is "0.0 RUB",
    // and trim drops the final newline.
    StringBuffer summary = new StringBuffer();
    Enumeration codes = balances.keys();
    while ( codes.hasMoreElements() )
    {
      String code = ( String ) codes.nextElement();
      summary.append( balances.get( code ) ).append( " " ).append( getCurrencyNameByCode( code ) ).append( "\n" );
    }
    return summary.toString().trim();
  }
  
  public final RecordStoreManager getStore()
  {
    return store;
  }
  
  public final void load( DataInputStream dis )
  {
    try
    {
      // The phone goes through checkUser, which also sets state -2 and starts a lookup for the
      // stored number.
      checkUser( dis.readUTF() );
      
      // This string, the int, the boolean at 429 and the version long are read and not kept. save
      // writes placeholders for them.
      dis.readUTF();
      dis.readInt();
      password = dis.readUTF();
      userExists = dis.readBoolean();
      
      dis.readBoolean();
      
      long indexVersion = dis.readLong();
      
      // Restores the index version, which ProviderList.load compares against the version of the
      // bundled index.
      ProviderList.getInstance().indexVersion = indexVersion;
      
      lastSyncTime = dis.readLong();
      
      pin = dis.readUTF();
      
      boolean passwordEncrypted = false;
      boolean pinEncrypted = false;
      // This block reads the optional tail of the record. If it is missing, an IOException sets
      // storedFlag to -1 and the encryption flags stay false, so the password and PIN are taken as
      // plain text.
      try
      {
        passwordEncrypted = dis.readBoolean();
        pinEncrypted = dis.readBoolean();
        smsCode = dis.readUTF();
        accessToken = dis.readUTF();
        keyBytes = new byte[dis.readInt()];
        dis.read( keyBytes );
        storedFlag = dis.readInt();
      }
      catch ( IOException e )
      {
        storedFlag = -1;
      }
      
      if ( passwordEncrypted )
      {
        // phone is already set by checkUser above, so the same key is derived from it as in save.
        String key = StreamUtil.keyFor( phone );
        password = StreamUtil.crypt( password, key );
      }
      if ( pinEncrypted && pin.length() != 0 )
        pin = StreamUtil.crypt( pin, phone );
      
      // When the tail was present, the stored flag is used. Otherwise the flag is inferred below.
      if ( storedFlag != -1 )
        return;
      
      // With no phone or password, the flag becomes 5 when both an access token and key bytes
      // exist, and 0 otherwise. With both phone and password it becomes 3.
      if ( phone == null || "".equals( phone ) || password == null || "".equals( password ) )
        if ( accessToken == null || "".equals( accessToken ) || keyBytes == null || keyBytes.length == 0 )
          setStoredFlag( 0 );
        else
          setStoredFlag( 5 );
      else
        setStoredFlag( 3 );
    }
    catch ( IOException e )
    {
      e.printStackTrace();
    }
  }
  
  public final void save( DataOutputStream dos )
  {
    try
    {
      dos.writeUTF( getPhone() );
      // Placeholders for the fields that load reads and throws away.
      dos.writeUTF( "" );
      dos.writeInt( 0 );
      
      String storedPassword = password;
      // The password is encrypted with a key derived from the phone, and the PIN with the phone
      // itself. The same rule is used when loading.
      if ( passwordEncrypted && phone != null && password != null && password.length() != 0 )
      {
        String key = StreamUtil.keyFor( phone );
        storedPassword = StreamUtil.crypt( password, key );
      }
      if ( storedPassword == null )
        storedPassword = "";
      
      // Normalises a null PIN to "" in the field itself, so later reads see "" too.
      if ( pin == null )
        pin = "";
      
      String pinEncoded = pin;
      if ( pinEncrypted && pin.length() != 0 )
        pinEncoded = StreamUtil.crypt( pin, phone );
      
      dos.writeUTF( storedPassword );
      
      dos.writeBoolean( userExists );
      dos.writeBoolean( false );
      dos.writeLong( ProviderList.getInstance().getIndexVersion() );
      
      dos.writeLong( lastSyncTime );
      
      dos.writeUTF( pinEncoded );
      
      dos.writeBoolean( passwordEncrypted );
      dos.writeBoolean( pinEncrypted );
      dos.writeUTF( smsCode );
      dos.writeUTF( accessToken );
      // Length-prefixed, so load can size its array. The initial empty array makes this write a
      // length of 0.
      dos.writeInt( keyBytes.length );
      dos.write( keyBytes );
      dos.writeInt( storedFlag );
    }
    catch ( IOException e )
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Starts at class-load time until load replaces it with the stored value.
   */
  private static long lastSyncTime = System.currentTimeMillis();
  
  public final String getStoreName()
  {
    return "user";
  }
  
  /**
   * The store loads back into this singleton and does not make new objects, so addEntity has
   * nothing to add.
   */
  public final Entity newEntity()
  {
    return this;
  }
  
  public final void addEntity( Entity account )
  {
  }
  
  /**
   * Yields exactly one item, this account, so the store writes a single record.
   */
  public final Enumeration getItems()
  {
    Vector vector = new Vector( 1 );
    vector.addElement( this );
    return vector.elements();
  }
  
  public final void reset( boolean forced )
  {
    // Only a forced reset clears the account. It sets phone to null through checkUser, which also
    // marks state -2, and then drops the password.
    if ( forced )
    {
      checkUser( null );
      password = null;
    }
  }
  
  public final void load( ProgressListener callback )
  {
    if ( callback != null )
      callback.showMessage( "Загрузка учетной записи" );
    
    // Fills this object from the user record store.
    store.load();
  }
  
  private boolean userExists;
  
  private int storedFlag = 0;
  
  public String pin = "";
  
  /**
   * -1 before any lookup. See isAuthenticated, isPending and isDone for the values that are
   * checked.
   */
  private int state = -1;
  
  private String password = "";
  
  /**
   * Maps currency codes to display amounts, filled by ping replies.
   */
  public Hashtable balances = new Hashtable();
  
  private String requestType;
  
  /**
   * Empty, not null, so save can write its length before any key exists.
   */
  private byte[] keyBytes = new byte[0];
  
  private String phone;
  
  private static AccountSession instance;
  
  private Vector countryCodes;
  
  private Vector currencyCodes;
  
  public String smsCode = "";
  
  public String captchaCode = "";
  
  public String accessToken = "";
  
  private RecordStoreManager store = null;
  
  private static boolean debugMode = false;
  
  /**
   * Builds a 24-byte key. Bytes 0–15 are MD5 of the password. A second MD5 is taken over the phone
   * followed by that first hash in hex. Bytes 16–23 are bytes 8–15 of the second hash, and bytes
   * 8–15 are XORed with its bytes 0–7.
   */
  private byte[] deriveKey()
  {
    String phoneNumber = getPhone();
    
    String pwd = password;
    
    String encoding;
    if ( StreamUtil.useAltEncoding() )
    {
      encoding = StreamUtil.altEncoding();
    }
    else
    {
      encoding = StreamUtil.defaultEncoding();
    }
    
    // With no password the captcha code is used instead, always in the default encoding.
    if ( pwd == null && captchaCode != null )
    {
      pwd = captchaCode;
      encoding = StreamUtil.defaultEncoding();
    }
    
    byte[] pwdMd5 = null;
    byte[] pwdSaltMd5 = null;
    try
    {
      // If the encoding is unsupported the hashes stay null. arraycopy then throws, and
      // setPassword and getKeyBytes catch it.
      pwdMd5 = StreamUtil.md5( pwd.getBytes( encoding ) );
      pwdSaltMd5 = StreamUtil.md5( new StringBuffer().append( phoneNumber ).append( StreamUtil.toHex( pwdMd5 ) ).toString().getBytes( StreamUtil.defaultEncoding() ) );
    }
    catch ( UnsupportedEncodingException e )
    {
      e.printStackTrace();
    }
    byte[] key = new byte[24];
    
    System.arraycopy( pwdMd5, 0, key, 0, 16 );
    System.arraycopy( pwdSaltMd5, 8, key, 16, 8 );
    
    for ( int i = 0; i < 8; i++ )
      key[i + 8] = ( byte ) ( key[i + 8] ^ pwdSaltMd5[i] );
    return key;
  }
  
  public final byte[] getKeyBytes()
  {
    try
    {
      // The key is derived only while keyBytes is empty, so a key loaded from the record takes
      // precedence.
      if ( keyBytes == null || keyBytes.length == 0 )
        keyBytes = deriveKey();
    }
    catch ( Throwable e )
    {
      e.printStackTrace();
    }
    return keyBytes;
  }
  
  public static void setDebugMode( boolean debug )
  {
    debugMode = debug;
  }
  
  public static boolean isDebugMode()
  {
    return debugMode;
  }
  
  /**
   * Linear search. Returns null when no currency has this code.
   */
  public final String getCurrencyNameByCode( String currencyCode )
  {
    for ( int i = 0; i < currencyCodes.size(); i++ )
      if ( ( ( CurrencyCode ) currencyCodes.elementAt( i ) ).code.equals( currencyCode ) )
        return ( ( CurrencyCode ) currencyCodes.elementAt( i ) ).name;
    return null;
  }
  
  /**
   * Linear search by name. Returns null when there is no match.
   */
  public final String getCurrencyCodeByName( String currencyName )
  {
    for ( int i = 0; i < currencyCodes.size(); i++ )
      if ( ( ( CurrencyCode ) currencyCodes.elementAt( i ) ).name.equals( currencyName ) )
        return ( ( CurrencyCode ) currencyCodes.elementAt( i ) ).code;
    return null;
  }
}

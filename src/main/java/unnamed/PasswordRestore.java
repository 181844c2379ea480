/*
 * Singleton request body for the pwd-restore call. requestRestore sets the action and sends the
 * request. appendTo adds the captcha answer only while the static captchaRequired flag is set.
 * parseResponse turns any captcha element in the reply into an Image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import org.xmlpull.v1.XmlPullParser;

public final class PasswordRestore implements RequestData
{
  public final void requestRestore( RequestListener listener)
  {
    action = "pwd-restore";
    
    new ServerRequest().send( this, listener );
  }
  
  public static PasswordRestore getInstance()
  {
    if ( instance == null )
    {
      instance = new PasswordRestore();
    }
    
    return instance;
  }
  
  public final boolean checksResultCode()
  {
    return true;
  }
  
  public final String getRequestType()
  {
    return action;
  }
  
  public final void appendTo( StringBuffer xml )
  {
    if ( "pwd-restore".equals( action ) && captchaRequired )
    {
      xml
          .append( "<extra name=\"captcha\">" )
          .append( captchaAnswer )
          .append( "</extra>" );
      // Cleared after writing, so a captcha answer goes out on one request only.
      captchaRequired = false;
    }
  }
  
  private String captchaAnswer;
  
  private String action;
  
  public final void parseResponse( XmlParser parser )
  {
    // Reads to the closing response tag. A captcha start tag's Base64 text is decoded and built
    // into captchaImage.
    while ( !"response".equals( parser.getName() ) || parser.getEventType() != XmlPullParser.END_TAG )
    {
      if ( "captcha".equals( parser.getName() ) )
      {
        if ( parser.getEventType() == XmlPullParser.START_TAG )
        {
          byte[] captchaBytes = Base64.decode( parser.nextText() );
          captchaImage  = Image.createImage( captchaBytes, 0, captchaBytes.length );
        }
      }
      parser.next();
    }
  }
  
  public final String getResultMessage()
  {
    // The message ignores the reply and names the phone held by AccountSession.
    return "На номер +" + AccountSession.getInstance().getPhone() + " было выслано смс с новым паролем";
  }
  
  private static PasswordRestore instance;
  
  /**
   * Public and static, so other code sets it before the next restore request.
   */
  public static boolean captchaRequired = false;
  
  public final void setCaptcha( String captchaAnswer) {
    this.captchaAnswer = captchaAnswer;
  }
  
  Image captchaImage;
}

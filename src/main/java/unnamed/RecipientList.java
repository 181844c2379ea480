/*
 * Vector of Recipient objects filled from the get-unistream-info reply. requestUnistreamInfo
 * stores the phone and sends it as the card extra. parseResponse reads the name extras into this
 * list's own name fields and rebuilds the elements from the recipients block.
 */
package unnamed;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public final class RecipientList extends Vector implements RequestData
{
  private String action;
  
  private String phone ="";
  
  public final void requestUnistreamInfo( RequestListener listener, String phone )
  {
    this.phone = phone;
    
    action = "get-unistream-info";
    
    new ServerRequest().send( this, listener );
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
    if ( "get-unistream-info".equals( action ) )
    {
      // The stored phone is sent under the extra name "card".
      xml.append( ServerRequest.formatExtra( "card", phone ) );
    }
  }
  
  
  public final void parseResponse( XmlParser parser )
  {
    while ( parser.getEventType() != XmlPullParser.END_DOCUMENT )
    {
      // Named extras fill the list-level first, middle and last names. nextText leaves the parser
      // on the closing tag, and the outer next moves past it.
      if ( parser.getEventType() == XmlPullParser.START_TAG && "extra".equals( parser.getName() ) )
      {
        if ( "rem-fname".equals( parser.getAttributeValue( "name" ) ) )
          firstName = parser.nextText();
        else if ( "rem-pname".equals( parser.getAttributeValue( "name" ) ) )
          middleName = parser.nextText();
        else if ( "rem-sname".equals( parser.getAttributeValue( "name" ) ) ) 
          lastName = parser.nextText();
      }
      
      if ( parser.getEventType() == XmlPullParser.START_TAG && "recipients".equals( parser.getName() ) )
      {
        // Each recipients block replaces the list. A reply without one leaves the earlier entries
        // in place.
        removeAllElements();
        
        while ( parser.getEventType() != XmlPullParser.END_TAG || !"recipients".equals( parser.getName() ) )
        {
          if ( parser.getEventType() == XmlPullParser.START_TAG && "recipient".equals( parser.getName() ) )
          {
            Recipient r = new Recipient();
            
            parser.getAttributeValue( "rec-id" );
            
            // Recipient fields come from attributes only, so the element body is never read.
            r.uniKey = parser.getAttributeValue( "uni-key" );
            
            r.firstName = parser.getAttributeValue( "rec-fname" );
            r.middleName = parser.getAttributeValue( "rec-pname" );
            r.lastName = parser.getAttributeValue( "rec-sname" );
            
            addElement( r );
          }
          
          parser.next();
        }
      }
      
      parser.next();
    }
  }
  
  public final String getResultMessage()
  {
    // Fixed text, returned whatever the reply held.
    return "Список получателей успешно загружен";
  }
  
  public String lastName;
  public String firstName;
  public String middleName;
}

package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class ProviderList extends Vector implements ResultHandler
{
  protected long indexVersion = 0;
  
  private long loadedVersion = 0;
  
  public static ProviderList getInstance()
  {
    return instance;
  }
  
  private static ProviderList instance = new ProviderList();
  
  public final void handleRequest( ProviderCallback callback )
  {
    if ( callback != null )
      callback.showMessage( "Загрузка провайдеров" );
    
    InputStream is = null;
    try
    {
      is = getClass().getResourceAsStream( "/index.dat" );
      
      DataInputStream dis = new DataInputStream( is );
      
      long vFromDisk = dis.readLong();
      
      if ( vFromDisk >= indexVersion )
      {
        indexVersion = vFromDisk;
        loadedVersion = indexVersion;
        
        AccountSession.getInstance().getStore().save();
      }
      
      int length = dis.readInt();
      int jump = 0;
      
      if ( callback != null )
        callback.setProgress( length );
      
      for ( int i = 0; i < length; i++ )
      {
        ItemStore entry = new ItemStore();
        jump++;
        
        entry.index = dis.readInt();
        entry.size = dis.readInt();
        entry.limit = dis.readInt();
        
        addElement( entry );
        
        if ( callback != null )
          callback.showStatus( jump );
      }
      
      IntArrayTable.getInstance().load( callback, dis );
    }
    catch ( Throwable e )
    {
      e.printStackTrace();
    }
    finally
    {
      StreamUtil.close( is );
    }
    
    Airline.ensureDefaultForm();
  }
  
  public final void applyCodes( Hashtable BankKeys )
  {
    for ( int i = 0; i < size(); i++ )
      if ( BankKeys.containsKey( new Integer( ( ( Sizable ) elementAt( i ) ).getWidth() ) ) )
        ( ( Sizable ) elementAt( i ) ).setListener( ( ProviderType ) BankKeys.get( new Integer( ( ( Sizable ) elementAt( i ) ).getWidth() ) ) );
  }
  
  public final boolean hasNewerIndex()
  {
    return indexVersion > loadedVersion && loadedVersion != 0;
  }
  
  public final long getIndexVersion()
  {
    return indexVersion;
  }
}

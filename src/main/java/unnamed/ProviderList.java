/*
 * Singleton list of provider index entries loaded from the bundled /index.dat. The file holds a
 * version long, an entry count, and one (parent code, code, offset) int triple per entry, followed
 * by data read by IntArrayTable. indexVersion is first restored by AccountSession.load, and this
 * loader then compares it with the bundled version.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class ProviderList extends Vector implements LoadTask
{
  protected long indexVersion = 0;
  
  private long loadedVersion = 0;
  
  public static ProviderList getInstance()
  {
    return instance;
  }
  
  private static ProviderList instance = new ProviderList();
  
  public final void load( ProgressListener callback )
  {
    if ( callback != null )
      callback.showMessage( "Загрузка провайдеров" );
    
    InputStream is = null;
    try
    {
      is = getClass().getResourceAsStream( "/index.dat" );
      
      DataInputStream dis = new DataInputStream( is );
      
      long version = dis.readLong();
      
      // The bundled version is taken when it is at least the stored one. The account store is
      // saved so that the new version is written with the account record.
      if ( version >= indexVersion )
      {
        indexVersion = version;
        loadedVersion = indexVersion;
        
        AccountSession.getInstance().getStore().save();
      }
      
      int length = dis.readInt();
      int readCount = 0;
      
      if ( callback != null )
        callback.setProgressMax( length );
      
      for ( int i = 0; i < length; i++ )
      {
        ProviderIndexEntry entry = new ProviderIndexEntry();
        readCount++;
        
        entry.parentCode = dis.readInt();
        entry.code = dis.readInt();
        entry.offset = dis.readInt();
        
        addElement( entry );
        
        if ( callback != null )
          callback.setProgressValue( readCount );
      }
      
      // IntArrayTable continues on the same stream, right after the last entry.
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
    
    // Runs after loading whether or not the index was read.
    Airline.registerAll();
  }
  
  public final void applyCodes( Hashtable types )
  {
    // Each node whose code, boxed as an Integer, is a key in types gets the PaymentMethod mapped
    // to that code.
    for ( int i = 0; i < size(); i++ )
      if ( types.containsKey( new Integer( ( ( ProviderNode ) elementAt( i ) ).getCode() ) ) )
        ( ( ProviderNode ) elementAt( i ) ).addMethod( ( PaymentMethod ) types.get( new Integer( ( ( ProviderNode ) elementAt( i ) ).getCode() ) ) );
  }
  
  public final boolean hasNewerIndex()
  {
    // True only when indexVersion has risen past the version adopted by load. A loadedVersion of 0
    // means nothing was adopted, so the result is false.
    return indexVersion > loadedVersion && loadedVersion != 0;
  }
  
  public final long getIndexVersion()
  {
    return indexVersion;
  }
}

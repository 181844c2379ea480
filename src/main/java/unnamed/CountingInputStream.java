package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream extends InputStream
{
  private InputStream source;
  private long bytesRead;
  
  public CountingInputStream( InputStream source )
  {
    this.source = source;
  }
  
  public final int read( byte[] b ) throws IOException
  {
    int bytes = 0;
    
    try
    {
      bytes = source.read( b );
    }
    catch ( IOException e )
    {
      throw e;
    }
    
    bytesRead += bytes >= 0 ? bytes : 0;
    
    return bytes;
  }
  
  public final int read( byte[] b, int off, int len ) throws IOException
  {
    int bytes = 0;
    
    try
    {
      bytes = source.read( b, off, len );
    }
    catch ( IOException e )
    {
      throw e;
    }
    
    bytesRead += bytes >= 0 ? bytes : 0;
    return bytes;
  }
  
  public final int read() throws IOException
  {
    int result = 0;
    try
    {
      result = source.read();
    }
    catch ( IOException e )
    {
      throw e;
    }
    bytesRead += result >= 0 ? 1 : 0;
    
    return result;
  }
  
  public final long skip( long n ) throws IOException
  {
    long skipped = 0;
    
    try
    {
      skipped = source.skip( n );
    }
    catch ( IOException e )
    {
      throw e;
    }
    
    bytesRead += skipped;
    
    return skipped;
  }
  
  public final synchronized int getBytesReadCount()
  {
    long count = getBytesReadTotal();
    
    if ( count > Integer.MAX_VALUE )
      throw new ArithmeticException( "The byte count " + count + " is too large to be converted to an int" );
    
    return ( int ) count;
  }
  
  private synchronized long getBytesReadTotal()
  {
    return bytesRead;
  }
}

/*
 * Wraps another input stream and adds up the bytes returned by every read and skip call.
 * End-of-stream results of -1 add nothing. Only the count getters are synchronized.
 */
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
    int bytes = source.read( b );
    
    // A -1 end-of-stream result counts as zero bytes.
    bytesRead += bytes >= 0 ? bytes : 0;
    
    return bytes;
  }
  
  public final int read( byte[] b, int off, int len ) throws IOException
  {
    int bytes = source.read( b, off, len );
    
    bytesRead += bytes >= 0 ? bytes : 0;
    return bytes;
  }
  
  public final int read() throws IOException
  {
    int result = source.read();
    bytesRead += result >= 0 ? 1 : 0;
    
    return result;
  }
  
  public final long skip( long n ) throws IOException
  {
    long skipped = source.skip( n );
    
    // The skipped count is added as reported by the wrapped stream.
    bytesRead += skipped;
    
    return skipped;
  }
  
  public final synchronized int getBytesReadCount()
  {
    long count = getBytesReadTotal();
    
    // Throws rather than wrapping when the total exceeds Integer.MAX_VALUE.
    if ( count > Integer.MAX_VALUE )
      throw new ArithmeticException( "The byte count " + count + " is too large to be converted to an int" );
    
    return ( int ) count;
  }
  
  private synchronized long getBytesReadTotal()
  {
    return bytesRead;
  }
}

package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads a gzip-compressed resource.
 */
public final class GzipStream extends GZIPInputStream {

	public GzipStream(InputStream in) throws IOException {
		super(in);
	}
}

/*
 * Loads the table of server result codes and their texts from the bundled "/errorcodes" resource
 * into the error-code table shared through ServerRequest. The resource holds an int count followed
 * by that many pairs of int code and UTF string, and the optional progress listener is told the
 * total and advanced as entries are read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

final class ErrorCatalog implements LoadTask {

	public void load(ProgressListener progressCallback) {

        if (progressCallback != null) {
			progressCallback.showMessage("Загрузка справочника статусов");
		}

		InputStream stream = null;

		try {
			stream = getClass().getResourceAsStream(
					"/errorcodes");
			DataInputStream in = new DataInputStream(stream);
			
			int count = in.readInt();
			
			if (progressCallback != null) {
				progressCallback.setProgressMax(count);
			}
						
			// An existing table is reused, so codes from an earlier load stay and equal codes are
			// overwritten.
			if (ServerRequest.getErrorCodes() == null) {
				ServerRequest.setErrorCodes(new Hashtable(count));
			}
			
			for (int i = 0; i < count; i++) {
				int code = in.readInt();
				String description = in.readUTF();
				
				ServerRequest.getErrorCodes().put(new Integer(code), description);
				
				// Progress moves on every tenth entry, at 0, 10, 20 and so on.
				if (i % 10 == 0 && progressCallback != null) {
					progressCallback.setProgressValue(i);
				}
			}

		} catch (Exception e) {
			return;
		} finally {
			StreamUtil.close(stream);
		}
	}
}

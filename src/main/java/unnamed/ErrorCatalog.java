package app.request;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import util.CodecUtil;

final class ErrorCatalog implements ErrorCodeSource {

	public void loadErrorCodes(ProgressCallback progressCallback) {

        if (progressCallback != null) {
			progressCallback.setTitle("Загрузка справочника статусов");
		}

		InputStream stream = null;

		try {
			stream = new Object().getClass().getResourceAsStream(
					"/errorcodes");
			DataInputStream in = new DataInputStream(stream);
			
			int count = in.readInt();
			
			if (progressCallback != null) {
				progressCallback.setMaximum(count);
			}
						
			if (ServerRequest.getErrorCodes() == null) {
				ServerRequest.setErrorCodes(new Hashtable(count));
			}
			
			for (int i = 0; i < count; i++) {
				int code = in.readInt();
				String description = in.readUTF();
				
				ServerRequest.getErrorCodes().put(new Integer(code), description);
				
				if (i % 10 == 0 && progressCallback != null) {
					progressCallback.setProgress(i);
				}
			}

		} catch (Exception e) {
			return;
		} finally {
			CodecUtil.close(stream);
		}
	}
}

/*
 * Finds the provider id for a phone number by scanning number ranges in a gzip-compressed bundled
 * resource on a background thread, then runs the callback. start resets providerId to -1 and
 * launches the scan; stop clears running so the scan ends at the next record. Each record holds a
 * lower bound, an upper bound and a provider id, and the first range containing the number wins.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class PhoneLookup {

	private String phone;
	private Runnable callback;
	private volatile boolean running = false;

	/** Returns -1 when not yet determined or unknown. */
	private int providerId = -1;

	public PhoneLookup(Runnable callback) {
		this.callback = callback;
	}

	public PhoneLookup() {
	}

	public final void setCallback(Runnable callback) {
		this.callback = callback;
	}

	public final void setPhone(String phone) {
		this.phone = phone;
	}

	public final int getProviderId() {
		return providerId;
	}

	public final void stop() {
		running = false;
	}

	public final void start() {
		running = true;
		providerId = -1;

		new Thread(new LookupTask(this)).start();
	}

	/**
	 * The scan only runs while running is true, so lookup must be entered through start; a direct
	 * call skips the scan. An 11-digit number starting with 7 drops that digit, so "79001234567"
	 * is matched as 9001234567.
	 */
	public final void lookup() {
		if (phone == null || phone.length() == 0) {
			if (callback != null)
				callback.run();
			return;
		}

		long number;
		if (phone.length() == 11 && phone.startsWith("7"))
			number = Long.parseLong(phone.substring(1));
		else
			number = Long.parseLong(phone);

		InputStream in = null;
		boolean found = false;

		// A read failure ends the scan silently, leaving providerId at -1 unless a match was
		// already found.
		try {
			in = getClass().getResourceAsStream("/phones.txt.gz");
			GZIPInputStream stream = new GZIPInputStream(in);
			DataInputStream data = new DataInputStream(stream);

			int count = data.readInt();

			// Skipped records are still read in full so the stream stays aligned on record
			// boundaries.
			for (int i = 0; i < count && !found && running; i++) {
				long from = data.readLong();

				if (number >= from) {
					long to = data.readLong();

					if (number <= to) {
						providerId = data.readInt();
						found = true;
					} else {
						data.readInt();
					}
				} else {
					data.readLong();
					data.readInt();
				}
			}
		} catch (Exception e) {
		} finally {
			StreamUtil.close(in);
		}

		if (callback != null)
			callback.run();
	}
}

package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A record that writes itself to and reads itself from a record store.
 */
public interface Entity {

	void save(DataOutputStream out);

	void load(DataInputStream in);
}

/*
 * Encrypts and decrypts 64-bit blocks with a 16-round DES-style Feistel network. The constructor
 * derives sixteen subkeys from the key through DesUtil's permuted-choice tables. encrypt and
 * decrypt run the same round function, DesUtil.feistel, and differ only in the order they use the
 * subkeys.
 */
package unnamed;

final class DesCipher
{

	public DesCipher(long key)
	{
		this.key = key;
		generateSubKeys();
	}

	private void generateSubKeys()
	{
		long permutedKey = DesUtil.permute(key, DesUtil.permutedChoice1());
		subKeys = new long[16];
		for(int i = 0; i < 16; i++)
		{
			// both 28-bit halves rotate left by one bit in rounds 1, 2, 9 and 16, by two otherwise
			if(i == 0 || i == 1 || i == 8 || i == 15)
			{
				permutedKey = permutedKey << 1 & 0xffffffeffffffeL | permutedKey >>> 27 & 0x10000001L;
			} else
			{
				permutedKey = permutedKey << 2 & 0xffffffcffffffcL | permutedKey >>> 26 & 0x30000003L;
			}
			subKeys[i] = DesUtil.permute(permutedKey, DesUtil.permutedChoice2());
		}

	}

	protected final long encrypt(long pt)
	{
		int l = (int)(pt >>> 32);
		int r = (int)pt;
		for(int i = 0; i < 16; i++)
		{
			int prevL = l;
			l = r;
			r = prevL ^ DesUtil.feistel(r, subKeys[i]);
		}

		// The halves are swapped on output, so decrypt can undo encrypt by running the same rounds
		// with the subkeys in reverse order.
		return (long)r << 32 | (long)l & 0xffffffffL;
	}

	protected final long decrypt(long ct)
	{
		int l = (int)(ct >>> 32);
		int r = (int)ct;
		for(int i = 15; i >= 0; i--)
		{
			int prevL = l;
			l = r;
			r = prevL ^ DesUtil.feistel(r, subKeys[i]);
		}

		return (long)r << 32 | (long)l & 0xffffffffL;
	}

	private long key;
	private long subKeys[];
}

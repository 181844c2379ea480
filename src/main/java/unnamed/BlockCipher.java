package unnamed;

/**
 * Triple DES (EDE, three keys) over 8-byte blocks: the cipher of the server exchange. The key is
 * 24 bytes, read big-endian as three DES keys.
 */
final class BlockCipher {

	private final DesCipher k1, k2, k3;

	BlockCipher(byte[] key) {
		k1 = new DesCipher(read(key, 0));
		k2 = new DesCipher(read(key, 8));
		k3 = new DesCipher(read(key, 16));
	}

	final void encryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
		long block = DesUtil.permute(read(in, inOff), DesUtil.initialPermutation());
		block = k3.encrypt(k2.decrypt(k1.encrypt(block)));
		write(DesUtil.permute(block, DesUtil.finalPermutation()), out, outOff);
	}

	final void decryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
		long block = DesUtil.permute(read(in, inOff), DesUtil.initialPermutation());
		block = k1.decrypt(k2.encrypt(k3.decrypt(block)));
		write(DesUtil.permute(block, DesUtil.finalPermutation()), out, outOff);
	}

	private static long read(byte[] data, int off) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = value << 8 | (data[off + i] & 255);
		}
		return value;
	}

	private static void write(long value, byte[] data, int off) {
		for (int i = 7; i >= 0; i--) {
			data[off + i] = (byte) value;
			value >>>= 8;
		}
	}
}

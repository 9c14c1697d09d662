/*
 * Reads and writes a text document as an AES-encrypted file with a cleartext prefix: four header
 * bytes, a little-endian version number and the little-endian byte length of the UTF-8 text,
 * followed by the ciphertext. A passphrase is turned into a key by generateKey, either through
 * open's argument or through setPhrase, before any data is encrypted or decrypted. save() with no
 * argument reuses the path stored by the last open or save(String). The key lives in a static
 * array, so it is shared by all instances, and the static encrypt and decrypt use whichever phrase
 * was set last.
 */
package com.velrenex.src;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ProtectedFile {
	// ////////////// PUBLIC ////////////////
	public static byte[] HEADER = { 'A', 'B', 'C', 'D' };
	public static int VERSION_RC4 = 0;
	public static int VERSION_3DES = 0;
	/**
	 * The only version open accepts, and the default for new instances.
	 */
	public static int VERSION_AES = 2;

	// The version of the file type.
	public int getVersion() {
		return Version;
	}

	// Set the version.
	public void setVersion(int Version) {
		this.Version = Version;
	}

	// Get the header.
	public String getHeader() {
		return new String(header);
	}

	// Reset class.
	public void clear() {
		// genKey is static, so zeroing it also clears the key that any other instance would use.
		fileData = "";
		for (int i = 0; i < genKey.length; ++i) {
			genKey[i] = 0;
		}
	}

	// Set the data.
	public void setData(String Data) {
		fileData = Data;
	}

	// Get the data.
	public String getData() {
		return fileData;
	}

	// Converts a big endian byte array to an int.
	public static int byteArrayToInt(byte[] b) {
		// Masking with 0xFF stops negative bytes from sign-extending. Example:
		// {0x01,0x02,0x03,0x04} gives 0x01020304.
		return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16
				| (b[0] & 0xFF) << 24;
	}

	public static byte[] intToByteArray(int a) {
		return new byte[] { (byte) ((a >> 24) & 0xFF),
				(byte) ((a >> 16) & 0xFF), (byte) ((a >> 8) & 0xFF),
				(byte) (a & 0xFF) };
	}

	// Converts from big endian to little endian.
	public static byte[] bigToLittleEndian(int a) {
		// Reverses the big-endian bytes, so 2 becomes {2,0,0,0}; the version and length are
		// written this way.
		byte[] b = new byte[4];

		byte[] t = intToByteArray(a);

		b[0] = t[3];
		b[1] = t[2];
		b[2] = t[1];
		b[3] = t[0];

		return b;
	}

	// Converts from little to big endian.
	public static int littleToBigEndian(int a) {
		// Writing a in little-endian order and reading it back as big-endian reverses its bytes.
		// For example, bytes {2,0,0,0} read by byteArrayToInt as 0x02000000 come back as 2.
		ByteBuffer buf = ByteBuffer.allocate(4);

		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(a);
		buf.order(ByteOrder.BIG_ENDIAN);

		return buf.getInt(0);
	}

	//
	// Generate a key from a plain text phrase using a specific
	// digest algorithm.
	//
	private boolean generateKey(byte[] Phrase, String Algorithm) {
		try {
			MessageDigest md = MessageDigest.getInstance(Algorithm);

			// The digest is XORed into two 64-byte blocks filled with 0x36 and 0x5C, and each
			// block is hashed again. With SHA-1 each hash is 20 bytes, so buffer5 holds 40 bytes
			// and its first 32 become genKey.
			byte[] thedigest = md.digest(Phrase);

			byte[] buffer1 = new byte[64];
			byte[] buffer2 = new byte[64];

			int i = 0;

			for (i = 0; i < 64; ++i) {
				buffer1[i] = (byte) 0x36;
				buffer2[i] = (byte) 0x5C;
			}

			for (i = 0; i < thedigest.length; ++i) {
				buffer1[i] ^= thedigest[i];
				buffer2[i] ^= thedigest[i];
			}

			byte[] buffer3 = MessageDigest.getInstance(Algorithm).digest(buffer1);
			byte[] buffer4 = MessageDigest.getInstance(Algorithm).digest(buffer2);

			byte[] buffer5 = new byte[buffer3.length + buffer4.length];

			int idx = 0;

			for (i = 0; i < buffer3.length; ++i) {
				buffer5[idx++] = buffer3[i];
			}

			for (i = 0; i < buffer4.length; ++i) {
				buffer5[idx++] = buffer4[i];
			}

			for (i = 0; i < genKey.length; ++i) {
				genKey[i] = buffer5[i];
			}
		} catch (final NoSuchAlgorithmException e) {
			// For an unknown algorithm, false is returned and genKey keeps its previous bytes.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static byte[] decrypt(byte[] cipherText) throws Exception {
		// NoPadding needs the ciphertext length to be a multiple of 16, which save ensures by
		// padding. The IV built here matches the one in encrypt, so the two directions agree.
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		SecretKeySpec key = new SecretKeySpec(genKey, "AES");
		byte[] iv = new byte[16];
		for (int i = 0; i < iv.length; ++i) {
			iv[i] = 0;
		}
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

		return cipher.doFinal(cipherText);
	}

	public static byte[] encrypt(byte[] plainText) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		SecretKeySpec key = new SecretKeySpec(genKey, "AES");
		byte[] iv = new byte[16];
		for (int i = 0; i < iv.length; ++i) {
			iv[i] = 0;
		}
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

		return cipher.doFinal(plainText);
	}

	public void setPhrase(byte[] Phrase) {
		generateKey(Phrase, "SHA-1");
	}

	// Open a file.
	public boolean open(String FileName, byte[] Phrase) {
		// The name is stored even if reading fails, so a later save() writes to this path.
		fileName = FileName;
		fileData = "";

		setPhrase(Phrase);

		try {
			InputStream is = new FileInputStream(fileName);
			boolean bFail = false;

			is.read(header);

			byte[] temp = new byte[4];
			is.read(temp);
			// The version is stored little-endian on disk and is decoded through byteArrayToInt
			// followed by littleToBigEndian.
			Version = littleToBigEndian(byteArrayToInt(temp));

			if (Version == VERSION_AES) {
				is.read(temp);
				FileLength = littleToBigEndian(byteArrayToInt(temp));

				// Everything after the twelve prefix bytes is treated as ciphertext and read in a
				// single call sized by available().
				byte[] eData = new byte[is.available()];

				is.read(eData);

				is.close();

				byte[] pData = decrypt(eData);

				// FileLength trims the zero padding added by save, and each copied plaintext byte
				// is then zeroed in pData.
				byte[] fData = new byte[FileLength];

				for (int i = 0; i < fData.length; ++i) {
					fData[i] = pData[i];
					pData[i] = 0;
				}

				fileData = new String(fData, "UTF-8");
			} else {
				bFail = true;
			}

			is.close();

			if (bFail) {
				return false;
			}
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (final IOException e) {
			e.printStackTrace();
			return false;
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	//
	// Save the current file.
	//
	public boolean save() {
		try {
			OutputStream os = new FileOutputStream(fileName);

			os.write(HEADER);
			// Version and length are written little-endian, matching how open reads them.
			os.write(bigToLittleEndian(Version));

			byte[] bData = fileData.getBytes("UTF-8");

			// Set the file length.
			os.write(bigToLittleEndian(bData.length));

			// Pad the data up to the AES block size.
			int len = bData.length;
			// Example: 20 bytes gives xLen 12 and len 32. For 32 bytes xLen is 16 and is skipped,
			// so no extra block is added, and empty text stays at length 0.
			int xLen = 16 - (len % 16);

			if (xLen < 16) {
				len += xLen;
			}

			// New arrays start zeroed, so the padding bytes are zeros.
			byte[] pData = new byte[len];

			System.arraycopy(bData, 0, pData, 0, bData.length);

			os.write(encrypt(pData));

			os.close();
		} catch (final IOException e) {
			e.printStackTrace();
			return false;
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	//
	// Save the current file using a different name.
	//
	public boolean save(String FileName) {
		// Recording the name first means later save() calls keep writing to this file.
		fileName = FileName;
		return save();
	}

	// /////////////// PRIVATE /////////////////
	private byte[] header = new byte[4];
	/**
	 * Byte count of the plain text as read from the file; it limits the copy taken from the
	 * decrypted, padded buffer.
	 */
	private int FileLength;
	private int Version = VERSION_AES;
	private String fileData;
	private String fileName;
	/**
	 * Its length sets how many derived bytes generateKey copies, which gives AES a 256-bit key.
	 */
	private static byte[] genKey = new byte[32];
}

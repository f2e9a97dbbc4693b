package sw.tytandroid.md5;

import java.security.MessageDigest;

/**
 * API keys of the web service and the md5 used to sign its requests.
 */
public class MD5Helper {

	public static final String publicKey = "tytandroid-public";
	public static final String privateKey = "tytandroid-private";

	/** Lowercase hex md5 of the UTF-8 bytes of text. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
				// digits, so byte -1 gives "ff" and byte 10 gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

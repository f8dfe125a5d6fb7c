/*
 * Decrypts a hex-encoded AES ciphertext with a 128-bit key derived from a password, and returns an
 * empty string on any failure. Also offers a lazily created shared instance.
 */
package unnamed;

import android.content.Context;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
	
	/**
	 * This provider maps the name SHA1PRNG to a class that is looked up by name when deriveKey
	 * asks for it.
	 */
	public static class CryptoProvider extends Provider {
		
		public CryptoProvider() {
			super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
			
			put("SecureRandom.SHA1PRNG",
					"org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
			put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
		}
		
	}
	
	/**
	 * Seeds SHA1PRNG with the password bytes before any output and lets KeyGenerator draw its 128
	 * bits from it. The same password therefore yields the same key as long as that generator's
	 * output is fixed by its seed.
	 */
	private static byte[] deriveKey(byte[] seed) throws NoSuchAlgorithmException {
		final KeyGenerator kgen = KeyGenerator.getInstance("AES");
		final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
		sr.setSeed(seed);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}
	
	private static byte[] aesDecrypt(byte[] raw, byte[] encrypted)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		final Cipher cipher = Cipher.getInstance("AES");
		// The IV is blockSize zero bytes. The plain "AES" transformation leaves the mode and
		// padding to the provider's defaults.
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}
	
	/**
	 * Reads two characters per byte, so an odd trailing character is dropped. "ff" parses to 255,
	 * which byteValue wraps to -1.
	 */
	private static byte[] hexToBytes(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		
		return result;
	}
	
	
	public static String decrypt(String password, String hex) {
		try {
			// getBytes here and new String below both use the platform default charset.
			byte[] keyBytes = deriveKey(password.getBytes());
			byte[] bytes = hexToBytes(hex);
			byte[] result = aesDecrypt(keyBytes, bytes);
			return new String(result);
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	
	static CryptoUtil instance = null;
	
	public static CryptoUtil getInstance() {
		synchronized (CryptoUtil.class) {
			if (instance == null) {
				instance = new CryptoUtil();
			}
		}
		return instance;
	}
	
	
	public void setup(Context context, String seed) {
		onSetup(context, seed);
	}
	
	private void onSetup(Context context, String seed) {
	}
	
}

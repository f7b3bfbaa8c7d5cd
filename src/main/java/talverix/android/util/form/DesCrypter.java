/*
 * Builds a DES secret key once from a string. It then encrypts text to Base64 and decrypts Base64
 * back to text with that key. Each call gets a fresh Cipher, so an instance holds only the key,
 * and decrypt(encrypt(s)) returns s under the same key string.
 */
package talverix.android.util.form;

import talverix.android.font.Base64Codec;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class DesCrypter {

	private SecretKey key;

	public DesCrypter() throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		this("DEFAULT_DES_KEY_PLACEHOLDER");
	}

	public DesCrypter(String keyStr) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		// DESKeySpec reads only the first 8 bytes of the UTF-8 key and throws InvalidKeyException
		// if there are fewer. Key strings that share those bytes give the same key.
		DESKeySpec dks = new DESKeySpec(keyStr.getBytes("UTF8"));
		SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		key = skf.generateSecret(dks);
	}

	public String encrypt(String str) throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] utf8 = str.getBytes("UTF8");

		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// The cipher output is binary, so it is Base64-encoded to be kept as a string value.
		return Base64Codec.encode(cipher.doFinal(utf8));
	}

	public String decrypt(String str) throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// The input must be the Base64 text that encrypt produced with the same key string.
		byte[] dec = Base64Codec.decode(str);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] utf8 = cipher.doFinal(dec);
		return new String(utf8, "UTF-8");

	}

}

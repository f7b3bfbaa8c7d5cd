/*
 * Masks typed input and, when flagged, makes getValue return the DES-encrypted Base64 form. The
 * static helpers encrypt, decrypt and compare stored values with one fixed key string.
 */
package talverix.android.util.form;

import android.content.Context;
import android.text.InputType;

import talverix.android.font.StringUtils;

public class PasswordField extends TextField {

	private boolean encrypted;

	public PasswordField(Context context, String columnName, String label, boolean encrypted) {
		super(context, columnName, label);

		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.encrypted = encrypted;
	}

	@Override
	public String getValue() {
		String password = super.getValue();
		if (encrypted) {
			try {
				// If encryption fails, encryptPassword hands back its input, so the plain text is
				// returned.
				password = PasswordField.encryptPassword(password);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return password;
	}

	public static String decryptPassword(String password) {

		try {
			DesCrypter desCrypter = new DesCrypter("PASSWORD_DES_KEY_PLACEHOLDER");
			password = desCrypter.decrypt(password);
		} catch (Exception e) {
			// When decryption fails, the input comes back unchanged, so a value stored unencrypted
			// still compares equal in matchesPassword.
			System.err.println("WARNING: Error while decrypting password. Maybe was not crypted ?");
			// ignore
		}

		return password;
	}

	public static String encryptPassword(String password) {
		try {
			DesCrypter desCrypter = new DesCrypter("PASSWORD_DES_KEY_PLACEHOLDER");
			password = desCrypter.encrypt(password);
		} catch (Exception e) {
			System.err.println("WARNING: Error while decrypting password. Maybe was not crypted ?");
			// ignore
		}

		return password;

	}

	public static boolean matchesPassword(String password, String encryptedPassword) {

		boolean matches = false;
		// When nullIfBlank returns null for the input, the result stays false and no decryption is
		// attempted.
		if (StringUtils.nullIfBlank(password) != null) {
			try {
				matches = password.equals(PasswordField.decryptPassword(encryptedPassword));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return matches;
	}
}

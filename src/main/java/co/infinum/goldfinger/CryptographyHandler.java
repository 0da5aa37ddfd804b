/*
 * Encrypts and decrypts strings with the cipher held by a biometric crypto object, storing
 * ciphertext as Base64 text so it can be kept as a string.
 */
package co.infinum.goldfinger;

import android.util.Base64;

import androidx.biometric.BiometricPrompt;

public interface CryptographyHandler {
    String decrypt(BiometricPrompt.CryptoObject cryptoObject, String str);

    String encrypt(BiometricPrompt.CryptoObject cryptoObject, String str);

    class Default implements CryptographyHandler {
        public String encrypt(BiometricPrompt.CryptoObject cryptoObject, String input) {
            try {
                // Base64.DEFAULT and default-charset bytes must match what decrypt uses.
                return Base64.encodeToString(cryptoObject.getCipher().doFinal(input.getBytes()), Base64.DEFAULT);
            } catch (Exception e) {
                // Any exception, including a null input or cipher, is logged and turned into a
                // null result, so callers must check for null.
                LogUtils.log(e);
                return null;
            }
        }

        public String decrypt(BiometricPrompt.CryptoObject cryptoObject, String input) {
            try {
                // Reverses encrypt by decoding the Base64 text, running the cipher, and building
                // the string with the platform default charset.
                return new String(cryptoObject.getCipher().doFinal(Base64.decode(input, Base64.DEFAULT)));
            } catch (Exception e) {
                LogUtils.log(e);
                return null;
            }
        }
    }
}

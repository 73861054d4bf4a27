/*
 * Wraps SecureFileCipher's string encrypt and decrypt so callers get a String back without
 * handling its checked crypto exceptions. Each listed exception is logged under a tag, its stack
 * trace is printed, and the call returns an empty string instead of throwing.
 */
package com.selrator.coreEngine.storage;

import com.selrator.coreEngine.support.CoreLogger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CryptoUtils {

    public static String encryptSafe(String exchangeText, SecureFileCipher secureFileCipher) {
        try {
            // Unchecked exceptions are not in the catch list and still reach the caller.
            return secureFileCipher.encrypt(exchangeText);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException | InvalidKeyException
                | InvalidAlgorithmParameterException | NoSuchPaddingException | IllegalBlockSizeException
                | UnsupportedEncodingException | BadPaddingException e) {
            CoreLogger.logTagged("D_ECR_H", "encryptString", "Exception : " + e.getLocalizedMessage());
            e.printStackTrace();
            // An empty result is the only failure signal; the exception itself is not rethrown.
            return "";
        }
    }

    public static String decryptSafe(String exchangeText, SecureFileCipher secureFileCipher) {
        try {
            // Uses the cipher's fixed-IV Base64 decrypt, so the input must come from encrypt with
            // the same passphrase.
            return secureFileCipher.decrypt(exchangeText);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException | InvalidKeyException
                | InvalidAlgorithmParameterException | NoSuchPaddingException | IllegalBlockSizeException
                | UnsupportedEncodingException | BadPaddingException e) {
            CoreLogger.logTagged("D_ECR_H", "decryptString", "Exception : " + e.getLocalizedMessage());
            e.printStackTrace();
            return "";
        }
    }
}

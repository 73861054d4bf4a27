package com.selrator.coreEngine.storage;

import android.util.Base64;

import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SecureFileCipher holds API's for encrypting and decrypting user's data
 * (Unencrypted and Encrypted Files) . Used AES/CBC/PKCS7Padding as the cipher for security. Files written in
 * append mode hold a randomly generated 128 bit Initialization Vector as the first 128bit block of the file.
 * The key is a 256 bit AES key derived with PBKDF2WithHmacSHA1.
 *
 * @see Cipher
 */
public class SecureFileCipher {

    private static String passphrase;

    /**
     * Create a SecretKey derived from the passphrase.
     *
     * @param keySizeInBytes Desired Key size in bytes, for example 16 bytes = 128bits, 32 bytes = 256bits
     * @return a SecretKey to use
     */
    private SecretKey deriveKey(int keySizeInBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
        PBEKeySpec keySpec = new PBEKeySpec(getPassphrase().toCharArray(), getSaltBytes(), 100, keySizeInBytes * 8);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
        return new SecretKeySpec(keyBytes, "AES");
    }

    private String getPassphrase() {
        if (passphrase == null) passphrase = EngineUtils.getAndroidId();
        return passphrase;
    }

    private byte[] getSaltBytes() {
        return getPassphrase().getBytes(StandardCharsets.UTF_8);
    }

    private Cipher newDecryptCipher(byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(32), new IvParameterSpec(iv));
        return cipher;
    }

    private byte[] getFixedIv() {
        return Arrays.copyOf(getPassphrase().getBytes(StandardCharsets.UTF_8), 16);
    }

    private Cipher newEncryptCipher(byte[] iv) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(32), new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * Generates a new IV each time it is called.
     *
     * @return 16-byte initialization vector (IV) -> 128bits
     */
    private byte[] generateRandomIv() {
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        return iv;
    }

    /**
     * @param file File to open
     * @return finally the CipherOutputStream
     */
    private synchronized CipherOutputStream openEncryptedWriter(File file) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        RandomAccessFile rafFile = new RandomAccessFile(file, "rw");
        try {

        byte[] iv = generateRandomIv();
        byte[] finalBlock = null;

        int blockSize = 16;
        if (rafFile.length() % blockSize != 0) {
            throw new IllegalArgumentException("Invalid file length (not a multiple of block size)");
        }

        if (rafFile.length() == 16) {
            throw new IllegalArgumentException("Invalid file length (need 2 blocks for iv and data)");
        }

        if (rafFile.length() == 0) {
            rafFile.write(iv);
        } else {

            // Prepare iv for CBC
            rafFile.seek(rafFile.length() - 2 * blockSize);
            rafFile.read(iv);

            // Get final bits
            byte[] finalCipherBlock = new byte[blockSize];
            rafFile.read(finalCipherBlock);

            //Decrypt final bits with prepared cipher
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(32), new IvParameterSpec(iv));
            finalBlock = cipher.doFinal(finalCipherBlock);

            // Position so the final block gets overwritten
            rafFile.seek(rafFile.length() - blockSize);
        }

        Cipher encryptCipher = newEncryptCipher(iv);
        if (finalBlock != null) {
            // Re-encrypt the unpadded final bits
            byte[] cipherText = encryptCipher.update(finalBlock);

            if (cipherText != null) rafFile.write(cipherText);
        }
        FileOutputStream outputStream = new FileOutputStream(rafFile.getFD());
        return new CipherOutputStream(outputStream, encryptCipher);
        } catch (Exception e) {
            rafFile.close();
            throw e;
        }
    }

    /**
     * Writer for limit case: Replaces the current contents
     * Used to write all encrypted data.
     */
    private synchronized CipherOutputStream openPlainWriter(File file) throws FileNotFoundException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException {

        CoreLogger.logTagged("D_ECR", "getEncryptFileOutStream", "File name is :" + file);
        Cipher encryptCipher = newEncryptCipher(getFixedIv());
        FileOutputStream fileOutputStream = new FileOutputStream(file, false);
        return new CipherOutputStream(fileOutputStream, encryptCipher);
    }

    /**
     * Create a Cipher Stream to write an encrypted file.
     *
     * @param file    file to write
     * @param encrypt Whether to append using a stored random IV instead of overwriting using the fixed IV
     * @return instance of CipherOutputStream
     */
    public CipherOutputStream openOutput(File file, boolean encrypt) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (encrypt) return openEncryptedWriter(file);
        else return openPlainWriter(file);
    }


    public synchronized CipherInputStream openInputWithStoredIv(File file) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {

        FileInputStream fileInputStream = new FileInputStream(file);
        try {
        byte[] iv = new byte[16];

        int readBytes = fileInputStream.read(iv);

        if (readBytes < 16) {
            throw new IllegalArgumentException("Invalid file length (needs a full block for iv)");
        }
        CoreLogger.logTagged("D_ECR", "File name is :" + file,"");
        return new CipherInputStream(fileInputStream, newDecryptCipher(iv));
        } catch (Exception e) {
            fileInputStream.close();
            throw e;
        }
    }

    /**
     * @param plainText encrypts Plain Text
     * @return encrypted as Base64 String
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public synchronized String encrypt(String plainText) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        Cipher encryptCipher = newEncryptCipher(getFixedIv());
        byte[] bytes = encryptCipher.doFinal(plainText.getBytes("UTF-8"));

        return new String(Base64.encode(bytes, Base64.NO_WRAP));
    }

    public synchronized CipherInputStream openFixedKeyInput(File file) throws FileNotFoundException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException {

        CoreLogger.logTagged("D_ECR", "getDecryptFileInPutStream", "File name is :" + file);
        Cipher decryptCipher = newDecryptCipher(getFixedIv());
        FileInputStream fileInputStream = new FileInputStream(file);
        return new CipherInputStream(fileInputStream, decryptCipher);
    }

    /**
     * @param encoded Base64 encoded Encrypted text
     * @return Decoded plain text.
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public synchronized String decrypt(String encoded) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        Cipher decryptCipher = newDecryptCipher(getFixedIv());
        byte[] bytes = decryptCipher.doFinal(Base64.decode(encoded.getBytes("UTF-8"), Base64.NO_WRAP));
        return new String(bytes);
    }

}

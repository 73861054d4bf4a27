package com.miritec.utils360;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.miritec.utils360.error_handling.Preconditions;

/**
 * Utility class for common file operations.
 */
public class FileUtils
{
    /**
     * Log tag shared by every error logged in this class.
     */
    private static final String TAG = "FileUtils";

    /**
     * Salt appended to the value before hashing.
     */
    private static final String AND = "SALT_PLACEHOLDER";

    /**
     * Gets a File object at the specified location.
     *
     * @param context
     *            the current context
     * @param filename
     *            the name of the file
     * @return file on disk
     */
    public static File getFile(Context context, String filename)
    {
        // Whatever these checks do, the test below still returns null for a null context or an
        // empty name.
        Preconditions.checkNotNull(context);
        Preconditions.checkFalse(TextUtils.isEmpty(filename));

        File file = null;
        if (context != null && !TextUtils.isEmpty(filename))
        {
            // The name resolves relative to the app's private files directory, the same directory
            // used by openFileInput and openFileOutput.
            file = new File(context.getFilesDir(), filename);
        }

        return file;
    }

    /**
     * Determines if the specified file exists.
     *
     * @param context
     *            the current context
     * @param filename
     *            the name of the file
     * @return whether or not the file exists
     */
    public static boolean fileExists(Context context, String filename)
    {
        Preconditions.checkNotNull(context);
        Preconditions.checkFalse(TextUtils.isEmpty(filename));

        if (context != null && !TextUtils.isEmpty(filename))
        {
            File file = getFile(context, filename);
            // Also true when a directory of that name exists.
            return file.exists();
        }
        else
        {
            return false;
        }
    }

    /**
     * Reads the contents of an internal storage file.
     *
     * @param context
     *            the current context
     * @param filename
     *            the name of the file
     * @return contents of the file
     */
    public static String readInternalFile(Context context, String filename)
    {
        Preconditions.checkNotNull(context);
        Preconditions.checkFalse(TextUtils.isEmpty(filename));

        String fileContents = null;
        if (context != null && !TextUtils.isEmpty(filename))
        {
            FileInputStream fis = null;
            try
            {
                // Read the file
                StringBuilder builder = new StringBuilder();

                fis = context.openFileInput(filename);
                // Bytes are decoded with the platform default charset.
                InputStreamReader isr = new InputStreamReader(fis);

                BufferedReader buffreader = new BufferedReader(isr);

                // readLine strips line terminators and lines are joined with nothing between them,
                // so a file holding "a\nb" comes back as "ab".
                String readString = buffreader.readLine();
                while (readString != null)
                {
                    builder.append(readString);
                    readString = buffreader.readLine();
                }

                fileContents = builder.toString();
            }
            catch (FileNotFoundException e)
            {
                // On a missing file or a read error the result stays null; partial content is
                // never returned.
                android.util.Log.e(TAG, "File not found: " + filename, e);
            }
            catch (IOException e)
            {
                android.util.Log.e(TAG, "Could not read file: " + filename, e);
            }
            finally
            {
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException e)
                    {
                        android.util.Log.e(TAG, "Could not read file: " + filename, e);
                        // A failure while closing discards content that was already read, so the
                        // caller gets null.
                        fileContents = null;
                    }
                }
            }
        }

        return fileContents;
    }

    /**
     * Reads the contents of a file into memory and returns the contents as a String.
     *
     * @param file
     *            the file to read
     * @return string contents of the file
     */
    public static String readFileContents(File file)
    {
        // A null file gives null without logging.
        if (file == null)
            return null;

        ByteArrayOutputStream baos = null;
        FileInputStream fis = null;

        try
        {
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int bytesRead;

            while ((bytesRead = fis.read(buf)) != -1)
            {
                baos.write(buf, 0, bytesRead);
            }

            baos.flush();

            // Decoded with the platform default charset; unlike readInternalFile, line breaks are
            // kept.
            return new String(baos.toByteArray());
        }
        catch (IOException e)
        {
            android.util.Log.e(TAG, "Could not read file: " + file.getName(), e);
            return null;
        }
        finally
        {
            try
            {
                if (fis != null)
                    fis.close();

                if (baos != null)
                    baos.close();
            }
            catch (IOException e)
            {
                android.util.Log.e(TAG, "Could not read file: " + file.getName(), e);
                // A return in finally replaces the try block's return, so a close failure yields
                // null even after a complete read.
                return null;
            }
        }
    }

    /**
     * Reads a Json string from an internal storage file and returns the deserialized object.
     *
     * @param context
     *            the current context
     * @param filename
     *            the name of the file
     * @param typeOfObject
     *            the type of object to return
     * @return object contained in the file
     */
    public static Object readObject(Context context, String filename, Class<?> typeOfObject)
    {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(typeOfObject);
        Preconditions.checkFalse(TextUtils.isEmpty(filename));

        Object object = null;
        if (context != null && typeOfObject != null && !TextUtils.isEmpty(filename))
        {
            // A missing file returns null without logging.
            if (fileExists(context, filename))
            {
                String fileContents = readInternalFile(context, filename);

                try
                {
                    // Parse the file content back into a data object
                    Gson gson = new Gson();
                    // Gson returns null for null input, so a failed read also ends in a null
                    // result.
                    object = gson.fromJson(fileContents, typeOfObject);
                }
                catch (AssertionError e)
                {
                    // Both AssertionError and JsonSyntaxException leave the result null; neither
                    // reaches the caller.
                    android.util.Log.e(TAG, "Gson AssertionError when flushing data object", e);
                }
                catch (JsonSyntaxException e)
                {
                    android.util.Log.e(TAG, "Gson AssertionError when flushing data object", e);
                }
            }
        }

        return object;
    }

    /**
     * Writes a string to an internal storage file.
     *
     * @param context
     *            the current context
     * @param filename
     *            the name of the file
     * @param contents
     *            the contents to write
     */
    public static void writeInternalFile(Context context, String filename, String contents)
    {
        Preconditions.checkNotNull(context);
        Preconditions.checkFalse(TextUtils.isEmpty(filename));

        if (context != null && !TextUtils.isEmpty(filename))
        {
            FileOutputStream fos = null;
            try
            {
                // Write the file
                fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                // MODE_PRIVATE replaces any existing content. Null contents throws here, and the
                // generic catch only logs it.
                fos.write(contents.getBytes());
            }
            catch (Exception e)
            {
                android.util.Log.e(TAG, "Could not write to file: " + filename, e);
            }
            finally
            {
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e)
                    {
                        android.util.Log.e(TAG, "Could not close file: " + filename, e);
                    }
                }
            }
        }
    }

    /**
     * Writes a string to a file.
     *
     * @param file
     *            the file to write to
     * @param contents
     *            the contents to write
     */
    public static void writeFileContents(File file, String contents)
    {
        // Null or empty contents leave an existing file untouched rather than truncating it to
        // zero length.
        if (file == null || TextUtils.isEmpty(contents))
            return;

        ByteArrayInputStream bais = null;
        FileOutputStream fos = null;

        try
        {
            bais = new ByteArrayInputStream(contents.getBytes());
            // Opened without append, so an existing file is truncated before the write.
            fos = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int bytesRead;

            while ((bytesRead = bais.read(buf)) != -1)
            {
                fos.write(buf, 0, bytesRead);
            }

            fos.flush();
        }
        catch (IOException e)
        {
            android.util.Log.e(TAG, "Could not write file: " + file.getName(), e);
        }
        finally
        {
            try
            {
                if (bais != null)
                    bais.close();

                if (fos != null)
                    fos.close();
            }
            catch (IOException e)
            {
                android.util.Log.e(TAG, "Could not write file: " + file.getName(), e);
            }
        }
    }

    /**
     * Writes an object to an internal storage file in json format.
     *
     * @param context
     *            the current context
     * @param filename
     *            the name of the file
     * @param object
     *            the object to write
     */
    public static void writeObject(Context context, String filename, Object object)
    {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(object);
        Preconditions.checkFalse(TextUtils.isEmpty(filename));

        if (context != null && object != null && !TextUtils.isEmpty(filename))
        {
            Gson gson = new Gson();
            File file = getFile(context, filename);

            BufferedWriter writer = null;
            try
            {
                // Write the file
                writer = new BufferedWriter(new FileWriter(file));
                // FileWriter truncates the file and uses the default charset. Buffered output
                // reaches the file only when the writer is closed in finally.
                gson.toJson(object, writer);
            }
            catch (FileNotFoundException e)
            {
                android.util.Log.e(TAG, "File not found: " + file.getPath(), e);
            }
            catch (IOException e)
            {
                android.util.Log.e(TAG, "Could not write file: " + file.getPath(), e);
            }
            catch (AssertionError e)
            {
                android.util.Log.e(TAG, "Gson AssertionError when flushing data object", e);
            }
            finally
            {
                if (writer != null)
                {
                    try
                    {
                        writer.close();
                    }
                    catch (IOException e)
                    {
                        android.util.Log.e(TAG, "Could not write file: " + file.getPath(), e);
                    }
                }
            }
        }
    }

    /**
     * Deletes the specified file.
     *
     * @param context
     *            the current context
     * @param filename
     *            the name of the file
     * @return whether or not file was deleted
     */
    public static boolean deleteFile(Context context, String filename)
    {
        Preconditions.checkNotNull(context);
        Preconditions.checkFalse(TextUtils.isEmpty(filename));

        if (context != null && !TextUtils.isEmpty(filename))
        {
            File file = getFile(context, filename);
            // False when the file does not exist or could not be removed.
            return file.delete();
        }
        else
        {
            return false;
        }
    }

    /**
     * Deletes the shared preferences file.
     *
     * @param context
     *            the current context
     * @param preferencesName
     *            the name of the shared preferences
     * @return whether the file was deleted
     */
    public static boolean deleteSharedPreferencesFile(Context context, String preferencesName)
    {
        boolean deleted = false;
        // Context.deleteSharedPreferences exists only from API 24, so older releases delete the
        // XML file by path. For the name "prefs" the path is the data directory plus
        // "/shared_prefs/prefs.xml". A null context throws on either branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            File file = new File(context.getFilesDir().getParent() + File.separator + "shared_prefs" + File.separator + preferencesName + ".xml");
            if (file.exists())
            {
                deleted = file.delete();
            }
        }
        else
        {
            deleted = context.deleteSharedPreferences(preferencesName);
        }

        return deleted;
    }

    /**
     * Input is Base64 without line wraps of one cipher block of IV followed by the ciphertext, as
     * produced by encryptAes. The UTF-8 bytes of secret are the raw key, so they must be 16, 24 or
     * 32 bytes long, or init throws InvalidKeyException.
     */
    public static String decryptAes(String encrypted, String secret) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException
    {
        // Setup the key
        byte[] keyBytes = secret.getBytes("UTF-8");

        // Get the message in byte format and decode it
        byte[] encryptedBytes = Base64.decode(encrypted, Base64.NO_WRAP);

        // Setup the cipher
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        int blockSize = cipher.getBlockSize();

        // Setup secret key spec
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

        // Setup the initialization vector
        byte[] ivBytes = new byte[blockSize];
        // Fewer decoded bytes than one block makes this copy throw ArrayIndexOutOfBoundsException.
        System.arraycopy(encryptedBytes, 0, ivBytes, 0, ivBytes.length);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

        // Setup the encrypted bytes
        byte[] dataBytes = new byte[encryptedBytes.length - blockSize];
        // For AES the block is 16 bytes, so 48 decoded bytes split into a 16-byte IV and 32 bytes
        // of ciphertext.
        System.arraycopy(encryptedBytes, blockSize, dataBytes, 0, dataBytes.length);

        // Perform the decryption
        cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
        // A wrong key or altered data typically fails the padding check with BadPaddingException.
        byte[] decrypted = cipher.doFinal(dataBytes);

        return new String(decrypted, Charset.forName("UTF-8"));
    }

    /**
     * A fresh random IV is used on every call, so the same message and secret give different
     * output each time. A 5-byte message pads to 16 bytes, plus a 16-byte IV, giving 32 bytes and
     * 44 Base64 characters.
     */
    public static String encryptAes(String message, String secret) throws UnsupportedEncodingException, NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException
    {

        // Setup the key
        byte[] keyBytes = secret.getBytes("UTF-8");

        // Message in byte format
        byte[] messageBytes = message.getBytes(Charset.forName("UTF-8"));

        // Setup the cipher
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        int blockSize = cipher.getBlockSize();

        // Setup secret key spec
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

        // Setup the initialization vector
        byte[] ivBytes = new byte[blockSize];
        // Throws NoSuchAlgorithmException if no provider offers SHA1PRNG.
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        random.nextBytes(ivBytes);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

        // Perform the encryption
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
        byte[] encrypted = cipher.doFinal(messageBytes);

        // Add IV to message
        byte[] finalBytes = new byte[ivBytes.length + encrypted.length];
        // The IV must come first, because decryptAes reads the first block as the IV.
        System.arraycopy(ivBytes, 0, finalBytes, 0, blockSize);
        System.arraycopy(encrypted, 0, finalBytes, blockSize, encrypted.length);

        // Return base64 encoded string
        return Base64.encodeToString(finalBytes, Base64.NO_WRAP);
    }

    /**
     * Calculates the truncated MD5 hash of a salted value.
     *
     * @param combo
     *            the value to hash
     *
     * @return the truncated hash
     *
     * @throws NoSuchAlgorithmException
     */
    public static String md5Truncated(String combo) throws NoSuchAlgorithmException
    {
        // The salt goes after the value, so changing AND changes every hash this method has ever
        // produced.
        combo = combo + AND;

        // Create MD5 MessageDigest object
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(combo.getBytes(), 0, combo.length());

        // Convert to hex string
        String hexString = new BigInteger(1, digest.digest()).toString(16);

        // Get the first 16 hex characters of the hash
        return hexString.substring(0, 16);
    }

}

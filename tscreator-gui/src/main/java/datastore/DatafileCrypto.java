package datastore;

import gui.TSCreator;
import gui.UnicodeInputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.DigestInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Encryption support for datafiles, using AES with a key derived from a password.
    readEncryptedHeader reads the plaintext header of an encrypted file (null for any other file); the caller
    decrypts the body with the cipher from getCipher, and isDecryptedFile tells whether the result is a datafile.
**/
public class DatafileCrypto {
    public static class HeaderInfo {
        public String message;
        public byte[] integrityHash = null;
    }

    public static class KeyIV {
        public Key key;
        public byte[] iv;

        public KeyIV(Key key, byte[] iv) {
            this.key = key;
            this.iv = iv;
        }
    }

    /* Class files whose bytes (followed by the list of their names) make up the program hash. */
    public static final String[] hashFiles = {
            "datastore/AgeAgeColumn.class",
            "datastore/BlockSeriesMetaColumn.class",
            "datastore/CollisionAvoider.class",
            "datastore/Coloring.class",
            "datastore/DataColumn.class",
            "datastore/DatafileCrypto.class",
            "datastore/Datapoint.class",
            "datastore/Datastore.class",
            "datastore/EventColumn.class",
            "datastore/FaciesColumn.class",
            "datastore/FreehandColumn.class",
            "datastore/Loader1.class",
            "datastore/MetaColumn.class",
            "datastore/PointColumn.class",
            "datastore/RichTextParser.class",
            "datastore/RulerColumn.class",
            "datastore/SequenceColumn.class",
            "datastore/ZoneColumn.class" };

    public static final String[] decryptedHeaders = {
            "format version:",
            "date:",
            "age units:" };

    public static final String ENCRYPTED_MARKER_STRING = "TSCreator Encrypted Datafile";

    /** Returns null on success, or encountered error. **/
    public static String encrypt(OutputStream outStream, InputStream dataStream, String password, HeaderInfo header) throws IOException {
        OutputStreamWriter out = new OutputStreamWriter(outStream);
        byte b[] = new byte[dataStream.available()];
        int read = dataStream.read(b, 0, b.length);
        int totalRead = read;
        // A single read may return fewer bytes than available() reported, so keep reading
        while (totalRead < b.length && dataStream.available() > 0) {
            read = dataStream.read(b, totalRead, b.length - totalRead);
            if (read == -1) {
                break;
            }
            totalRead += read;
        }
        if (totalRead != b.length) {
            return "Entire datafile couldn't be read. Read " + totalRead + " of " + b.length
                    + " bytes.";
        }
        KeyIV keyIv = getKeyFromPassword(password);
        try {
            Cipher cipher = Cipher.getInstance("AES/CFB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyIv.key, new IvParameterSpec(keyIv.iv));
            b = cipher.doFinal(b);
        } catch (NoSuchPaddingException e) {
            return "No such padding";
        } catch (BadPaddingException e) {
            return "bad padding";
        } catch (IllegalBlockSizeException e) {
            return "No such padding";
        } catch (InvalidKeyException e) {
            return "Invalid key";
        } catch (NoSuchAlgorithmException e) {
            return "AES not available";
        } catch (InvalidAlgorithmParameterException e) {
            return "Bad Initialization Vector";
        }
        MessageDigest md = getIntegrityHashFunction();
        md.update(b);
        byte[] encryptedHash = md.digest();
        out.write(ENCRYPTED_MARKER_STRING + "\r\n");
        out.write("content hash:\t" + byteToHexString(encryptedHash) + "\r\n");
        if (header.message != null && header.message.trim().length() > 0) {
            out.write("message:\t" + header.message + "\r\n");
        }
        out.write("\r\n");
        out.flush(); // The header text must reach outStream before the raw encrypted bytes
        outStream.write(b);
        return null;
    }

    /** To be used by caller for decryption. Not used by this class. **/
    public static Cipher getCipher(String password, HeaderInfo header) throws Exception {
        KeyIV keyIv = getKeyFromPassword(password);
        try {
            Cipher cipher = Cipher.getInstance("AES/CFB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyIv.key, new IvParameterSpec(keyIv.iv));
            return cipher;
        } catch (NoSuchPaddingException e) {
            throw new Exception("No such padding");
        } catch (InvalidKeyException e) {
            throw new Exception("Invalid key");
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("AES not available");
        }
    }

    /** Hash used for the "content hash" of the encrypted body. Returns null if SHA-256 is unavailable. */
    public static MessageDigest getIntegrityHashFunction() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** Use this when you read a hash out of a file and want to compare it to the hash you computed. */
    public static boolean verifyHash(byte[] hash1, byte[] hash2) {
        if (hash1 == null || hash2 == null || hash1.length != hash2.length) {
            return false;
        }
        for (int i = 0; i < hash1.length; i++) {
            if (hash1[i] != hash2[i]) {
                return false;
            }
        }
        return true;
    }


    public static String byteToHexString(byte[] b) {
        return new BigInteger(b).toString(16);
    }

    /** The hash written by byteToHexString, with the leading 00 or FF bytes that its signed number drops. **/
    public static byte[] hexStringToByte(String s) {
        BigInteger bi = new BigInteger(s, 16);
        // a 1 bit above the hash's own bytes keeps them all: the array is that 01 byte, then the hash
        BigInteger top = BigInteger.ONE.shiftLeft(8 * getIntegrityHashFunction().getDigestLength());
        byte[] b = bi.mod(top).add(top).toByteArray();
        return Arrays.copyOfRange(b, 1, b.length);
    }

    protected byte[] getProgramHash() {
        Vector streams = new Vector();
        String fileList = "";
        for (int i = 0; i < hashFiles.length; i++) {
            InputStream fis = TSCreator.getInputStream(hashFiles[i]);
            streams.add(fis);
            fileList = fileList + hashFiles[i];
        }
        try {
            streams.add(new ByteArrayInputStream(fileList.getBytes("UTF8")));
        } catch (UnsupportedEncodingException e) {
        }
        Enumeration streamEnum = new IteratorEnumeration(streams.iterator());
        SequenceInputStream hashStream = new SequenceInputStream(streamEnum);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            DigestInputStream dis = new DigestInputStream(hashStream, md);
            byte[] b = new byte[10240];
            while (dis.read(b, 0, b.length) != -1) {
            }
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                hashStream.close(); // closes every class file stream
            } catch (IOException e) {
            }
        }
    }


    public static class IteratorEnumeration implements Enumeration {
        Iterator iter;
        public IteratorEnumeration(Iterator iterator) {
            iter = iterator;
        }
        public boolean hasMoreElements() {
            return iter.hasNext();
        }
        public Object nextElement() {
            return iter.next();
        }
    }


    /**
     * Derives the AES key and IV from the password: the UTF-8 bytes (or a single zero byte for an empty password)
     * are hashed with SHA-256, then rehashed 1024 times. The first 16 bytes become the key, the last 16 the IV.
     */
    public static KeyIV getKeyFromPassword(String password) {
        byte[] pass;
        try {
            if (password == null || password.length() == 0) {
                pass = new byte[1];
                pass[0] = 0;
            } else {
                pass = password.getBytes("UTF8");
            }
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(pass);
            for (int i = 0; i < 1024; i++) {
                md.reset();
                hash = md.digest(hash);
            }
            byte[] key = new byte[16];
            byte[] iv = new byte[16];
            for (int i = 0; i < 32; i++) {
                if (i < 16) {
                    key[i] = hash[i];
                } else {
                    iv[i - 16] = hash[i];
                }
            }
            return new KeyIV(new SecretKeySpec(key, "AES"), iv);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }


    /**
     * Reads the plaintext header of an encrypted datafile, up to the first empty line.
     * Returns null if the file does not start with the ENCRYPTED_MARKER_STRING, ends before that line, or on a read error.
     * The stream is left at the first byte of the encrypted body.
     **/
    public static HeaderInfo readEncryptedHeader(InputStream file) {
        HeaderInfo header = new HeaderInfo();
        String line;
        try {
            line = readHeaderLine(file);
            if (line == null || line.trim().compareTo(ENCRYPTED_MARKER_STRING) != 0) {
                return null;
            }
            line = readHeaderLine(file);
            while (line != null && line.trim().length() > 0) {
                String[] split = splitHeaderLine(line.trim());
                if (split[0].compareToIgnoreCase("message:") == 0) {
                    header.message = split[1];
                }
                if (split[0].compareToIgnoreCase("content hash:") == 0) {
                    header.integrityHash = hexStringToByte(split[1]);
                }
                line = readHeaderLine(file);
            }
            return line == null ? null : header;
        } catch (IOException e) {
            return null;
        }
    }

    /** One line of the header, read a byte at a time so that the body after the empty line stays in the stream; null at its end. **/
    static String readHeaderLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c == -1) {
                return null;
            }
            line.write(c);
        }
        return line.toString();
    }


    /* Does not make any attempt to decrypt the file - just looks for a "format version:" header
     * within the first lines before an empty line, after any blank lines and byte-order mark.
     */
    public static boolean isDecryptedFile(InputStream file) {
        UnicodeInputStream uin = new UnicodeInputStream(file, Charset.defaultCharset().name());
        boolean found = false;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(uin, uin.getEncoding()));
            String line = in.readLine();
            while (line != null && line.trim().length() == 0) {
                line = in.readLine();
            }
            for (int i = 0; i < 10 && line != null && line.trim().length() > 0; i++) {
                String[] split = splitHeaderLine(line.trim());
                if (split[0].compareToIgnoreCase("format version:") == 0) {
                    found = true;
                    break;
                }
                line = in.readLine();
            }
        } catch (IOException e) {
        }
        return found;
    }

    /** Splits a header line at the first tab into key and value. Returns a String[2] with the key in [0] and the value in [1].
        If there is no tab, the whole line is in [0]. [1] stays null unless at least one char follows the tab.
    **/
    protected static String[] splitHeaderLine(String line) {
        String[] ret = new String[2];
        ret[0] = line;
        int tabPos = line.indexOf('\t');
        if (tabPos < 0) {
            return ret;
        }
        ret[0] = line.substring(0, tabPos);
        if (tabPos + 1 < line.length()) {
            ret[1] = line.substring(tabPos + 1);
        }
        return ret;
    }
}

/*
 * Static string helpers with no shared state: capitalizing, joining a list, turning text into a
 * token of ASCII letters, digits, colons and underscores, and hex-encoding MD5 and SHA-1 digests.
 * sha1Salted hashes through sha1, and sha1 formats its digest with toHex.
 */
package fr.synonia.nrj.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class StringUtils {
    /**
     * The input must be non-empty, since charAt(0) throws on an empty string.
     */
    public static String capitalize(String data) {
        return Character.toUpperCase(data.charAt(0)) + data.substring(1);
    }

    public static String join(ArrayList<String> data, String separator) {
        String result = "";
        for (String s : data) {
            result += separator + s;
        }
        // Every element was prefixed with the separator, so the first copy is dropped: ["a","b"]
        // with ", " builds ", a, b" and returns "a, b", and an empty list gives "". replaceFirst
        // reads the separator as a regular expression, so it must not contain regex
        // metacharacters.
        return result.replaceFirst(separator, "");
    }

    /**
     * Whitespace becomes '_', the listed accented vowels lose their accents, currency signs become
     * codes, and then anything other than an ASCII letter, digit or ':' becomes '_'. For example,
     * "Été 2€" gives "Ete_2EUR", while letters not listed, such as 'ç', end up as '_'.
     */
    public static String sanitize(String data) {
        return data.replace(" ", "_")
                .replace("\r", "_")
                .replace("\n", "_")
                .replace("\t", "_")
                        // é
                .replace("\u00E9", "e")
                .replace("\u00C9", "E")
                        // è
                .replace("\u00E8", "e")
                .replace("\u00C8", "E")
                        // ê
                .replace("\u00EA", "e")
                .replace("\u00CA", "E")
                        // ë
                .replace("\u00EB", "e")
                .replace("\u00CB", "E")
                        // €
                .replace("\u20AC", "EUR")
                        // $
                .replace("$", "USD")
                        // £
                .replace("\u00A3", "GBP")
                        // à
                .replace("\u00E0", "a")
                .replace("\u00C0", "A")
                        // î
                .replace("\u00EE", "i")
                .replace("\u00CE", "I")
                        // ï
                .replace("\u00EF", "i")
                .replace("\u00CF", "I")
                        // û
                .replace("\u00FB", "u")
                .replace("\u00DB", "U")
                        // ü
                .replace("\u00FC", "u")
                .replace("\u00DC", "U")
                        // ù
                .replace("\u00F9", "u")
                .replace("\u00D9", "U")
                .replaceAll("[^a-zA-Z0-9:]", "_");
    }

    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps the signed byte to 0–255, so -1 gives "ff" rather than
                // "ffffffff"; the loop below pads single digits, so 10 gives "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Hashes the input followed by a fixed salt; if SHA-1 or the charset is unavailable it returns
     * the input unchanged.
     */
    public static String sha1Salted(String data)
    {
        String salt = "SALT_PLACEHOLDER";
        try {
            data = sha1(data + salt);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder buffer = new StringBuilder();
        int i;

        for (byte aByte : bytes) {
            // The & 0x0f drops the sign bits that >>> leaves on a promoted negative byte, so 0xFF
            // gives 15 and prints 'f'. The do-while runs twice, first for the high nibble and then
            // the low one, so 0x3C prints "3c".
            i = (aByte >>> 4) & 0x0f;
            int two_halfs = 0;
            do {
                if ((0 <= i) && (i <= 9))
                    buffer.append((char) ('0' + i));
                else
                    buffer.append((char) ('a' + (i - 10)));
                i = aByte & 0x0f;
            } while (two_halfs++ < 1);
        }

        return buffer.toString();
    }

    public static String sha1(String data) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 encodes one byte per Latin-1 char; the encoded byte count is used. Characters
        // outside Latin-1 are encoded as '?'.
        byte[] bytes = data.getBytes("iso-8859-1");
        md.update(bytes, 0, bytes.length);
        byte[] sha1hash = md.digest();
        // SHA-1 gives 20 bytes, so the result is 40 lowercase hex characters.
        return toHex(sha1hash);
    }
}

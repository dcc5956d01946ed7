package fr.synonia.nrj.util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * The digest that proves a request to the account API comes from the app.
 */
public class DigestUtils {

    /**
     * Hex SHA-1 of the text, e.g. of the API key followed by the device id.
     */
    public static String hash(String text) {
        try {
            return StringUtils.sha1(text);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform has SHA-1 and ISO-8859-1.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters, or null for null or empty input or when MD5 is unavailable.
 */
package app.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String key) {
        String result = null;
        if (key == null || key.length() == 0) {
            return null;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes(Charset.forName("UTF-8")));
            byte[] digestKey = digest.digest();
            StringBuilder hex = new StringBuilder();

            for (byte aDigestKey : digestKey) {
                int i = aDigestKey;
                // Adding 256 maps a negative byte into 0..255, e.g. -16 becomes 240 and is written
                // "f0"; values under 16, such as 5, get a leading zero and give "05".
                if (i < 0) {
                    i += 256;
                }

                if (i < 16) {
                    hex.append("0");
                }

                hex.append(Integer.toHexString(i));
            }

            result = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }
}

package app.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String key) {
        String cacheKey = null;
        // An empty or null key gives null rather than the digest of an empty string.
        if (key == null || key.length() == 0) {
            return null;
        }

        try {
            MessageDigest e = MessageDigest.getInstance("MD5");
            e.update(key.getBytes(Charset.forName("UTF-8")));
            byte[] digestKey = e.digest();
            StringBuilder bloder = new StringBuilder();

            for (byte aDigestKey : digestKey) {
                int i = aDigestKey;
                // Signed bytes are shifted into 0..255, for example -16 becomes 240, "f0".
                if (i < 0) {
                    i += 256;
                }

                // Values below 16 get a leading zero, so the result is always 32 hex characters.
                if (i < 16) {
                    bloder.append("0");
                }

                bloder.append(Integer.toHexString(i));
            }

            cacheKey = bloder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return cacheKey;
    }
}

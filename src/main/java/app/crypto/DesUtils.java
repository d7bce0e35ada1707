/*
 * Encrypts strings with DES in CBC mode with PKCS5 padding, using the key and IV held in the
 * constants below, and renders the ciphertext as uppercase hex. encryptString encodes the input
 * with the platform default charset, passes the bytes through desCipher and hands the result to
 * toHex.
 */
package app.crypto;

import android.support.annotation.NonNull;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils {

    // 密钥 长度不得小于8位
    private static final String KEY = "DES_KEY_PLACEHOLDER";
    // 初始化向量
    private static final String IV = "12345678";

    public static String encryptString(@NonNull String input) {
        return toHex(desCipher(Cipher.ENCRYPT_MODE, input.getBytes()));
    }

    /**
     * Builds a new key and Cipher on every call; mode is a Cipher constant such as ENCRYPT_MODE or
     * DECRYPT_MODE, and DESKeySpec takes only the first 8 bytes of the key.
     */
    public static byte[] desCipher(int mode, @NonNull byte[] input) {
        try {
            //创建一个DESKeySpec对象
            DESKeySpec desKeySpec = new DESKeySpec(KEY.getBytes());
            //创建一个密匙工厂
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            //将DESKeySpec对象转换为SecretKey对象
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            //Cipher对象实际完成加解密操作
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            //用密匙初始化Cipher对象
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
            cipher.init(mode, secretKey, iv);
            //真正开始加解密操作
            return cipher.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when a step above throws, so the caller gets the input array back unchanged
        // instead of an exception.
        return input;
    }

    public static String toHex(byte[] input) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; input != null && i < input.length; ++i) {
            // Masking with 0xff maps a signed byte into 0..255, e.g. -1 becomes 255 and gives
            // "ff", while 10 gives "a" and is padded to "0a" below, so each byte is two digits.
            String hex = Integer.toHexString(input[i] & 0xff);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }

        return sb.toString().toUpperCase(Locale.US);
    }
}

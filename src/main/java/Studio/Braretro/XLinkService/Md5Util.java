/*
 * Returns the MD5 of a string's default-charset bytes as 32 lowercase hex digits; the digest and
 * builder are static and reused, so calls must not overlap across threads.
 */
package Studio.Braretro.XLinkService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    private static MessageDigest digest = null;
    private static StringBuilder hexBuffer;


    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {

        }
        hexBuffer = new StringBuilder();
    }

    public static String hash(String string) {

        digest.reset();
        digest.update(string.getBytes());
        byte[] md5value = digest.digest();

        hexBuffer.setLength(0);


        for (int i = 0; i < md5value.length; i++) {
            // Masks the signed byte into 0 to 255, so -1 becomes 255 and prints as ff.
            int val = 0x00ff & md5value[i];


            // Pads values below 16 so each byte gives two digits; 10 becomes 0a.
            if (val < 0x10) {
                hexBuffer.append('0');
            }
            hexBuffer.append(Integer.toHexString(val));
        }

        return hexBuffer.toString();
    }
}

/*
 * AES-encrypts bytes with a transformation the caller chooses and returns the ciphertext as Base64
 * ASCII bytes.
 */
package cn.ralvino.taichi.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    /**
     * 加密后转为Base64，iv 为空时不使用向量（如 ECB 模式）
     */
    public static byte[] encryptAES2Base64(byte[] data, byte[] key, String transformation, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // The key length selects AES-128, 192 or 256; a key of any other length fails in init
            // and ends in the catch.
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            if (iv == null || iv.length == 0) {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            }
            // NO_WRAP keeps the Base64 output on one line, with no inserted newlines.
            return Base64.encode(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            MyLog.e("encryptAES2Base64 " + e.getMessage());
            // Every failure yields an empty array instead of an exception, such as an unknown
            // transformation or a bad key. An empty result is therefore the only failure signal.
            return new byte[0];
        }
    }
}

/*
 * Encrypts and decrypts short strings with AES in CBC mode for local storage, and returns Base64
 * text that carries the IV in front of the ciphertext. Both directions derive the same 128-bit key
 * from KEY_SEED through getKey, so decrypt can read back only text that encrypt produced.
 */
package cn.lorlemex.xwatch.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存账号信息用的加解密: AES/CBC/PKCS5Padding, 密钥由固定种子的 MD5 得出 (128 位).
 * 密文为 Base64(16 字节随机 IV + 加密数据)
 */
public class EncryptUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_SEED = "cn.lorlemex.xwatch.account";
    private static final int IV_LENGTH = 16;

    private static SecretKeySpec getKey() throws Exception {
        // MD5 yields 16 bytes, which is exactly an AES-128 key.
        byte[] key = MessageDigest.getInstance("MD5").digest(KEY_SEED.getBytes("UTF-8"));
        return new SecretKeySpec(key, "AES");
    }

    public static String encrypt(String plainText) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV on each call makes equal plaintexts encrypt to different texts.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));

        // The layout is the IV followed by the ciphertext, e.g. "abc" pads to one 16-byte block,
        // giving 32 bytes and 44 Base64 characters.
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        // NO_WRAP keeps the text on one line, and decrypt decodes with the same flag.
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * 不是本类加密得到的文本 (Base64 不合法、长度不对、填充校验失败) 会抛出异常
     */
    public static String decrypt(String cipherText) throws Exception {
        byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
        // Padded ciphertext is at least one block long, so data no longer than the IV alone cannot
        // be valid.
        if (data.length <= IV_LENGTH) {
            throw new IllegalArgumentException("cipher text too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, "UTF-8");
    }
}

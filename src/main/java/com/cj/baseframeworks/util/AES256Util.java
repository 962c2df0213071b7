package com.cj.baseframeworks.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5 with the key shared with the mall's server; the IV is the key's first 16
 * bytes. Texts travel as UTF-8, cipher texts as Base64 without line breaks.
 */
public class AES256Util {
    private static final String SECRET_KEY = "zalnelor-mall-app-aes256-key-32b";

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = SECRET_KEY.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[16];
        System.arraycopy(key, 0, iv, 0, 16);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static String AES_Encode(String str) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String AES_Decode(String str) throws Exception {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(str, Base64.DEFAULT));
        return new String(decrypted, "UTF-8");
    }
}

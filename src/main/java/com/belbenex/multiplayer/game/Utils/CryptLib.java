package com.belbenex.multiplayer.game.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The socket payload cipher (the stand-in server uses this class too): AES/CBC/PKCS5Padding with
 * key = SHA-256 of the key text and IV = the first 16 bytes of SHA-256 of the IV text, cipher text
 * in Base64 without line breaks.
 */
public class CryptLib {

    private final Cipher cipher;
    private final MessageDigest sha256;

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        sha256 = MessageDigest.getInstance("SHA-256");
    }

    public synchronized String encryptSimple(String plain, String key, String iv) throws Exception {
        init(Cipher.ENCRYPT_MODE, key, iv);
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public synchronized String decryptSimple(String cipherText, String key, String iv) throws Exception {
        init(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
    }

    private void init(int mode, String key, String iv) throws Exception {
        byte[] keyBytes = sha256.digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] ivBytes = Arrays.copyOf(sha256.digest(iv.getBytes(StandardCharsets.UTF_8)), 16);
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
    }
}

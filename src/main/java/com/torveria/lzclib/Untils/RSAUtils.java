package com.torveria.lzclib.Untils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA key pairs for the key exchange: the public key goes out as X.509 (the body of a PEM "PUBLIC
 * KEY"), the private key stays as PKCS#8; both Base64 without line breaks. Ciphertext uses
 * PKCS#1 v1.5 padding.
 */
public class RSAUtils {
    private static final String CIPHER = "RSA/ECB/PKCS1Padding";

    public static class RSAData {
        public String publicKey;
        public String privateKey;
    }

    public static RSAData CreateRSASecret(int keySize) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(keySize);
        KeyPair keyPair = generator.generateKeyPair();
        RSAData data = new RSAData();
        data.publicKey = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
        data.privateKey = Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP);
        return data;
    }

    public static PrivateKey loadPrivateKey(byte[] pkcs8) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    /**
     * Decrypts data with the private key; the plain text is read as UTF-8.
     */
    public static String decryptByKey(byte[] data, PrivateKey key) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(data), "UTF-8");
    }
}

/*
 * Runs both sides of the key exchange. RSAUtils makes a key pair, the test plays the server by
 * encrypting a 32-character secret with the public key through the JCE, and RSAUtils must decrypt
 * it with the matching private key. The second test pins StringManagerUtil.HmacSHA256 to fixed hex
 * digests for a given message and key; the second message is built from the first digest, so the
 * two results are chained.
 */
package com.torveria.lzclib.Untils;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The key exchange as LunchActivity and SecretData run it.
 */
@RunWith(RobolectricTestRunner.class)
public class RSAUtilsTest {

    @Test
    public void serverKeyEncryptedWithSentPublicKeyIsDecrypted() throws Exception {
        // Both keys come back as Base64 strings, which the test decodes with Base64.DEFAULT before
        // use.
        RSAUtils.RSAData pair = RSAUtils.CreateRSASecret(1024);
        // sent inside PEM armour, so it must be one line of Base64
        assertFalse(pair.publicKey.contains("\n"));

        // the server: X.509 public key, PKCS#1 v1.5, Base64 answer
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(pair.publicKey, Base64.DEFAULT)));
        // PKCS#1 v1.5 padding on a 1024-bit key yields a 128-byte ciphertext, whatever the
        // secret's length up to the padding limit.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Base64.DEFAULT adds line breaks to the encoded text; decoding with the same flag ignores
        // them, so the round trip is lossless.
        String serverKeySecret = Base64.encodeToString(cipher.doFinal("0123456789abcdef0123456789abcdef".getBytes("UTF-8")), Base64.DEFAULT);

        // The private key string decodes to the bytes loadPrivateKey takes; the decrypted bytes
        // must equal the original secret.
        assertEquals("0123456789abcdef0123456789abcdef", RSAUtils.decryptByKey(Base64.decode(serverKeySecret, Base64.DEFAULT),
                RSAUtils.loadPrivateKey(Base64.decode(pair.privateKey, Base64.DEFAULT))));
    }

    @Test
    public void hmacMatchesProtocolVectors() throws Exception {
        String pukey = "-----BEGIN PUBLIC KEY-----\nMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC\n-----END PUBLIC KEY-----";
        String clientKey = "123e4567-e89b-42d3-a456-426614174000";
        // The message is the path, a timestamp, "1" and the whole PEM text concatenated with no
        // separators; the key is the UUID string's UTF-8 bytes.
        String fingerprint = StringManagerUtil.HmacSHA256(("security/get_secret" + "1700000000" + "1" + pukey).getBytes("utf-8"),
                clientKey.getBytes("utf-8"));
        assertEquals("ec4e699290b55df9bc3d975f706f301b0d8502774e1c9c73abd80cdca6e4adb0", fingerprint);
        // The message is the 32-character secret followed by the hex fingerprint; getBytes() with
        // the default charset matches UTF-8 here because every character is ASCII.
        assertEquals("d6123071ab0220954d1047ad6ae4129e5db6dd4bd641a36e517a125013a00452",
                StringManagerUtil.HmacSHA256(("0123456789abcdef0123456789abcdef" + fingerprint).getBytes(), clientKey.getBytes()));
    }
}

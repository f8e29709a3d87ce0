// Stand-in of the app's backend server (the real one can't be had): its cryptography, matching the
// app's StringManagerUtil and RSAUtils: HMAC-SHA256 as lower-case hex, random hex strings, and
// RSA PKCS#1 v1.5 encryption with the public key the app sends as PEM text.
package stub.server;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * HMAC-SHA256 of text keyed with the bytes of key (both UTF-8), as lower-case hex.
     */
    public static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    /**
     * A random decimal code of the given length, e.g. an SMS code.
     */
    public static String randomDigits(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(RANDOM.nextInt(10));
        return code.toString();
    }

    /**
     * Encrypts text (UTF-8) for the holder of the private key of pem, a "PUBLIC KEY" (X.509) in
     * PEM armour, and gives standard Base64.
     */
    public static String rsaEncrypt(String pem, String text) throws Exception {
        String body = pem.replaceAll("-----[^-]+-----", "").replaceAll("\\s", "");
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(body)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }
}

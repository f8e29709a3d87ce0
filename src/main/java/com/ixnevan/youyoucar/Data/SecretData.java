/*
 * Runs a key exchange with a server and derives two shared secrets from it. SetParams must be
 * called on an instance before resolveData, because it creates the random client_key, the seconds
 * timestamp _t and the client fingerprint, and stores them in fields that resolveData later reads.
 * resolveData then decrypts the server's key with the RSA private key given to the constructor and
 * checks the server's fingerprint through verify. Only on a match does it compute server_secret
 * and client_secret; on a mismatch it returns null and both secrets stay null.
 */
package com.ixnevan.youyoucar.Data;

import android.util.Base64;

import com.torveria.lzclib.Data.LzcBean;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Untils.RSAUtils;
import com.torveria.lzclib.Untils.StringManagerUtil;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class SecretData extends UUPayBean {
    @LzcBean(isIgnore = true)
    private String client_secret;
    @LzcBean(isIgnore = true)
    private String privateKey;
    @LzcBean(isIgnore = true)
    private String server_secret;
    private String token;
    @LzcBean(isIgnore = true)
    private String _t;
    @LzcBean(isIgnore = true)
    private String server_key;
    @LzcBean(isIgnore = true)
    private String client_key;
    @LzcBean(isIgnore = true)
    private String client_fingerprint;
    private String time;
    private String fingerprint;
    private String server_key_secret;

    public SecretData(String privateKey) {
        this.privateKey = privateKey;
    }

    @Override
    public RequestParams SetParams(RequestParams requestParams, int mode, String... value) throws Exception {
        client_key = UUID.randomUUID().toString();
        requestParams.put("client_key", client_key);
        // Integer division drops the milliseconds, so 12345 ms gives "12".
        requestParams.put("_t", System.currentTimeMillis() / 1000 + "");
        requestParams.put("devType", "1");

        // The fingerprint is an HMAC-SHA256 over mpKey, _t, devType and pukey, joined in that
        // order with no separator and keyed by client_key; reordering the appends changes the
        // result.
        StringBuilder fingerprintInput = new StringBuilder();
        fingerprintInput.append(requestParams.getDataFromUrlParams("mpKey"));
        fingerprintInput.append(requestParams.getDataFromUrlParams("_t"));
        fingerprintInput.append(requestParams.getDataFromUrlParams("devType"));
        fingerprintInput.append(requestParams.getDataFromUrlParams("pukey"));
        try {
            requestParams.put("fingerprint", StringManagerUtil.HmacSHA256(fingerprintInput.toString().getBytes("utf-8"), requestParams.getDataFromUrlParams("client_key").getBytes("utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client_fingerprint = requestParams.getDataFromUrlParams("fingerprint");
        _t = requestParams.getDataFromUrlParams("_t");
        return requestParams;
    }

    @Override
    public Object resolveData(Object data) throws Exception {
        data = super.resolveData(data);
        // server_key_secret and the private key both arrive Base64-encoded and are decoded before
        // the RSA decryption.
        server_key = RSAUtils.decryptByKey(Base64.decode(server_key_secret, Base64.DEFAULT), RSAUtils.loadPrivateKey(Base64.decode(privateKey, Base64.DEFAULT)));
        if (verify()) {
            // Each secret combines one side's key with the other side's fingerprint and is keyed
            // by the remaining key. Both secrets are lowercased so their hex case is fixed.
            server_secret = StringManagerUtil.HmacSHA256((client_key + fingerprint).getBytes(), server_key.getBytes()).toLowerCase();
            client_secret = StringManagerUtil.HmacSHA256((server_key + client_fingerprint).getBytes(), client_key.getBytes()).toLowerCase();
        } else return null;
        return data;
    }

    private boolean verify() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(token);
        stringBuilder.append(time);
        stringBuilder.append(client_fingerprint);
        stringBuilder.append(_t);
        String expectedFingerprint = StringManagerUtil.HmacSHA256(stringBuilder.toString().getBytes(), server_key.getBytes());

        return StringManagerUtil.equal(expectedFingerprint.toLowerCase(), fingerprint.toLowerCase());
    }

    public String getServer_secret() {
        return server_secret;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

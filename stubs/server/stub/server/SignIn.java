// Stand-in of the app's backend server (the real one can't be had): starting the app and signing
// in: the RSA+HMAC key exchange, the token check, the version check, the crash-log upload, the
// user lookup, SMS codes, SMS and WeChat sign-in, and phone binding.
package stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class SignIn {

    static void register(Server server) {
        server.open("/api/security/get_secret", SignIn::getSecret);
        server.open("/api/user/check_token", call -> {
            if (call.session == null) throw new Fail(-1, "token无效，请重新获取");
            return null;
        });
        // The stand-in holds no newer version of the app: the answer has no version.
        server.api("appmanage/version/check", call -> new LinkedHashMap<String, Object>());
        server.api("appmanage/error/upload", call -> {
            call.store.errorReports.add(call.need("errInfo"));
            return null;
        });
        server.api("user/getinfo", call -> call.user().toJson());
        server.api("user/send_vcode", SignIn::sendCode);
        server.api("vcode/send_vcode", SignIn::sendCode);
        server.api("user/vcode_login", call -> {
            String phone = call.need("phone");
            call.store.useSms(phone, call.param("vcode"));
            Store.User user = call.store.userByPhone(phone);
            if (user == null) {
                user = call.store.newUser();
                user.phone = phone;
                user.nickname = "用户" + user.id;
            }
            call.session.user = user;
            return user.toJson();
        });
        // The stand-in of WeChat's sign-in service: the code WXEntryActivity passes on names the
        // WeChat account. A new account gets a user with no phone, which the app then binds.
        server.api("user/wx_login", call -> {
            String wx = call.need("code");
            Store.User user = call.store.userByWx(wx);
            if (user == null) {
                user = call.store.newUser();
                user.wx = wx;
                user.nickname = "微信用户" + user.id;
            }
            call.session.user = user;
            return user.toJson();
        });
        server.api("user/bind_phone", call -> {
            Store.User user = call.user();
            String phone = call.need("phone");
            call.store.useSms(phone, call.param("vcode"));
            Store.User holder = call.store.userByPhone(phone);
            if (holder != null && holder != user) throw new Fail("该手机号已绑定其他账号");
            user.phone = phone;
            return null;
        });
    }

    /**
     * The app sends pukey (PEM public key), client_key, _t, devType and fingerprint =
     * HMAC(client_key, mpKey + _t + devType + pukey). The answer carries a new token, the time,
     * server_key encrypted for pukey, and fingerprint = HMAC(server_key, token + time +
     * client fingerprint + _t); both sides then derive the session secrets.
     */
    private static Object getSecret(Call call) throws Exception {
        String pukey = call.need("pukey");
        String clientKey = call.need("client_key");
        String clientFingerprint = call.need("fingerprint");
        String t = call.need("_t");
        String signed = call.param("mpKey") + t + call.param("devType") + pukey;
        if (!Crypto.hmac(clientKey, signed).equalsIgnoreCase(clientFingerprint)) throw new Fail("fingerprint错误");
        String serverKey = Crypto.randomHex(16);
        String token = Crypto.randomHex(16);
        String time = Server.now();
        String fingerprint = Crypto.hmac(serverKey, token + time + clientFingerprint + t);
        Store.Session session = new Store.Session(Crypto.hmac(clientKey, serverKey + clientFingerprint),
                Crypto.hmac(serverKey, clientKey + fingerprint));
        String serverKeySecret = Crypto.rsaEncrypt(pukey, serverKey);
        call.store.sessions.put(token, session);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("time", time);
        data.put("fingerprint", fingerprint);
        data.put("server_key_secret", serverKeySecret);
        return data;
    }

    private static Object sendCode(Call call) {
        call.store.sendSms(call.need("phone"));
        return null;
    }
}

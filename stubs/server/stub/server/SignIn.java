// Stand-in of the app's backend server (the real one can't be had): starting the app and signing
// in: the RSA+HMAC key exchange, the token check, the version check and its download, the crash-log upload, the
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
        // Offers the release handed to the stand-in (Server.release) when it is newer than the
        // version that the app sends; otherwise the answer has no version.
        server.api("appmanage/version/check", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            Store.Release release = call.store.release;
            if (release != null && newer(release.version, call.param("version"))) {
                data.put("version", release.version);
                data.put("force", release.force ? "1" : "0");
                data.put("up_intro", release.notes);
                data.put("down_url", call.base() + "/download/app.apk");
                data.put("file_lenght", String.valueOf(release.file.length));
            }
            return data;
        });
        server.page("/download/app.apk", call -> {
            if (call.store.release == null) throw new Fail("没有新版本");
            return call.store.release.file;
        });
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

    /** Whether version a is newer than b, number by number ("9.9.10" is newer than "9.9.9"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0;
            long q = i < y.length ? number(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static Object sendCode(Call call) {
        call.store.sendSms(call.need("phone"));
        return null;
    }
}

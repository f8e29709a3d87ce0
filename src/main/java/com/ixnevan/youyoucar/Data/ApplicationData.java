package com.ixnevan.youyoucar.Data;

import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Data.SaveData;

/**
 * App-wide state: the user, the key-exchange secret and the pay state in memory, the user and the
 * secret also in storage, and the debug flag, which picks the debug server settings.
 */
public class ApplicationData {
    private static final String USER_TAG = "ApplicationData_user";
    private static final String SECRET_TAG = "ApplicationData_secret";

    public static boolean haveShowNotify = false;
    private static boolean debug;
    private static User user;
    private static SecretData secretData;
    private static PayState payState;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        ApplicationData.debug = debug;
    }

    public static String getRequestUrl() {
        return getSetting(debug ? R.string.request_url_debug : R.string.request_url);
    }

    public static String getImgBaseUrl() {
        return getSetting(debug ? R.string.img_base_url_debug : R.string.img_base_url);
    }

    public static String getNewsBaseUrl() {
        return getSetting(debug ? R.string.news_base_url_debug : R.string.news_base_url);
    }

    private static String getSetting(int id) {
        // The application context that LzcLibInit.initApp hands to SaveData.
        return SaveData.applicationContext.getString(id);
    }

    /**
     * The user in memory, or the saved one when none is held (after the process restarted).
     */
    public static User getUser() {
        if (user == null) {
            user = new SaveData<User>(USER_TAG).get();
        }
        return user;
    }

    public static void setUser(User user) {
        ApplicationData.user = user;
    }

    public static void saveUser() {
        new SaveData<User>(USER_TAG).set(user);
    }

    public static void reLoadUser() {
        user = new SaveData<User>(USER_TAG).get();
    }

    public static void clearUser() {
        user = null;
        new SaveData<User>(USER_TAG).clear();
    }

    /**
     * The secret in memory, or the saved one when none is held. A secret is saved only after a
     * login, so a fresh key exchange lives in memory until then.
     */
    public static SecretData getSecretData() {
        if (secretData == null) {
            secretData = new SaveData<SecretData>(SECRET_TAG).get();
        }
        return secretData;
    }

    public static void setSecretData(SecretData secretData) {
        ApplicationData.secretData = secretData;
    }

    public static void saveSecret() {
        new SaveData<SecretData>(SECRET_TAG).set(secretData);
    }

    public static void reLoadSecret() {
        secretData = new SaveData<SecretData>(SECRET_TAG).get();
    }

    public static void clearSecret() {
        secretData = null;
        new SaveData<SecretData>(SECRET_TAG).clear();
    }

    public static void setPayState(PayState payState) {
        ApplicationData.payState = payState;
    }
}

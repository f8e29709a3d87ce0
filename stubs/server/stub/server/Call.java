// Stand-in of the app's backend server (the real one can't be had): one incoming call as the route
// handlers see it: its text params (query and body), uploaded files, the session of its token,
// and the held data.
package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Call {
    public final Map<String, String> params = new HashMap<>();
    /** File parts of a multipart body: name -> contents. */
    public final Map<String, List<byte[]>> files = new HashMap<>();
    public final Store store;
    /** The session named by the token param, or null. */
    public Store.Session session;
    private final String base;

    Call(String base, Store store) {
        this.base = base;
        this.store = store;
    }

    public String param(String name) {
        return params.get(name);
    }

    /** The param, refused when missing or empty. */
    public String need(String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) throw new Fail("缺少参数" + name);
        return value;
    }

    /** The user signed in on this call's session, refused when there is none. */
    public Store.User user() {
        if (session == null || session.user == null) throw new Fail("请先登录");
        return session.user;
    }

    /** This server's address as the client reached it, e.g. http://127.0.0.1:18080. */
    public String base() {
        return base;
    }

    void addFile(String name, byte[] content) {
        files.computeIfAbsent(name, k -> new ArrayList<>()).add(content);
    }
}

// Stand-in of the app's backend server (the real one can't be had): a refused call. The answer is
// HTTP 200 with {"status": status, "msg": msg}: 0 a business error, -1 an unknown token, -2 a bad
// request signature (dataKey). A web page answers HTTP 400 with the message.
package stub.server;

public class Fail extends RuntimeException {
    public final int status;

    public Fail(int status, String msg) {
        super(msg);
        this.status = status;
    }

    public Fail(String msg) {
        this(0, msg);
    }
}

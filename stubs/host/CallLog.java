// Host stand-in: the log of the calls that go out of a plugin (operations, services, servers).
// Each call is printed to stderr and kept, so that the runner and the tests can read it.
package host;

import java.util.ArrayList;
import java.util.List;

public final class CallLog {

    private static final List<String> CALLS = new ArrayList<>();

    private CallLog() {
    }

    public static synchronized void add(String call) {
        System.err.println("[call] " + call);
        CALLS.add(call);
    }

    public static synchronized List<String> all() {
        return new ArrayList<>(CALLS);
    }

    public static synchronized void clear() {
        CALLS.clear();
    }

    public static String json(Object value) {
        return Json.write(value);
    }
}

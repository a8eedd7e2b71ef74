// The runner's call log: the calls that go out of a plugin (operations, services, servers),
// each printed to stderr as "[call] ..." and kept.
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

// Host stand-in: a logger writing to stderr.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    /**
     * This is always true in this stub, whereas the host's answer follows the configured log
     * level.
     */
    public boolean isInfoEnabled() {
        return true;
    }

    public void info(Object message) {
        write("INFO", message);
    }

    public void warn(Object message) {
        write("WARN", message);
    }

    public void error(Object message) {
        write("ERROR", message);
    }

    private void write(String level, Object message) {
        System.err.println(level + " " + name + " - " + message);
    }
}

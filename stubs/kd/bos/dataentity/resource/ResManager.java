// Host stand-in: localized texts; the text given is the text shown.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String bundle, Object... args) {
        return text;
    }
}

// Host stand-in for the sign-in context: one signed-in user, id 1, of tenant "tenant".
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return 1L;
    }

    public String getTenantId() {
        return "tenant";
    }
}

/*
 * Stand-in for the host platform: the context of the current request, holding the user that the
 * host signed in (0 until then).
 */
package kd.bos.context;

/**
 * 请求上下文
 */
public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    private long currUserId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    /**
     * The host calls this when it signs a user in.
     */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}

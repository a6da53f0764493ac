package h.b.e.a;

/**
 * Stand-in for the Flutter engine's method channel: registers its call handler on the messenger.
 */
public class l_2 {
    private final h.b.e.a.d_2 messenger;
    private final String name;

    public l_2(h.b.e.a.d_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the handler, or removes it for null. */
    public void e(c handler) {
        // The handler is stored as given, while Flutter's method channel first wraps it in an
        // adapter that decodes each call.
        messenger.setHandler(name, handler);
    }

    public interface c {
        void onMethodCall(k_2 call, d_2 result);
    }

    /** The reply to one call. */
    public interface d_2 {
        void success(Object result);

        void notImplemented();
    }
}

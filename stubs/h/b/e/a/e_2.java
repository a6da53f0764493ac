package h.b.e.a;

/**
 * Stand-in for the Flutter engine's event channel: registers its stream handler on the messenger.
 */
public class e_2 {
    private final h.b.e.a.d_2 messenger;
    private final String name;

    public e_2(h.b.e.a.d_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void d(d_2 handler) {
        // The handler is stored as given, while Flutter's event channel first wraps it in an
        // adapter that decodes listen and cancel messages.
        messenger.setHandler(name, handler);
    }

    /** The stream handler: b on listen, c on cancel. */
    public interface d_2 {
        void b(Object arguments, b sink);

        void c(Object arguments);
    }

    /** The event sink. */
    public interface b {
        void success(Object event);
    }
}

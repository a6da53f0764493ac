package h.b.e.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's binary messenger, which can't run here: it keeps the handler
 * that each channel registers, by channel name, so that the Dart side can reach it.
 */
public class d_2 {
    public final Map<String, Object> handlers = new HashMap<>();

    public void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}

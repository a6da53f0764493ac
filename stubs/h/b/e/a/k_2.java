package h.b.e.a;

import java.util.Map;

/**
 * Stand-in for the Flutter engine's method call: the method's name and its arguments.
 */
public class k_2 {
    public final String a;
    public final Object b;

    public k_2(String method, Object arguments) {
        a = method;
        b = arguments;
    }

    /** One argument out of a map of arguments, or null. */
    public Object a(String key) {
        // Arguments that are not a map give null here, while Flutter's MethodCall also reads JSON
        // objects and throws for other types.
        return b instanceof Map ? ((Map<?, ?>) b).get(key) : null;
    }
}

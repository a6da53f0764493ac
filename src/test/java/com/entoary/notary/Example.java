/*
 * A manual runner: with -Dmethod=startLocalNative and -Dwait=5000, for example, the call is sent
 * with null arguments and events are printed for five seconds. The reply is printed after the
 * wait, so an answer that arrives late still shows.
 */
package com.entoary.notary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The Dart side's part, since the Flutter engine can't run here: sends one call, method and JSON
 * arguments from -Dmethod and -Dargs (initApp when none), and prints the reply and the events that
 * arrive within -Dwait milliseconds (2000 by default).
 */
public class Example extends DartSide {
    @Test
    public void run() throws Exception {
        listen(event -> System.out.println("event: " + event));
        String method = System.getProperty("method", "initApp");
        // The args property is parsed as any JSON value, so an object, a number or null all work;
        // without it the text null gives null.
        Object arguments = plain(new JSONTokener(System.getProperty("args", "null")).nextValue());
        Object[] reply = call(method, arguments);
        // Idles the main looper every 20 ms until the wait ends, so events posted there from other
        // threads are printed as they arrive.
        for (long end = System.currentTimeMillis() + Long.getLong("wait", 2000); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println(method + " answered: " + reply[0]);
    }

    /** JSON as the Flutter codec delivers it: HashMap, ArrayList and plain values. */
    private static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(plain(((JSONArray) json).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes null, while strings, numbers and booleans pass unchanged. For
        // example, {"path": "/a.jpg"} becomes a HashMap with one entry and [1, 2] becomes an
        // ArrayList of two values.
        return json == JSONObject.NULL ? null : json;
    }
}

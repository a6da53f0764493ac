/*
 * Each test gets a fresh MainActivity built by Robolectric, with events collecting everything the
 * event channel sends. call looks up the method channel's handler by name in the activity's
 * messenger and records the answer in a one-element array. The answer may come after call has
 * returned.
 */
package com.entoary.notary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import h.b.e.a.e_2;
import h.b.e.a.k_2;
import h.b.e.a.l_2;
import notary.location.NativeLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the Dart side's part: launches MainActivity, listens on the event channel and sends
 * method calls through the messenger, as the Flutter engine would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DartSide {
    /**
     * A distinct string, compared by identity, so that a null answer can be told apart from no
     * answer at all.
     */
    public static final Object NONE = "(no answer)";
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected final List<Object> events = new ArrayList<>();

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        listen(events::add);
    }

    @After
    public void stopLocating() {
        // LocationService is a singleton that outlives each activity, so listening started in one
        // test is stopped before the next test.
        NativeLocator.LocationService.getInstance().stopListening();
    }

    /**
     * Hands sink to the event channel's handler; AppTest shows that a later listen takes over from
     * an earlier one.
     */
    protected void listen(e_2.b sink) {
        ((e_2.d_2) activity.messenger.handlers.get("com.enotary.notary/eventChannel")).b(null, sink);
    }

    /** Sends one call; the holder gets its answer, "notImplemented", or keeps NONE. */
    protected Object[] call(String method, Object arguments) {
        // An array so that the anonymous result object can write the answer, even after call has
        // returned.
        Object[] answer = {NONE};
        ((l_2.c) activity.messenger.handlers.get("com.enotary.navigator")).onMethodCall(new k_2(method, arguments),
                new l_2.d_2() {
                    public void success(Object result) {
                        answer[0] = result;
                    }

                    public void notImplemented() {
                        answer[0] = "notImplemented";
                    }
                });
        return answer;
    }

    /**
     * Advances the main looper's clock by millis, running every task that falls due within that
     * span, so tests fire timeouts without real waiting.
     */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}

/*
 * Prints each call as the service receives it and each answer as the caller sees it, so one run
 * shows both sides in order. onScreenEvent always answers 1, and isRecording answers with the
 * state left by the last notifyEvent, whatever its own argument.
 */
package screen.observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The screen observer service's side of the contract, implemented as that service would, called
 * through Stub.Proxy over the binder.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenObserverExample {
    @Test
    public void run() throws Exception {
        FaXinScreenObserver.Stub service = new FaXinScreenObserver.Stub() {
            // False until notifyEvent("start"); any other event sets it back to false.
            private boolean recording;

            public void registerListener(String s, ScreenListener listener) {
                System.out.println("service: registerListener(" + s + ", " + listener + ")");
            }

            public int onScreenEvent(String eventId, String filePath, int left, long time, boolean part,
                                     boolean deepScroll, int w, String h) {
                System.out.println("service: onScreenEvent(" + eventId + ", " + filePath + ", " + left + ", "
                        + time + ", " + part + ", " + deepScroll + ", " + w + ", " + h + ")");
                return 1;
            }

            public void notifyEvent(String event) {
                System.out.println("service: notifyEvent(" + event + ")");
                recording = event.equals("start");
            }

            public boolean isRecording(String event) {
                System.out.println("service: isRecording(" + event + ")");
                return recording;
            }
        };
        FaXinScreenObserver proxy = new FaXinScreenObserver.Stub.Proxy(service);
        proxy.registerListener("app", new ScreenListener.Stub() {
        });
        System.out.println("caller: onScreenEvent answered "
                + proxy.onScreenEvent("shot-1", "/sdcard/shot-1.png", 0, System.currentTimeMillis(), true, false, 1080, "1920"));
        proxy.notifyEvent("start");
        // Comes after notifyEvent("start"), so it answers true even though its argument is shot-1.
        System.out.println("caller: isRecording answered " + proxy.isRecording("shot-1"));
    }
}

/*
 * Checks the FaXinScreenObserver binder contract within one process. A Stub that records every
 * argument in received is wrapped in Stub.Proxy, so the calls go through the proxy and not
 * straight to the Stub. The tests compare what arrived with what came back, covering argument
 * order, nulls, booleans, the listener, asInterface's three outcomes and the interface descriptor
 * transaction.
 */
package screen.observer;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaXinScreenObserverTest {
    private final List<Object> received = new ArrayList<>();
    private final FaXinScreenObserver.Stub service = new FaXinScreenObserver.Stub() {
        public void registerListener(String s, ScreenListener listener) {
            received.addAll(Arrays.asList(s, listener));
        }

        public int onScreenEvent(String eventId, String filePath, int left, long time, boolean part,
                                 boolean deepScroll, int w, String h) {
            received.addAll(Arrays.asList(eventId, filePath, left, time, part, deepScroll, w, h));
            // Returns left plus w, so the caller sees that both ints arrived in their places: 8 +
            // 640 = 648.
            return left + w;
        }

        public void notifyEvent(String event) {
            received.add(event);
        }

        public boolean isRecording(String event) {
            received.add(event);
            return event.equals("recording");
        }
    };
    private final FaXinScreenObserver proxy = new FaXinScreenObserver.Stub.Proxy(service);

    @Test
    public void callsGoThroughTheProxyInOrderAndAnswerBack() throws Exception {
        assertEquals(648, proxy.onScreenEvent("id", "/shot.png", 8, 1234567890123L, true, false, 640, "h"));
        assertEquals(Arrays.asList("id", "/shot.png", 8, 1234567890123L, true, false, 640, "h"), received);
        received.clear();
        // Nulls, zeros and flipped booleans check that part and deepScroll keep their places at
        // indexes 4 and 5.
        proxy.onScreenEvent("id", null, 0, 0, false, true, 0, null);
        assertEquals(Arrays.asList(false, true), received.subList(4, 6));
        received.clear();
        proxy.notifyEvent("start");
        // The boolean answer travels back: true only for the string recording.
        assertTrue(proxy.isRecording("recording"));
        assertFalse(proxy.isRecording("idle"));
        // notifyEvent and both isRecording calls arrive in the order they were made.
        assertEquals(Arrays.asList("start", "recording", "idle"), received);
    }

    @Test
    public void registerListenerHandsOverTheListenersBinder() throws Exception {
        // A stub with no methods of its own, carrying only a binder.
        ScreenListener listener = new ScreenListener.Stub() {
        };
        proxy.registerListener("app", listener);
        proxy.registerListener("none", null);
        // The service is expected to get the very same listener object back, and null for null.
        assertEquals(Arrays.asList("app", listener, "none", null), received);
    }

    @Test
    public void asInterfaceGivesStubInProcessProxyOtherwiseNullForNull() {
        // The stub itself gives the stub, a plain Binder without a local interface gets a Proxy
        // holding that binder, and null gives null.
        assertSame(service, FaXinScreenObserver.Stub.asInterface(service));
        IBinder other = new Binder();
        FaXinScreenObserver remote = FaXinScreenObserver.Stub.asInterface(other);
        assertTrue(remote instanceof FaXinScreenObserver.Stub.Proxy);
        assertSame(other, remote.asBinder());
        assertNull(FaXinScreenObserver.Stub.asInterface(null));
    }

    @Test
    public void interfaceTransactionAnswersTheDescriptor() throws Exception {
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        // Binder answers INTERFACE_TRANSACTION by writing the interface's descriptor, which is
        // read back here as a string.
        assertTrue(service.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        assertEquals("com.enotary.mobile.screen.IFaXinScreenObserver", reply.readString());
        data.recycle();
        reply.recycle();
    }
}

/*
 * Binder plumbing for a listener that has no methods of its own. Stub attaches itself under the
 * descriptor so that asInterface finds it within the process, and any other binder is wrapped in a
 * Proxy that only holds that binder.
 */
package screen.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the listener that FaXinScreenObserver.registerListener hands over.
 */
public interface ScreenListener extends IInterface
{
    abstract class Stub extends Binder implements ScreenListener
    {
        private static final String DESCRIPTOR = "screen.observer.ScreenListener";

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static ScreenListener asInterface(IBinder binder)
        {
            if(binder == null)
                return null;
            // Gives the stub itself when the binder is a local one attached under this descriptor.
            // A binder without that local interface is wrapped in a Proxy instead.
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            if(iinterface instanceof ScreenListener)
                return (ScreenListener)iinterface;
            return new Proxy(binder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public static class Proxy implements ScreenListener
        {
            public final IBinder mRemote;

            public Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }
        }
    }
}

/*
 * Binder interface with a Stub for the receiving side and a Proxy for the calling side. A Proxy
 * call writes the interface token and its arguments into a Parcel and calls transact with a code
 * from 1 to 4. Stub.onTransact checks the token, reads the arguments back in the same order and
 * calls the matching method. Codes 1 and 4 wait for a reply, while 2 and 3 are one-way, so both
 * sides must agree on the descriptor, the codes and the argument order.
 */
package screen.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FaXinScreenObserver extends IInterface
{
    void registerListener(String s, ScreenListener listener) throws RemoteException;

    int onScreenEvent(String eventId, String filePath, int left, long time, boolean part, boolean deepScroll, int w, String h) throws RemoteException;

    void notifyEvent(String event) throws RemoteException;

    boolean isRecording(String event) throws RemoteException;

    /**
     * The constructor attaches this object under the descriptor, so asInterface called in the same
     * process returns the object itself.
     */
    static abstract class Stub extends Binder implements FaXinScreenObserver
    {

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives the local object when the binder lives in this process, and otherwise a Proxy that
         * marshals each call. A null binder gives null.
         */
        public static FaXinScreenObserver asInterface(IBinder binder)
        {
            if(binder == null)
                return null;
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            if(iinterface != null && (iinterface instanceof FaXinScreenObserver))
                return (FaXinScreenObserver)iinterface;
            else
                return new Proxy(binder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel parcel, Parcel parcel1, int flags)
            throws RemoteException
        {
            // Codes not listed here go to Binder's own handling.
            switch(code)
            {
            default:
                return super.onTransact(code, parcel, parcel1, flags);

            // Answers with the descriptor and needs no interface token.
            case INTERFACE_TRANSACTION:
                parcel1.writeString(DESCRIPTOR);
                return true;

            case 1:
                // enforceInterface rejects a parcel whose token differs from the descriptor before
                // any argument is read.
                parcel.enforceInterface(DESCRIPTOR);
                String eventId = parcel.readString();
                String filePath = parcel.readString();
                int left = parcel.readInt();
                long time = parcel.readLong();
                // Booleans travel as ints: any non-zero value reads as true, and the Proxy writes
                // 1 or 0.
                boolean part = parcel.readInt() != 0;
                boolean deepScroll = parcel.readInt() != 0;
                int w = parcel.readInt();
                String h = parcel.readString();
                // The reads follow the Proxy's write order exactly: string, string, int, long,
                // int, int, int, string. Changing one side alone shifts every later field.
                int result = onScreenEvent(eventId, filePath, left, time, part, deepScroll, w, h);
                // The no-exception header goes first, because the Proxy's readException expects it
                // before the int result.
                parcel1.writeNoException();
                parcel1.writeInt(result);
                return true;

            case 2:
                parcel.enforceInterface(DESCRIPTOR);
                String s = parcel.readString();
                // The listener arrives as a strong binder and is wrapped through
                // ScreenListener.Stub.asInterface.
                ScreenListener listener = ScreenListener.Stub.asInterface(parcel.readStrongBinder());
                // Nothing is written to the reply, because the Proxy sends codes 2 and 3 one-way.
                registerListener(s, listener);
                return true;

            case 3:
                parcel.enforceInterface(DESCRIPTOR);
                notifyEvent(parcel.readString());
                return true;

            case 4:
                parcel.enforceInterface(DESCRIPTOR);
                boolean recording = isRecording(parcel.readString());
                parcel1.writeNoException();
                parcel1.writeInt(recording ? 1 : 0);
                return true;
            }
        }

        /**
         * Both Stub and Proxy use this token, and it must match the descriptor the remote side
         * uses.
         */
        private static final String DESCRIPTOR = "com.enotary.mobile.screen.IFaXinScreenObserver";

        public static class Proxy
                implements FaXinScreenObserver
        {

            public IBinder asBinder()
            {
                return mRemote;
            }

            public int onScreenEvent(String eventId, String filePath, int left, long time, boolean part, boolean deepScroll, int w, String h)
                    throws RemoteException
            {
                // Both parcels are recycled in finally, even when transact or readException
                // throws.
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(eventId);
                    parcel.writeString(filePath);
                    parcel.writeInt(left);
                    parcel.writeLong(time);
                    parcel.writeInt(part ? 1 : 0);
                    parcel.writeInt(deepScroll ? 1 : 0);
                    parcel.writeInt(w);
                    parcel.writeString(h);
                    mRemote.transact(1, parcel, parcel1, 0);
                    // readException rethrows an exception the remote method reported, before the
                    // result is read.
                    parcel1.readException();
                    return parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public void registerListener(String s, ScreenListener listener) throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(s);
                    // A null listener is sent as a null binder.
                    parcel.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // A one-way call returns without waiting, so no reply parcel is needed.
                    mRemote.transact(2, parcel, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    parcel.recycle();
                }
            }

            public void notifyEvent(String s) throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(s);
                    mRemote.transact(3, parcel, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    parcel.recycle();
                }
            }

            public boolean isRecording(String s) throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(s);
                    mRemote.transact(4, parcel, parcel1, 0);
                    parcel1.readException();
                    // Any non-zero reply reads as true, matching the 1 or 0 that onTransact
                    // writes.
                    return parcel1.readInt() != 0;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The remote binder that every Proxy call transacts on; asBinder returns it.
             */
            public IBinder mRemote;

            public Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }
    }
}

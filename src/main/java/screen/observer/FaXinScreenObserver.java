package screen.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the screen observer. Stub is the receiving side and Proxy the calling side;
 * both must agree on the codes 1 to 4 and on the order in which each call writes its arguments.
 */
public interface FaXinScreenObserver extends IInterface
{
    void registerListener(String s, ScreenListener listener) throws RemoteException;

    int onScreenEvent(String eventId, String filePath, int left, long time, boolean part, boolean deep_scroll, int w, String h) throws RemoteException;

    void notifyEvent(String event) throws RemoteException;

    boolean isRecording(String event) throws RemoteException;

    static abstract class Stub extends Binder implements FaXinScreenObserver
    {

        /**
         * Attaching the interface lets queryLocalInterface find this object, so callers in the
         * same process get it directly instead of a Proxy.
         */
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. In-process binders come back as the Stub itself; any
         * other binder is wrapped in a new Proxy.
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

        /**
         * Each case reads arguments in exactly the order Proxy writes them. Reordering either side
         * shifts every later field.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            switch(i)
            {
            default:
                return super.onTransact(i, parcel, parcel1, j);

            // This is the value of IBinder.INTERFACE_TRANSACTION; it answers with the descriptor
            // and needs no interface token.
            case 1598968902: 
                parcel1.writeString(DESCRIPTOR);
                return true;

            case 1:
                // Rejects parcels whose interface token is not DESCRIPTOR.
                parcel.enforceInterface(DESCRIPTOR);
                String para = parcel.readString();
                String image = parcel.readString();
                int timestamp = parcel.readInt();
                long longTimestamp = parcel.readLong();
                // Booleans travel as ints, and any non-zero value reads as true.
                boolean x = parcel.readInt() != 0;
                boolean y = parcel.readInt() != 0;
                int width = parcel.readInt();
                String deep_scroll = parcel.readString();
                int k = onScreenEvent(para, image, timestamp, longTimestamp, x, y, width, deep_scroll);
                parcel1.writeNoException();
                parcel1.writeInt(k);
                return true;

            // Codes 2 and 3 are sent one-way by Proxy, so no reply is written here and exceptions
            // are not returned to the caller.
            case 2:
                parcel.enforceInterface(DESCRIPTOR);
                String s1 = parcel.readString();
                // A null binder in the parcel yields a null listener.
                ScreenListener l = ScreenListener.Stub.asInterface(parcel.readStrongBinder());
                registerListener(s1, l);
                return true;

            case 3:
                parcel.enforceInterface(DESCRIPTOR);
                String event = parcel.readString();
                notifyEvent(event);
                return true;

            case 4:
                parcel.enforceInterface(DESCRIPTOR);
                String event2 = parcel.readString();
                boolean recording = isRecording(event2);
                parcel1.writeNoException();
                // Written as 1 or 0, which Proxy reads back as non-zero for true.
                parcel1.writeInt(recording ? 1 : 0);
                return true;
            }
        }

        private static final String DESCRIPTOR = "com.enotary.mobile.screen.IFaXinScreenObserver";

        public static class Proxy
                implements FaXinScreenObserver
        {

            public IBinder asBinder()
            {
                return mRemote;
            }

            public int onScreenEvent(String para, String image, int timestamp, long longTimestamp, boolean x, boolean y, int width, String deep_scroll)
                    throws RemoteException
            {
                // The first parcel carries the arguments and the second receives the reply. Both
                // are recycled in finally, even when transact throws.
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(para);
                    parcel.writeString(image);
                    parcel.writeInt(timestamp);
                    parcel.writeLong(longTimestamp);
                    int j;
                    if(x)
                        j = 1;
                    else
                        j = 0;
                    parcel.writeInt(j);
                    if(y)
                        j = 1;
                    else
                        j = 0;
                    parcel.writeInt(j);
                    parcel.writeInt(width);
                    parcel.writeString(deep_scroll);
                    // Flag 0 makes this call blocking, so a reply is available afterwards.
                    mRemote.transact(1, parcel, parcel1, 0);
                    // Rethrows any exception the remote side wrote with writeNoException's
                    // counterpart, before the return value is read.
                    parcel1.readException();
                    j = parcel1.readInt();
                    return j;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public void registerListener(String s, ScreenListener arg2) throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(s);
                    IBinder ibinder;
                    if( arg2 != null)
                        ibinder = arg2.asBinder();
                    else
                        ibinder = null;
                    parcel.writeStrongBinder(ibinder);
                    // Flag 1 is IBinder.FLAG_ONEWAY: it returns without waiting, so no reply
                    // parcel is needed.
                    mRemote.transact(2, parcel, null, 1);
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
                    mRemote.transact(3, parcel, null, 1);
                }
                finally
                {
                    parcel.recycle();
                }
            }

            public boolean isRecording(String s) throws RemoteException
            {
                boolean flag = false;
                // Here parcel1 is the data and parcel is the reply, the reverse of the naming in
                // onScreenEvent.
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    parcel1.writeString(s);
                    mRemote.transact(4, parcel1, parcel, 0);
                    parcel.readException();
                    int i = parcel.readInt();
                    if(i != 0)
                        flag = true;
                    return flag;
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
            }

            public IBinder mRemote;

            public Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }
    }
}

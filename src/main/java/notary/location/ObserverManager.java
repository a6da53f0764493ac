/*
 * Keeps the list of active UploadObserver objects and the sink for events on the
 * "com.enotary.notary/eventChannel" channel. create builds the channel and passes the manager to
 * channel.d. b stores the sink it receives, c clears it, and sendEvent writes to the current sink
 * or drops the event when there is none. Observers are appended by addRequests, pruned of finished
 * ones while lists are walked, and cancelled singly or all at once.
 */
package notary.location;

import h.b.e.a.d_2;
import h.b.e.a.e_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ObserverManager implements e_2.d_2 {
    public e_2 channel;
    public e_2.b sink;
    /**
     * Changed only through iterators and by appending. Each walk catches every exception and just
     * prints it.
     */
    public final List<UploadObserver> observers = new ArrayList<>();


    public ObserverManager() {
    }

    public static ObserverManager create(d_2 messenger) {
        ObserverManager manager = new ObserverManager();
        manager.channel = new e_2(messenger, "com.enotary.notary/eventChannel");
        manager.channel.d(manager);
        return manager;
    }

    @Override
    public void b(Object o, e_2.b eventSink) {
        sink = eventSink;
    }

    @Override
    public void c(Object o) {
        sink = null;
        LocationUtils.log("java event channel on cancel " + o);
    }

    /**
     * Cancels every upload and stops listening on the event channel.
     */
    public void release() {
        cancelUpload(null);
        sink = null;
        channel.d(null);
    }

    public void removeFinished() {
        try {
            Iterator<UploadObserver> iterator = observers.iterator();
            while (iterator.hasNext()) {
                UploadObserver observer = iterator.next();
                if (observer.isFinished()) {
                    LocationUtils.log("obs manager remove " + observer.getKey());
                    iterator.remove();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean cancelUpload(final String key) {
        try {
            Iterator<UploadObserver> iterator = observers.iterator();
            LocationUtils.log("cancelUpload size "+ observers.size()+",key " + key  );
            // With a key, the walk stops at the first match, cancels and removes it, and answers
            // true. Finished observers passed on the way are removed too. No match answers false.
            if (key != null) {
                while (iterator.hasNext()) {
                    UploadObserver observer = iterator.next();
                    if (key.equals(observer.getKey())) {
                        LocationUtils.log("cancelUpload " + observer.getKey() );
                        observer.cancel();
                        iterator.remove();
                        return true;
                    } else {
                        if (observer.isFinished()) {
                            iterator.remove();
                        }
                    }
                }
                return false;
            } else {
                // A null key cancels and removes every observer. The answer then reports whether
                // the list ended up empty, which can be false only if an exception cut the walk
                // short.
                while (iterator.hasNext()) {
                    UploadObserver observer = iterator.next();
                    observer.cancel();
                    iterator.remove();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return observers.isEmpty();
    }


    public void sendEvent(Object event) {
        // The sink is read once, so clearing it in c at the same moment cannot turn the call into
        // a null dereference.
        e_2.b currentSink = sink;
        if (currentSink != null) {
            currentSink.success(event);
        }
    }

    public boolean addRequests(List<HashMap<String, Object>> requests, UploadObserver.Callback callback) {
        // Finished observers are pruned before new ones are appended. Each request always makes a
        // new observer, so the same request sent twice creates two.
        if (requests != null && requests.size() > 0) {
            LocationUtils.log("obs manager checkEmptyRequest");
            removeFinished();
            for (HashMap<String, Object> request : requests) {
                // The wrapper tolerates a null callback; events are then discarded.
                UploadObserver obs = UploadObserver.create(request, (map) -> {
                    if (callback != null) {
                        callback.onEvent(map);
                    }
                });
                observers.add(obs);
            }
            return true;
        }
        return false;
    }
}

/*
 * Runs location sessions against the platform LocationManager and reports each fix, or null, to
 * one callback. startLocating first tears down any earlier session, then registers a listener on
 * each enabled provider and arms a 60-second timeout on a main-looper Handler. Each fix cancels
 * that timeout, arms a 12-second retry that restarts the whole session, and reaches the callback
 * through deliverLocation. If no provider is enabled, or the timeout fires, fallbackToLastKnown
 * delivers the newest cached fix instead. LocationService wraps a single process-wide locator and
 * forwards its fixes to whichever callback was registered last.
 */
package notary.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.entoary.notary.CloudApp;

import e.g.e.b;

public class NativeLocator {

    public final Context context;
    public final LocationManager locationManager;
    public final LocationCallback callback;
    /**
     * Each provider has its own listener field. A field is non-null only while that listener is
     * registered, so stopLocating knows which ones to remove.
     */
    public LocationListener gpsListener;
    public LocationListener networkListener;
    public LocationListener passiveListener;


    public interface LocationCallback {
        void onLocation(Location location);
    }

    /**
     * Both tasks are posted on handler, which exists only between startLocating and stopLocating.
     * While handler is null, scheduling is skipped and only a log line is written.
     */
    public Runnable retryTask;
    public Runnable timeoutTask;
    public Handler handler;

    public NativeLocator( Context context,  LocationCallback callback) {
        this.context = context;
        this.callback = callback;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocating() {
        // Clearing first means a repeated call, including one made by the retry, never leaves the
        // earlier session's listeners or posted tasks active.
        stopLocating();
        // Retry and timeout tasks always run on the main thread, whichever thread starts locating.
        handler = new Handler(Looper.getMainLooper());
        // Locating goes ahead if either the fine or the coarse check returns PERMISSION_GRANTED.
        // When both fail, null goes straight to the callback, bypassing deliverLocation, so no
        // retry is armed and the session ends here.
        if (b.a(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
         && b.a(context, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            LocationUtils.log("LocationManager location permission is denied,need request permission \"android.permission.ACCESS_FINE_LOCATION\" or \"android.permission.ACCESS_COARSE_LOCATION\"");
            callback.onLocation(null);
            return;
        }
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean passiveProvider = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        if (gpsProvider) {
            gpsListener = createListener();
            // Updates are requested at most every 3000 ms, and only after 10 m of movement.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 10, gpsListener);
        }
        if (networkProvider) {
            networkListener = createListener();
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 10, networkListener);
        }
        if (passiveProvider) {
            passiveListener = createListener();
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 3000, 10, passiveListener);
        }
        // With no provider enabled there is nothing to wait for, so the cached fix is delivered at
        // once. Otherwise the timeout bounds how long the session waits for a first fix.
        if (!gpsProvider && !networkProvider && !passiveProvider) {
            LocationUtils.log("LocationManager location provider is disabled for gps、network、passive");
            fallbackToLastKnown();
        } else {
            scheduleTimeout();
        }
    }

    /**
     * Only onLocationChanged does any work; it hands every fix to deliverLocation. The other
     * callbacks are empty.
     */
    public final LocationListener createListener() {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliverLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }

    /**
     * Any pending retry is replaced, so while fixes keep arriving the restart keeps moving to 12 s
     * after the latest one.
     */
    public final void scheduleRetry() {
        if (handler == null) {
            LocationUtils.log("localNative.retry handler is null");
            return;
        }
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
        }
        retryTask = () -> retryLocating();
        handler.postDelayed(retryTask, 12000);
    }

    public final void scheduleTimeout() {
        if (handler == null) {
            LocationUtils.log("localNative.setTimeOut handler is null");
            return;
        }
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        // If no fix has arrived 60 s after the timeout is scheduled, the best cached fix is
        // delivered instead.
        timeoutTask = () -> fallbackToLastKnown();
        handler.postDelayed(timeoutTask, 60000);
    }

    /**
     * The restart rebuilds the listeners and the handler and arms a fresh timeout.
     */
    private void retryLocating() {
        LocationUtils.log("=====localNative retry start");
        startLocating();
    }

    /**
     * Every delivered value ends the timeout and arms a retry, including a null or cached one from
     * fallbackToLastKnown. A session that has delivered once therefore restarts every 12 s until
     * stopLocating runs or the permission check fails.
     */
    public final void deliverLocation(Location location) {
        if (timeoutTask != null && handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
        timeoutTask = null;
        scheduleRetry();
        callback.onLocation(location);
    }

    /**
     * Provider states are read before the permission check. When the check fails, null goes
     * straight to the callback and no retry is armed.
     */
    public final void fallbackToLastKnown() {
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean passiveProvider = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        if (b.a(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && b.a(context, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED ) {
            callback.onLocation(null);
            return;
        }
        Location gpsLocation = gpsProvider ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        Location networkLocation = networkProvider ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
        Location passiveLocation = passiveProvider ? locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) : null;
        // The newest fix by getTime wins, and a later provider wins ties. For example, with gps at
        // 100, network at 100 and passive at 90, network is chosen. Null entries are skipped, and
        // if all three are null, null is delivered.
        Location best = gpsLocation;
        if (best == null || (networkLocation != null && networkLocation.getTime() >= best.getTime())) {
            best = networkLocation;
        }
        if (best == null || (passiveLocation != null && passiveLocation.getTime() >= best.getTime())) {
            best = passiveLocation;
        }
        deliverLocation(best);
    }


    /**
     * Every removal is guarded by a null check and every field ends up null, so repeated calls
     * find nothing left to do.
     */
    public void stopLocating() {
        if (retryTask != null && handler != null) {
            handler.removeCallbacks(retryTask);
        }
        retryTask = null;
        if (timeoutTask != null && handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
        timeoutTask = null;
        if (gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
        }
        if (networkListener != null) {
            locationManager.removeUpdates(networkListener);
        }
        if (passiveListener != null) {
            locationManager.removeUpdates(passiveListener);
        }
        gpsListener = null;
        networkListener = null;
        passiveListener = null;
        // With handler null, a deliverLocation that arrives after this still reaches the callback,
        // but scheduleRetry only logs, so no restart follows.
        handler = null;
    }

    public static class LocationService {
        public LocationCallback listener;
        public final NativeLocator locator;


        public LocationService() {
            // The callback reads listener at the moment of delivery, so a later startListening
            // redirects fixes without rebuilding the locator.
            locator = new NativeLocator(CloudApp.getAppContext(), location ->dispatch(location));
        }

        public static LocationService getInstance() {
            return InstanceHolder.getInstance();
        }

        private void dispatch(Location location) {
            // The field is read once, so the null check and the call always use the same value.
            LocationCallback current = listener;
            if (current != null) {
                current.onLocation(location);
            }
        }

        /**
         * The previous callback is replaced and stops receiving fixes, and the locator restarts
         * its session from scratch.
         */
        public void startListening(LocationCallback callback) {
            this.listener = callback;
            locator.startLocating();
        }

        /**
         * Only the locator stops. listener keeps its value until the next startListening replaces
         * it.
         */
        public void stopListening() {
            this.locator.stopLocating();
        }

        /**
         * The holder defers building the singleton until InstanceHolder is first initialized, and
         * class initialization builds it exactly once.
         */
        public static class InstanceHolder {
            public static final LocationService instance = new LocationService();

            public static LocationService getInstance() {
                return instance;
            }
        }
    }
}

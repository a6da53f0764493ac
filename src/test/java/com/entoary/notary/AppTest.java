/*
 * Drives MainActivity's navigator channel through DartSide and checks each method's answers and
 * the events it pushes. The methods covered are app info and proxy, native location with
 * permission, timeout and stop, location settings, face verification, a photo's EXIF location, NFC
 * settings, listener replacement, request code 101 results and teardown on destroy. Location tests
 * reach the shared LocationService singleton's manager through its Robolectric shadow and move the
 * main looper's clock with idleFor to fire timeouts.
 */
package com.entoary.notary;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.PASSIVE_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.media.ExifInterface;
import android.provider.Settings;

import notary.location.NativeLocator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppTest extends DartSide {

    private static ShadowLocationManager locationManager() {
        // The manager of the singleton LocationService, which is shared by every test, shadowed so
        // that tests can feed it fixes.
        return shadowOf(NativeLocator.LocationService.getInstance().locator.locationManager);
    }

    /**
     * Longitude is latitude plus 90, so a fix at 30.5 reports longitude 120.5, and fixes are told
     * apart by their latitude.
     */
    private static Location fix(String provider, double latitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(latitude + 90);
        location.setTime(time);
        return location;
    }

    /**
     * Latitude of the event at that index, in order of arrival.
     */
    private Object latitude(int event) {
        return ((Map<?, ?>) events.get(event)).get("latitude");
    }

    @Test
    public void initAppAnswersAppInfoWithTheLabel() {
        Map<?, ?> info = (Map<?, ?>) call("initApp", null)[0];
        assertEquals("Notary", info.get("appName"));
        assertEquals("1.5.38", info.get("version"));
        assertEquals(1538, info.get("buildNumber"));
        // No proxy key while neither http.proxyHost nor http.proxyPort is set.
        assertFalse(info.containsKey("proxy"));
    }

    @Test
    public void proxyNeedsBothHostAndPort() {
        // A host alone gives no proxy entry; once the port is set too the entry reads host:port.
        // The finally block clears both properties so that later tests see no proxy.
        System.setProperty("http.proxyHost", "proxy.test");
        try {
            assertFalse(((Map<?, ?>) call("initApp", null)[0]).containsKey("proxy"));
            System.setProperty("http.proxyPort", "3128");
            assertEquals("proxy.test:3128", ((Map<?, ?>) call("initApp", null)[0]).get("proxy"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void startLocalNativeSendsFixes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        assertEquals(true, call("startLocalNative", null)[0]);
        locationManager().simulateLocation(fix(GPS_PROVIDER, 30.5, 1000));
        // idleFor(0) runs what is already due on the main looper, which the test expects to
        // deliver the simulated fix.
        idleFor(0);
        Map<?, ?> event = (Map<?, ?>) events.get(0);
        assertEquals("location", event.get("#@type@#"));
        assertEquals(30.5, event.get("latitude"));
        assertEquals(120.5, event.get("longitude"));
        assertEquals(1, event.get("mapType"));
    }

    @Test
    public void withoutPermissionTheEventHasNoCoordinates() {
        // No permission is granted, yet the call still sends exactly one event, holding only the
        // type key and no coordinates.
        call("startLocalNative", null);
        assertEquals(List.of(Map.of("#@type@#", "location")), events);
    }

    @Test
    public void timeoutSendsNewestLastKnownFixAndRetryRestarts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        // GPS holds the newer fix (time 2000 against 1000 for passive), so the timeout is expected
        // to deliver latitude 10.
        locationManager().setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 10, 2000));
        locationManager().setLastKnownLocation(PASSIVE_PROVIDER, fix(PASSIVE_PROVIDER, 20, 1000));
        call("startLocalNative", null);
        // Nothing is sent during the first 59999 ms; the millisecond that reaches 60000 fires the
        // timeout.
        idleFor(59_999);
        assertTrue(events.isEmpty());
        idleFor(1);
        assertEquals(10.0, latitude(0));
        // The retry 12 s after that delivery arms a new 60 s timeout; on a tie passive wins.
        locationManager().setLastKnownLocation(PASSIVE_PROVIDER, fix(PASSIVE_PROVIDER, 20, 2000));
        // 12 s of retry plus 60 s of timeout is 72000 ms after the first delivery. At 71999 ms
        // there is still one event, and the next millisecond brings the passive fix with latitude
        // 20.
        idleFor(71_999);
        assertEquals(1, events.size());
        idleFor(1);
        assertEquals(20.0, latitude(1));
    }

    @Test
    public void stopLocalNativeLeavesNothingPending() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        locationManager().setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 10, 2000));
        call("startLocalNative", null);
        // After stop, neither a simulated fix nor 600000 ms of looper time may produce an event,
        // so the listener, the timeout and any retry must all be gone.
        assertEquals(true, call("stopLocalNative", null)[0]);
        locationManager().simulateLocation(fix(GPS_PROVIDER, 30.5, 3000));
        idleFor(600_000);
        assertTrue(events.isEmpty());
    }

    /**
     * Writes the secure location mode setting through the activity's content resolver; the tests
     * expect isLocationEnabled to follow it.
     */
    private void locationMode(int mode) {
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
    }

    @Test
    public void locationIsEnabledInEveryModeButOff() {
        locationMode(Settings.Secure.LOCATION_MODE_OFF);
        assertEquals(false, call("isLocationEnabled", null)[0]);
        locationMode(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertEquals(true, call("isLocationEnabled", null)[0]);
        locationMode(Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        assertEquals(true, call("isLocationEnabled", null)[0]);
    }

    @Test
    public void openLocationSettingsAnswersWhenTheUserComesBack() {
        locationMode(Settings.Secure.LOCATION_MODE_OFF);
        // The answer stays NONE while the settings screen is open. A cancelled result for that
        // same intent fills it with false while the mode is still off.
        Object[] answer = call("openLocationSettings", null);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
        assertSame(NONE, answer[0]);
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(false, answer[0]);
    }

    /**
     * Every required face field is set to its own name plus -1, so none is empty.
     */
    private Map<String, Object> faceArguments() {
        Map<String, Object> face = new HashMap<>();
        for (String key : new String[]{"faceId", "openApiAppVersion", "openApiSign", "openApiNonce",
                "keyLicence", "openApiAppId", "agreementNo", "userId"}) {
            face.put(key, key + "-1");
        }
        return face;
    }

    @Test
    public void startFaceLiveAnswersEmptyOnSuccess() {
        assertEquals("", call("startFaceLive", faceArguments())[0]);
    }

    @Test
    public void faceLoginFailureAnswersItsReason() {
        Map<String, Object> face = faceArguments();
        // An empty agreementNo makes login fail, and the failure reason becomes the answer, where
        // success answers an empty string.
        face.put("agreementNo", "");
        assertEquals("agreementNo is empty", call("startFaceLive", face)[0]);
    }

    /**
     * Writes a four-byte .jpg temp file, adds GPS and date tags through ExifInterface, then asks
     * the channel for its location.
     */
    private Map<?, ?> photoLocation(String latitudeRef, String longitudeRef) throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Degrees, minutes and seconds as rationals: 48 + 50/60 + 0.75/3600 = 48.83354 for
        // latitude, and 2 + 30/60 = 2.5 for longitude.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "48/1,50/1,75/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef);
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "2/1,30/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef);
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:05:06 07:08:09");
        exif.saveAttributes();
        return (Map<?, ?>) call("getLocationInfoFromFile", Map.of("path", photo.getPath()))[0];
    }

    @Test
    public void getLocationInfoFromFileReadsExif() throws Exception {
        Map<?, ?> north = photoLocation("N", "E");
        assertEquals(48.83354, (Double) north.get("latitude"), 1e-5);
        assertEquals(2.5, (Double) north.get("longitude"), 1e-9);
        // The EXIF date colons are expected back as dashes.
        assertEquals("2024-05-06 07:08:09", north.get("time"));
        // The refs S and W negate both values, and a path with no file answers null.
        Map<?, ?> south = photoLocation("S", "W");
        assertEquals(-48.83354, (Double) south.get("latitude"), 1e-5);
        assertEquals(-2.5, (Double) south.get("longitude"), 1e-9);
        assertNull(call("getLocationInfoFromFile", Map.of("path", "/no/such/photo.jpg"))[0]);
    }

    @Test
    public void afterPrivacyAnswers() {
        assertEquals(true, call("afterPrivacy", null)[0]);
    }

    @Test
    public void toOpenNFCSettingOpensNfcSettings() {
        assertEquals(true, call("toOpenNFCSetting", null)[0]);
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        // Any unknown method ends in notImplemented, which call records as that string.
        assertEquals("notImplemented", call("noSuchMethod", null)[0]);
    }

    @Test
    public void onlyTheLatestListenerGetsEventsAndNoneAfterCancel() {
        List<Object> later = new java.util.ArrayList<>();
        // This listen takes over from the sink DartSide registered, so events stays empty while
        // later gets the event.
        listen(later::add);
        call("startLocalNative", null);
        assertTrue(events.isEmpty());
        assertEquals(1, later.size());
        ((h.b.e.a.e_2.d_2) activity.messenger.handlers.get("com.enotary.notary/eventChannel")).c(null);
        call("startLocalNative", null);
        assertEquals(1, later.size());
    }

    @Test
    public void result101AnswersCodeAndMessage() {
        Object[] answer = call("openLocationSettings", null);
        // The 101 result fills the answer still pending from openLocationSettings with a map of
        // the intent's code extra and its EXTRA_TEXT as msg.
        Intent data = new Intent().putExtra("code", 2).putExtra(Intent.EXTRA_TEXT, "paid");
        activity.onActivityResult(101, Activity.RESULT_OK, data);
        assertEquals(Map.of("code", 2, "msg", "paid"), answer[0]);
    }

    @Test
    public void result101WhenCancelledAnswersCode4() {
        Object[] answer = call("openLocationSettings", null);
        // A cancelled 101 result without an intent answers code 4.
        activity.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertEquals(4, ((Map<?, ?>) answer[0]).get("code"));
    }

    @Test
    public void destroyDetachesThePluginAndStopsLocating() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        call("startLocalNative", null);
        // Destroying runs onDestroy and so detaches the plugin. Afterwards no location listener,
        // channel handler or observer sink may remain.
        controller.pause().stop().destroy();
        assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
        assertTrue(activity.messenger.handlers.isEmpty());
        assertNull(activity.plugin.observerManager.sink);
    }
}

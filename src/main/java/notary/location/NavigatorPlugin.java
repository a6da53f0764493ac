/*
 * Answers named method calls in onMethodCall and pushes asynchronous events back through an
 * ObserverManager. The calls cover app and device info, upload start and cancel, native location
 * through the shared LocationService, the location-setting state, EXIF location lookup, face
 * verification through WbCloudFaceVerifySdk, and opening system settings screens. attachActivity
 * must run before calls that need an Activity or Context. detachActivity stops location and
 * releases the observer manager. Screens started with startActivityForResult are answered later,
 * in onActivityResult, through pendingResult.
 */
package notary.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.umeng.commonsdk.UMConfigure;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;

import h.b.d.a.m_2;
import h.b.e.a.k_2;
import h.b.e.a.l_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigatorPlugin extends l_2 implements l_2.c {
    /**
     * Either activity or fragment supplies the Activity and Context; activity takes priority when
     * both are set.
     */
    public Activity activity;

    public m_2 fragment;
    /**
     * Holds a result that is answered later in onActivityResult. Each openLocationSettings call
     * overwrites it.
     */
    public l_2.d_2 pendingResult;
    public ObserverManager observerManager;

    public NavigatorPlugin(h.b.e.a.d_2 registrar) {
        super(registrar, "com.enotary.navigator");
        observerManager = ObserverManager.create(registrar);
    }

    private void emit(HashMap event) {
        observerManager.sendEvent(event);
    }

    /**
     * Upload events are re-posted to the UI thread of the current Activity. With no Activity
     * attached they are dropped.
     */
    private void emitOnUiThread(HashMap event) {
        runOnUiThread(() -> emit(event));
    }

    private void  sendLocation( Location location){
        if(observerManager ==null){
            LocationUtils.log("startLocalNative callback failed for eventChannel is null");
            return;
        }
        HashMap map = new HashMap();
        map.put("#@type@#","location");
        if(location!=null){
            map.put("latitude",location.getLatitude());
            map.put("longitude",location.getLongitude());
            map.put("mapType",1);
        }
        observerManager.sendEvent(map);
    }

    public final void  registerSelf(){
        e(this);
    }


    public void attachActivity(Activity activity) {
        this.activity = activity;
        registerSelf();
    }

    /**
     * Stopping the process-wide LocationService ends location for every user of that singleton.
     * Releasing the observer manager cancels every upload, but the field itself keeps its value.
     */
    public void detachActivity() {
        activity = null;
        fragment = null;
        e(null);
        NativeLocator.LocationService.getInstance().stopListening();
        if (observerManager != null) {
            observerManager.release();
        }
    }


    public final Activity getActivity() {
        if (activity != null) {
            return activity;
        } else if (fragment != null) {
            return fragment.getActivity();
        }
        return null;
    }

    /**
     * Unlike getActivity, which returns null, this throws when neither an Activity nor a fragment
     * is attached. Calls such as isLocationEnabled and toOpenNFCSetting therefore fail before
     * attachActivity.
     */
    public final Context getContext() {
        if (activity != null) {
            return activity;
        } else if (fragment != null) {
            return fragment.getContext();
        } else {
            throw new IllegalStateException("u must call attach().");
        }
    }

    public final void log(String msg) {
        LocationUtils.log(msg);
    }

    public final void sendAppInfo(l_2.d_2 result){
        Map map = new HashMap<String, Object>();
        map.put("version", "1.5.38");
        map.put("buildNumber", 1538);
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // "proxy" is added as "host:port" only when both system properties are non-empty.
        if (!TextUtils.isEmpty(proxyHost) &&
                !TextUtils.isEmpty(proxyPort)) {
            map.put("proxy", proxyHost + ":" + proxyPort);
        }
        map.put("show_log", Boolean.FALSE);
        map.put("flavor", "runner");
        map.put("env_debug", Boolean.FALSE);
        map.put("phoneModel", Build.MODEL);
        map.put("brand", Build.BRAND);
        // If the package lookup fails, appName is left out and the rest of the map is still
        // answered.
        try {
            PackageManager pm =  activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("com.enotary.pro.notary", 0);
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            String appName = appInfo.loadLabel(pm).toString();
            map.put("appName", appName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        result.success(map);
    }

    /**
     * 定位开关是否可用
     */
    public final boolean isLocationEnabled() {
        // Any LOCATION_MODE other than LOCATION_MODE_OFF counts as enabled; a missing setting
        // counts as disabled.
        try {
            int mode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            if (mode != Settings.Secure.LOCATION_MODE_OFF) {
                return true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }




    /**
     * Every branch answers result exactly once, except openLocationSettings, which answers later
     * in onActivityResult.
     */
    @Override
    public void onMethodCall(k_2 call, l_2.d_2 result) {
        // The switch below dispatches on the string in call.a, and unknown strings get
        // notImplemented.
        String method = call.a;
        log("onMethodCall:" + "Name= " + method);
        if(call.b!=null){
            log("onMethodCall:" + "Arguments=="+call.b);
        }

        switch (method) {
            case "initApp": {
                sendAppInfo(result);
                break;
            }
            case "startUpload": {
                boolean success = false;
                // Each map in evids becomes one UploadObserver, and its events go out on the UI
                // thread. The answer is false when observerManager is null or when the list is
                // null or empty.
                List evids = (List) call.a("evids");
                if (observerManager != null) {
                    success = observerManager.addRequests(evids, (map) -> {
                        emitOnUiThread(map);
                    });
                }
                result.success(success);
                break;
            }
            case "cancelUpload": {
                boolean success = false;
                // Answers true if an upload with this key was found and cancelled. A null evidId
                // cancels every upload and answers whether the list ended up empty.
                final String evidId = (String) call.a("evidId");
                if (observerManager != null) {
                    success = observerManager.cancelUpload(evidId);
                }
                result.success(success);
                break;
            }
            case "startLocalNative": {
                // The answer only reports whether observerManager exists; fixes arrive later as
                // events through sendLocation. Calling this again replaces the callback and
                // restarts locating.
                NativeLocator.LocationService.getInstance().startListening((location) -> {
                    sendLocation(location);
                });

                result.success(observerManager != null);

                break;
            }
            case "stopLocalNative": {
                NativeLocator.LocationService.getInstance().stopListening();
                result.success(true);

                break;
            }
            case "isLocationEnabled": {
                result.success(isLocationEnabled());
                break;
            }
            case "openLocationSettings": {
                // result is not answered here. It is kept and answered with the re-read location
                // state when request code 100 returns.
                pendingResult = result;
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        100);
                break;
            }
            case "startFaceLive": {
                // The arguments must be a Map holding the string fields that startFaceVerify
                // reads.
                Map faceMap = (Map) call.b;
                startFaceVerify(faceMap, result);
                break;
            }
            case "getLocationInfoFromFile": {
                String absolutePath = (String) call.a("path");
                // Answers null if the file cannot be read. Otherwise it answers the coordinates
                // map, with 0.0 coordinates when the photo has no GPS tags.
                Map<String, Object>map = LocationUtils.readExifLocation(activity, absolutePath);
                result.success(map);
                break;
            }
            case "afterPrivacy":{
                UMConfigure.init(activity, UMConfigure.DEVICE_TYPE_PHONE, null);
                result.success(true);
                break;
            }
            case "toOpenNFCSetting":{
                // Answers true as soon as the settings screen is started, without waiting for the
                // user.
                getContext().startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                result.success(true);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Request codes other than 100 and 101 are ignored, and pendingResult then stays unanswered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // The screen's resultCode is not used; the location mode is simply read again.
                pendingResult.success(isLocationEnabled());
                break;
            // Code and message come from the returned Intent only when it is present and the
            // result is RESULT_OK; otherwise code 4 and a fixed message are answered.
            case 101: {
                Map<String, Object> paras = new HashMap<>();
                if(resultCode == Activity.RESULT_OK && data != null)
                {
                    paras.put("code", data.getIntExtra("code",0));
                    paras.put("msg", data.getStringExtra(Intent.EXTRA_TEXT));
                } else {
                    paras.put("code", 4);
                    paras.put("msg", "支付异常");
                }
                pendingResult.success(paras);
                break;
            }
        }
    }


    /**
     * When no Activity is available the callback never runs.
     */
    public final void runOnUiThread(Runnable callback) {
        Activity act = getActivity();
        if (act != null) {
            act.runOnUiThread(callback);
        }
    }

    /**
     * When neither activity nor fragment is set, the intent is not launched.
     */
    public final void startActivityForResult(Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public final void startFaceVerify(Map faceMap, final l_2.d_2 result) {
        final String faceId = (String) faceMap.get("faceId");
        final String appVersion = (String) faceMap.get("openApiAppVersion");
        final String sign = (String) faceMap.get("openApiSign");
        final String nonce = (String) faceMap.get("openApiNonce");
        final String keyLicence = (String) faceMap.get("keyLicence");
        final String appId = (String) faceMap.get("openApiAppId");
        final String orderNo = (String) faceMap.get("agreementNo");
        final String userId = (String) faceMap.get("userId");

        final Bundle data = new Bundle();
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(faceId, orderNo, appId, appVersion, nonce,
                userId, sign, FaceVerifyStatus.Mode.GRADE, keyLicence);

        data.putSerializable("inputData", inputData);
        data.putBoolean("showSuccessPage", false);
        data.putBoolean("showFailPage", false);
        data.putString("colorMode", "white");
        data.putBoolean("enableCloseEyes", true);
        data.putString("compareType", "idCard");
        data.putBoolean("isEnableLog", false);

        // Verification runs in two steps: initSdk must report onLoginSuccess before the face check
        // starts. Every outcome ends in finish, which releases the SDK and answers result once.
        WbCloudFaceVerifySdk.getInstance().initSdk(getActivity(), data,
                new WbCloudFaceVeirfyLoginListner() {
                    private void handleResult(WbFaceVerifyResult verifyResult) {
                        if (verifyResult.isSuccess()) {
                            // Success answers an empty string and failure answers the error
                            // reason, so the caller decides the outcome by whether the string is
                            // empty.
                            finish("");
                        } else {
                            finish(verifyResult.getError().getReason());
                        }
                    }

                    public final void finish(String errMsg) {
                        WbCloudFaceVerifySdk.getInstance().release();
                        result.success(errMsg);
                    }

                    @Override
                    public void onLoginSuccess() {

                        WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(getActivity(), wbFaceVerifyResult -> handleResult(wbFaceVerifyResult));
                    }

                    @Override
                    public void onLoginFailed(WbFaceError error) {
                        finish(error.getReason());
                    }
                });
    }

}

/*
 * Static helpers used by the location code: debug logging under the "notary" tag, a check for the
 * main looper's thread, and reading a photo's EXIF GPS tags into a map of signed decimal latitude,
 * longitude and a reformatted timestamp. readExifLocation takes the raw rational strings, passes
 * each through parseCoordinate, then applies the hemisphere references.
 */
package notary.location;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LocationUtils {
    public static void log(final String msg) {
        Log.d("notary", msg);
    }

    public static boolean isMainThread() {
        // Thread identity is compared with the main looper's thread, and the result is logged
        // before it is returned.
        boolean isMain = (Thread.currentThread() == Looper.getMainLooper().getThread());
        log("current thread " + isMain);
        return isMain;
    }


    /**
     * 使用ExifInterface读取exif定位信息
     */
    public static Map<String, Object> readExifLocation(final Context context, String absolutePath) {
        Map<String, Object> location = new HashMap<String, Object>();
        try {
            ExifInterface exifInterface = new ExifInterface(absolutePath);
            String lat = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String lon = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String dateStr = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            // EXIF DATETIME has the form "YYYY:MM:DD HH:MM:SS". Replacing only the first two
            // colons turns the date part into "YYYY-MM-DD" and leaves the time part as it is.
            if (!TextUtils.isEmpty(dateStr)) {
                dateStr = dateStr.replaceFirst(":", "-").replaceFirst(":", "-");
            }
            // A missing GPS tag parses to 0, so a photo without GPS data still yields a map, with
            // 0.0 coordinates, rather than null.
            double latitude = parseCoordinate(lat);
            double longitude = parseCoordinate(lon);
            // South and west references give negative coordinates.
            if ("S".equals(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF))) {
                latitude = -latitude;
            }
            if ("W".equals(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF))) {
                longitude = -longitude;
            }
            location.put("latitude", latitude);
            location.put("longitude", longitude);
            location.put("time", dateStr);
            return location;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only an IOException is caught and turned into this null; any exception thrown by
        // parseCoordinate reaches the caller.
        return null;
    }

    // Converts an EXIF rational coordinate such as "48/1,50/1,75/100" to decimal degrees.
    public static double parseCoordinate(String value) {
        double coord = 0;
        if (value == null || value.length() == 0) {
            return 0;
        }
        // Each comma-separated numerator/denominator part is divided by 60^i, giving degrees, then
        // minutes, then seconds. For "48/1,50/1,75/100" that is 48 + 50/60 + 0.75/3600 ≈
        // 48.833542. A part without "/" or with a non-numeric value throws.
        String[] splits = value.split(",");
        for (int i = 0; i < splits.length; i++) {
            String[] subSplit = splits[i].split("/");
            coord += (Double.parseDouble(subSplit[0]) / Double.parseDouble(subSplit[1])) / Math.pow(60, i);
        }
        return coord;
    }
}

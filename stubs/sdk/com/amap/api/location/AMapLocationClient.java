// Stand-in for AMap location's AMapLocationClient (com.amap.api.location). There is no positioning
// device here: the position is the system property "amap.location", written
// "latitude,longitude,cityCode,province" (e.g. "32.04,118.78,025,江苏省"). startLocation reports it
// once, on the main thread; without the property the fix fails (error code NO_POSITION).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final String POSITION_PROPERTY = "amap.location";
    private static final int NO_POSITION = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            String setting = System.getProperty(POSITION_PROPERTY);
            if (setting == null) {
                listener.onLocationChanged(new AMapLocation(NO_POSITION, 0, 0, null, null));
                return;
            }
            String[] parts = setting.split(",");
            listener.onLocationChanged(new AMapLocation(0, Double.parseDouble(parts[0]),
                    Double.parseDouble(parts[1]), parts[2], parts[3]));
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}

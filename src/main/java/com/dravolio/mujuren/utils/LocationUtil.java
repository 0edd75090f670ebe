/*
 * Wraps the Baidu location client for single-shot position lookups, and opens an installed map app
 * at a given point. startLocating keeps one client and one listener in static fields and replaces
 * any earlier request. Whichever comes first, a real fix or the 8000 ms fallback, goes through
 * locationDoneCallback, which stops the client, hands the listener a six-key string map and then
 * clears it. openNativeMap tries the Baidu map app first, then the Gaode app with the point
 * converted from BD-09 to GCJ-02, and otherwise shows a toast.
 */
package com.dravolio.mujuren.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.dravolio.mujuren.WebApplication;
import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.component.dialog.AppToast;
import com.dravolio.mujuren.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LocationUtil {
    private static final String PACKAGE_NAME_GAODEMAP = "com.autonavi.minimap";
    private static final String PACKAGE_NAME_BAIDUMAP = "com.baidu.BaiduMap";
    private static Logger log = Logger.getLogger(LocationUtil.class);
    private static LocationClient mLocClient = null;
    private static LocationUtilsLocatedListener mLocListener = null;
    /**
     * Equals pi × 3000 / 180; bd09ToGcj02 multiplies the shifted coordinates by it inside its sine
     * and cosine correction terms.
     */
    private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;//百度坐标转换用常量

    /**
     * 开始定位
     *
     * @param con
     * @param listener
     */
    public static void startLocating(Context con, LocationUtilsLocatedListener listener) {
        // Stops and drops any running request so that only the newest caller gets a result; the
        // replaced listener is never called after this point.
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
            mLocListener = null;
        }
        mLocListener = listener;

        mLocClient = new LocationClient(con);
        final LocationClient client = mLocClient;
        // Fallback after 8000 ms that delivers the empty-value map. Whichever of this or a real
        // fix reaches locationDoneCallback first is reported. The later call finds the listener
        // cleared and reports nothing. It acts only while its own request's client is running.
        WebApplication.UIThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLocClient == client) {
                    locationDoneCallback(null);
                }
            }
        }, 8000);
        // Each SDK fix is re-posted to the same handler as the fallback, so the two run one after
        // another and never overlap on the static fields.
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(final BDLocation bdLocation) {
                log.info("\u3010 ====== \u5b9a\u4f4d\u4fe1\u606f\u83b7\u53d6\u5b8c\u6bd5 ====== " + bdLocation.getAddrStr() + "\u3011");
                WebApplication.UIThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        locationDoneCallback(bdLocation);
                    }
                });
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {
                log.info("\u3010 ====== \u5b9a\u4f4d\u70ed\u70b9\u8fde\u63a5\u6d88\u606f ====== \u3011" + s);
            }
        });

        // Asks for street address data, BD-09 latitude/longitude and GPS in high-accuracy mode;
        // locationDoneCallback reads the province, city, district and address from the fix.
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setTimeOut(10);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * 结束定位
     */
    public static void stopLocating() {
        // Leaves mLocListener set, so after a stop nothing is reported unless a fix was already
        // queued on the handler; the fallback sees mLocClient no longer matches and does nothing.
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
    }

    /**
     * 跳转地图应用
     *
     * @param activity  开启Activity
     * @param longitude long
     * @param latitude  lat
     * @param address   address
     */
    public static void openNativeMap(BaseActivity activity, double longitude, double latitude, String address) {

        // Baidu coordinates go to the Baidu app unchanged, with latitude first in the location
        // parameter and the address URI-encoded as the title.
        if (isPackageInstalled(PACKAGE_NAME_BAIDUMAP)) {
            Uri mapUri = Uri.parse("baidumap://map/marker?location=" + latitude + ", " + longitude + "&title=" + Uri.encode(address));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
            activity.startActivity(mapIntent);
        } else if (isPackageInstalled(PACKAGE_NAME_GAODEMAP)) {
            Uri mapUri = Uri.parse("androidamap://viewMap?sourceApplication=goodhelper&poiname="
                    + Uri.encode(address) + "&lat=" + bd09ToGcj02(latitude, longitude)[0] + "&lon=" + bd09ToGcj02(latitude, longitude)[1] + "&dev=0");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
            activity.startActivity(mapIntent);
        } else {
            AppToast.show(activity, "\u4ec5\u652f\u6301\u767e\u5ea6\u5730\u56fe\u548c\u9ad8\u5fb7\u5730\u56fe\u6253\u5f00\u5730\u5740\uff0c\u8bf7\u5b89\u88c5\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT);
        }
    }


    //***************************辅助实现******************************

    /**
     * 检查是否安装了别的渠道客户端
     *
     * @param packageName 渠道包名
     * @return 安装返回true，没安装返回flase
     */
    private static boolean isPackageInstalled(String packageName) {
        // Counts an app as installed when its data directory under /data/data exists.
        return (new File("/data/data/" + packageName)).exists();
    }

    /**
     * Gcj02、百度坐标系转换【高德地图】============== 纬度，经度
     *
     * @param bd_lat latude
     * @param bd_lon longitude
     * @return double[latude, longitude]
     */
    private static double[] bd09ToGcj02(double bd_lat, double bd_lon) {
        // Removes the fixed BD-09 offsets, then corrects the radius and angle by small sine and
        // cosine terms. Example: lat 0.006, lon 0.0065 gives x = y = 0, so z = 0 and the result is
        // [0, 0] whatever theta is.
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /**
     * 定位完成方法
     */
    private static void locationDoneCallback(BDLocation bdLocation) {
        // Runs first so mLocClient becomes null; a pending fallback then fails its client check
        // and stays silent.
        stopLocating();
        if (mLocListener != null) {
            Map<String, String> basicData = new HashMap<>(6);
            // A fix without a province counts as a failure, so callers get the same six keys with
            // empty values whether the SDK failed or the fallback fired.
            if (bdLocation != null && !TextUtils.isEmpty(bdLocation.getProvince())) {
                basicData.put("Province", bdLocation.getProvince());
                basicData.put("City", bdLocation.getCity());
                basicData.put("Region", bdLocation.getDistrict());
                basicData.put("Address", bdLocation.getAddress().address);
                basicData.put("Latitude", String.valueOf(bdLocation.getLatitude()));
                basicData.put("Longitude", String.valueOf(bdLocation.getLongitude()));
            } else {
                basicData.put("Province", "");
                basicData.put("City", "");
                basicData.put("Region", "");
                basicData.put("Address", "");
                basicData.put("Longitude", "");
                basicData.put("Latitude", "");
            }
            mLocListener.onLocated(basicData);
            // Cleared after delivery so a second completion, from the fallback or a late fix,
            // finds no listener and reports nothing.
            mLocListener = null;
        }
    }


    //***************************定位方法回调******************************

    public interface LocationUtilsLocatedListener {
        void onLocated(Map<String, String> basicData);
    }

    public interface LocationUtilsDecodeListener {
        void decoded(LatLng latLng);
    }
}

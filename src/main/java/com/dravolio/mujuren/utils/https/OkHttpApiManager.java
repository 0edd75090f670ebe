/*
 * Sends multipart form POSTs through the shared client from UnsafeOkHttpClient and reports the
 * outcome back to a BaseActivity. postRequest builds the body from the text params plus at most
 * one file, shows the activity's loading view and enqueues the call. OkHttp's callback thread
 * hands each outcome to callbackToActivity, which reposts it to the UI thread, hides the loading
 * view and invokes the OkHttpApiCallback. Exceptions thrown while building the request take the
 * same route with CODE_ERROR.
 */
package com.dravolio.mujuren.utils.https;

import android.text.TextUtils;

import com.dravolio.mujuren.WebApplication;
import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.utils.DateUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpApiManager {

    /**
     * Passed to callbacks when the HTTP status is 2xx; it reflects the transport result only, and
     * the response body is delivered unchanged whatever it contains.
     */
    public final static String CODE_SUCCESS = "0000";
    public final static String CODE_ERROR = "9999";

    public final static String HOST_URL = "https://app.vendor.example";

    public static void postRequest(final BaseActivity activity, String url, Map<String, String> params, final OkHttpApiCallback callback) {
        postRequest(activity, url, params, null, callback);
    }

    /**
     * POST请求
     *
     * @param activity
     * @param url
     * @param params
     * @param filePathList
     * @param callback
     */
    public static void postRequest(final BaseActivity activity, String url, Map<String, String> params, String filePathList, final OkHttpApiCallback callback) {
        try {
            // The timeout applies only if this call builds the shared client; once a client
            // exists, init returns it unchanged, so the 60 seconds may not take effect.
            OkHttpClient initClient = UnsafeOkHttpClient.init(60);

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            // Every request carries format=json as its first form part, ahead of the caller's
            // parameters.
            builder.addFormDataPart("format", "json");                                //格式化JSON

            //1.文本参数
            if (params != null && params.size() > 0) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    // Entries whose key or value is null or empty are dropped rather than sent as
                    // empty fields.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(params.get(key))) {
                        builder.addFormDataPart(key, params.get(key));
                    }
                }
            }

            //添加文件
            if (!TextUtils.isEmpty(filePathList)) {
                //2. 添加文件
                StringBuilder fileName = new StringBuilder("ANDROID_" + DateUtil.getTimeStamp());
                if (filePathList.toUpperCase().indexOf("JPG") > -1 || filePathList.toUpperCase().indexOf("JPEG") > -1) {
                    fileName.append(".JPG");
                    System.out.println("【======== 添加图片 ========】" + fileName.toString());
                    builder.addFormDataPart("file", fileName.toString(), RequestBody.create(MediaType.parse("image/*"), new File(filePathList)));
                } else if (filePathList.toUpperCase().indexOf("MP4") > -1) {
                    fileName.append(".MP4");
                    System.out.println("【======== 添加视频 ========】" + fileName.toString());
                    builder.addFormDataPart("file", fileName.toString(), RequestBody.create(MediaType.parse("video/*"), new File(filePathList)));
                }
            }

            //构建请求体
            Request request = new Request.Builder().url(url).post(builder.build()).build();
            final Call call = initClient.newCall(request);

            // The loading view is hidden only in callbackToActivity, which every outcome reaches,
            // including the catch below.
            activity.showLoading();

            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the status check so that error responses also pass
                    // their body text to the callback.
                    String resultData = response.body().string();
                    if (response.isSuccessful()) {
                        callbackToActivity(activity, callback, CODE_SUCCESS, "网络请成功", resultData);
                    } else {
                        callbackToActivity(activity, callback, CODE_ERROR, "网络请求失败", resultData);
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    callbackToActivity(activity, callback, CODE_ERROR, "网络请求失败", e.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callbackToActivity(activity, callback, CODE_ERROR, "网络请求异常", e.getMessage());
        }
    }

    /**
     * OKHttpApi请求完成之后，需要回调主线程
     *
     * @param activity
     * @param callback
     * @param code
     * @param msg
     * @param data
     */
    private static void callbackToActivity(final BaseActivity activity, final OkHttpApiCallback callback, final String code, final String msg, final String data) {
        // With a null activity or callback nothing is posted, so the loading view is not hidden
        // here either; otherwise delivery runs on the UI thread after a 200 ms delay.
        if (activity != null && callback != null) {
            WebApplication.UIThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println("【======== " + msg + "========】" + data);
                    activity.hideLoading();
                    callback.callback(code, msg, data);
                }
            }, 200);
        }
    }
}

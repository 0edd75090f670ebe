package com.dravolio.mujuren.utils.https;

/**
 * OKHttp网络请求的回调
 *
 */
public interface OkHttpApiCallback {

    /**
     * @param code 错误码
     * @param msg  回调消息
     * @param data 返回的数据
     */
    void callback(String code, String msg, String data);
}

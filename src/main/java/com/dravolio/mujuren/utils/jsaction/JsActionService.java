/*
 * Lists the native actions the page script can request. Every action except the string entry point
 * takes a JsActionBean, whose action name selects the method and whose callback names the script
 * function that receives results. Most declare throws Exception, so their failures surface to the
 * caller.
 */
package com.dravolio.mujuren.utils.jsaction;

/**
 * JS公共接口
 *
 */
public interface JsActionService {

    //JS公共接口，JS返回JSON格式的文本，转换成相应的方法并执行
    void action(String actions);

    /**
     * Dispatch entry for an already parsed request.
     */
    void action(JsActionBean bean);

    //退出应用
    void exitApp(JsActionBean bean);

    void getJPushRegId(JsActionBean bean);

    //获取定位
    void getLocation(JsActionBean bean);

    //打开地图
    void openMap(JsActionBean bean) throws Exception;

    //打开浏览器
    void openLink(JsActionBean bean) throws Exception;

    //打开APP应用
    void openAppNative(JsActionBean bean) throws Exception;

    //扫码,返回二维码内容
    void scanQRCode(JsActionBean bean) throws Exception;

    //生成图片
    void saveScreen(JsActionBean bean) throws Exception;

    //下载文件
    void downloadFile(JsActionBean bean) throws Exception;

    // 拍照(从相机或相册获取)
    void uploadPhoto(JsActionBean bean) throws Exception;

    //（录制）上传视频
    void uploadVideo(JsActionBean bean) throws Exception;

    // 支付宝支付
    void aliPay(JsActionBean bean) throws Exception;

    // 微信支付
    void wechatPay(JsActionBean bean) throws Exception;

    // 微信登陆
    void wechatLogin(JsActionBean bean) throws Exception;

    //调起微信分享功能
    void wechatShare(JsActionBean bean) throws Exception;

    //调起QQ分享功能
    void qqShare(JsActionBean bean) throws Exception;

}

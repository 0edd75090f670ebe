/*
 * Carries one request from page script to native code: the handler method to run, the script
 * function to call back with results, and the parameters as a JSON string. Gson fills it by field
 * name, so incoming JSON keys must be ActionName, Callback and Params.
 */
package com.dravolio.mujuren.utils.jsaction;

import java.io.Serializable;

/**
 * JS方法的公共封装类
 *
 */
public class JsActionBean implements Serializable {

    private static final long serialVersionUID = 3328984995359975746L;

    private String ActionName;          //JS传递过来的方法名称
    private String Callback;            //Native给JS的回调方法名
    private String Params;              //JS传递过来的参数集合（JSON格式）

    public JsActionBean(String actionName, String callback, String params) {
        ActionName = actionName;
        Callback = callback;
        Params = params;
    }

    public String getActionName() {
        return ActionName;
    }

    public void setActionName(String actionName) {
        ActionName = actionName;
    }

    public String getCallback() {
        return Callback;
    }

    public void setCallback(String callback) {
        Callback = callback;
    }

    public String getParams() {
        return Params;
    }

    public void setParams(String params) {
        Params = params;
    }
}

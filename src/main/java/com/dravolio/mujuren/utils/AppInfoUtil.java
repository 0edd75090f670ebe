/*
 * Reads the app's manifest version name and the device's first non-loopback IPv4 address, logging
 * any failure and returning an empty string in its place.
 */
package com.dravolio.mujuren.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dravolio.mujuren.log.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class AppInfoUtil {
    private static final Logger log = Logger.getLogger(AppInfoUtil.class);

    /**
     * 获取应用版本名称（manifest 中的 versionName）
     *
     * @param context
     * @return
     */
    public static String getApkVersionName(Context context) {
        try {
            // Flags 0 asks for basic package info only; versionName is whatever the manifest
            // declares.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            log.error(e);
            return "";
        }
    }

    /**
     * 获取设备的IPv4地址
     *
     * @param context
     * @return The first IPv4 address that is not loopback, or "" when there is none.
     */
    public static String getIPAddress(Context context) {
        try {
            // Interfaces and their addresses are scanned in the order the system lists them, and
            // the first IPv4 match wins; IPv6 addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan and falls through to the empty result.
            log.error(e);
        }
        return "";
    }
}

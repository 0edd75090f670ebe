/* Stand-in for the Acp permission library (not served by any registry): reports permissions already
 * held as granted; asks Android for the missing ones from a headless fragment added to the activity,
 * whose onRequestPermissionsResult reports the outcome. Without an activity, missing ones are denied. */
package com.mylhyl.acp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Acp extends Fragment {
    private Context ctx;
    private AcpListener listener;
    private String[] missing;

    public static Acp getInstance(Context context) {
        Acp acp = new Acp();
        acp.ctx = context;
        return acp;
    }

    public void request(AcpOptions options, AcpListener listener) {
        List<String> list = new ArrayList<>();
        for (String p : options.permissions) {
            if (ctx.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                list.add(p);
            }
        }
        if (list.isEmpty()) {
            listener.onGranted();
        } else if (ctx instanceof Activity) {
            this.listener = listener;
            missing = list.toArray(new String[0]);
            ((Activity) ctx).getFragmentManager().beginTransaction().add(this, "acp").commitAllowingStateLoss();
        } else {
            listener.onDenied(list);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored by the system has no request of its own.
        if (listener != null) {
            requestPermissions(missing, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (listener == null) {
            return;
        }
        // A cancelled or crashed request may come back without names: all then count as refused.
        List<String> asked = permissions == null ? new ArrayList<>() : Arrays.asList(permissions);
        List<String> denied = new ArrayList<>();
        for (String p : missing) {
            int i = asked.indexOf(p);
            if (i < 0 || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}

/*
 * Splash screen that shows a stored launch image or the bundled one, asks for runtime permissions
 * on Android 6.0 and later, then after a delay opens either the guide pages or the home screen.
 * Granted or denied, the permission result leads to checkAppDataInitialized, which compares the
 * installed version name with the one saved in StorageUtil to pick the next screen. Both paths
 * post delayed work on WebApplication's UI handler and finish this activity shortly after the next
 * one starts.
 */
package com.dravolio.mujuren.activity.launch;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dravolio.mujuren.R;
import com.dravolio.mujuren.WebApplication;
import com.dravolio.mujuren.activity.IndexActivity;
import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.utils.AppInfoUtil;
import com.dravolio.mujuren.utils.StorageUtil;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

public class LaunchActivity extends BaseActivity {
    ImageView  image_bg;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the base layout that BaseActivity's onCreate set, so its parent, body and
        // toolbar views are not on screen here.
        setContentView(R.layout.activity_launch);
        image_bg=findViewById(R.id.image_bg);
        //如果有新的启动图，优先显示新的启动图
       String image_url= StorageUtil.getString(getApplicationContext(),StorageUtil.KEY_NEW_LAUNCH_IMAGE);
       // A non-empty saved URL is loaded by Glide; an empty or missing value falls back to the
       // bundled image.
       if (!TextUtils.isEmpty(image_url)){
           Glide.with(getApplicationContext()).load(image_url).into(image_bg);
       }else {
           //默认使用这个启动图
           image_bg.setImageResource(R.mipmap.bg_launch_activity);
       }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSelfPermission();
        } else {
            checkAppDataInitialized();

        }
    }


    /**
     * 动态申请权限
     */
    private void checkSelfPermission() {
        // Both callbacks continue startup, so denying any of the seven permissions does not stop
        // the app from opening.
        Acp.getInstance(this)
                .request(new AcpOptions.Builder().setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
                        .build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        checkAppDataInitialized();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        checkAppDataInitialized();
                    }
                });

    }

    /**
     * 判断是否需要跳转到引导页，如果需要，跳转到引导页，否则跳转到应用首页
     */
    private void checkAppDataInitialized() {
        String versionName = AppInfoUtil.getApkVersionName(LaunchActivity.this);
        String storageVersion = StorageUtil
                .getString(LaunchActivity.this, StorageUtil.KEY_NEW_FEATURE_VERSION);
        // Example: saved "1.0" and installed "1.1" saves "1.1" and opens the guide; the next
        // launch finds them equal and opens the home screen. The version is saved before the guide
        // shows, so it appears once per version even if left early.
        if (TextUtils.isEmpty(storageVersion) || !versionName.equals(storageVersion)) {
            // 存储版本信息
            StorageUtil.setString(LaunchActivity.this, StorageUtil.KEY_NEW_FEATURE_VERSION, versionName);
            enterNewFeatureActivity();
        } else {
            enterRootActivity();
        }
    }

    /**
     * 延迟进入新特性Activity
     */
    private void enterNewFeatureActivity() {
        // The launch screen stays 3000 ms. This activity finishes 400 ms after the next one
        // starts, about 3.4 s in total. A screen finishing by then (left with Back, or the copy
        // that BaseActivity finishes after a rotation) opens nothing.
        WebApplication.UIThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent(LaunchActivity.this, NewFeatureActivity.class);
                startActivity(intent);
                delayFinishLaunchActivity(400);
            }
        }, 3000L);
    }

    /**
     * 延迟进入应用主页Activity
     */
    private void enterRootActivity() {
        // Same delays and finishing check as enterNewFeatureActivity, with IndexActivity as the
        // target.
        WebApplication.UIThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent(LaunchActivity.this, IndexActivity.class);
                startActivity(intent);
                delayFinishLaunchActivity(400);
            }
        }, 3000L);
    }

    /**
     * 延迟销毁当前Activity
     *
     * @param defaultTime 延迟时间
     */
    private void delayFinishLaunchActivity(int defaultTime) {
        // Runs on the UI handler after defaultTime milliseconds; both callers pass 400.
        WebApplication.UIThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LaunchActivity.this.finish();
            }
        }, defaultTime);
    }
}

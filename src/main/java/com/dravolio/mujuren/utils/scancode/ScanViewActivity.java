/*
 * Full-screen camera scanner that returns the first decoded code to the activity that started it.
 * Jump passes the action bean in the intent. onCreate builds a loading label, a hidden scanner
 * view and a cancel label, and onResume starts the camera and shows the scanner after a short
 * delay. handleResult stops the camera and finishes with the scanned text and the bean's callback
 * as result extras.
 */
package com.dravolio.mujuren.utils.scancode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravolio.mujuren.WebApplication;
import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.utils.jsaction.JsActionBean;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanViewActivity extends BaseActivity
        implements ZXingScannerView.ResultHandler {
    public static String SCANVIEW_RESULT_KEY = "SCANVIEW_RESULT_KEY";
    public static String SCANVIEW_CALLBACK_KEY = "SCANVIEW_CALLBACK_KEY";
    public static String SCANVIEW_ACTION_BEAN_KEY = "SCANVIEW_ACTION_BEAN_KEY";
    /**
     * The request code QRCodeUtil.scanQRCode uses, so the caller can tell this result apart in
     * onActivityResult.
     */
    public static int SCANVIEW_REQUEST_CODE = 1999;

    private ZXingScannerView mScannerView;
    private JsActionBean actionBean;

    public static void Jump(Activity from, JsActionBean actionBean, int requestCode) {
        Intent intent = new Intent(from, ScanViewActivity.class);
        intent.putExtra(SCANVIEW_ACTION_BEAN_KEY, actionBean);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bean must have been put in by Jump as a Serializable extra; without it, actionBean
        // stays null and no callback extra is returned.
        this.actionBean = (JsActionBean)getIntent().getSerializableExtra(SCANVIEW_ACTION_BEAN_KEY);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        TextView loadingText = new TextView(this);
        TextView cancelText = new TextView(this);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingText.setText("正在加载, 请稍候...");
        // The label is added first, so the scanner view added after it draws over it once visible.
        contentView.addView(loadingText, loadingParams);

        this.mScannerView = new ZXingScannerView(this);
        // The scanner stays hidden until onResume shows it, which leaves the loading label on
        // screen while the camera starts.
        this.mScannerView.setVisibility(View.GONE);
        mScannerView.setAutoFocus(true);
        this.contentView.addView(mScannerView);

        cancelText.setText("取 消");
        cancelText.setTextSize(16);
        cancelText.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(120, 60);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cancelParams.setMargins(0,0,0,160);
        contentView.addView(cancelText, cancelParams);
        cancelText.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Finishing without setResult returns RESULT_CANCELED to the caller.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.mScannerView != null) {
            this.mScannerView.setResultHandler(this);
            // The camera is started on every resume and stopped in onStop, so it does not run
            // while the activity is stopped.
            this.mScannerView.startCamera();

            final ZXingScannerView scannerView = this.mScannerView;
            // After 800 ms the scanner is shown; the local copy still holds the view even if
            // handleResult clears the field first.
            WebApplication.UIThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scannerView.setVisibility(View.VISIBLE);
                }
            }, 800);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.mScannerView != null) {
            this.mScannerView.stopCamera();
        }
    }

    @Override
    public void handleResult(Result result) {
        this.mScannerView.stopCamera();
        // Clearing the field makes onResume and onStop skip the scanner once a result is in.
        this.mScannerView = null;
        // The launching intent is reused as the result, so it still carries the action bean extra
        // alongside the new keys.
        Intent it = this.getIntent();
        if (result != null) {
            it.putExtra(SCANVIEW_RESULT_KEY, result.getText());
        }
        if (this.actionBean != null) {
            it.putExtra(SCANVIEW_CALLBACK_KEY, this.actionBean.getCallback());
        }
        this.setResult(RESULT_OK, it);
        this.finish();
    }
}

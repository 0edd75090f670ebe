/*
 * Opens a given url in a web view titled by the caller, with Up in the action bar to close it;
 * Jump packs the title and url into the intent extras that onCreate reads back.
 */
package com.dravolio.mujuren.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dravolio.mujuren.activity.base.BaseActivity;

/**
 * 第三方链接页：在标题下显示url，标题栏返回(Up)关闭
 */
public class ThirdLinkActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_URL = "EXTRA_URL";

    /**
     * Started from the calling screen, so the new screen stacks above it.
     */
    public static void Jump(BaseActivity activity, String title, String url) {
        Intent intent = new Intent(activity, ThirdLinkActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        // Up is handled by BaseActivity.onOptionsItemSelected, which finishes this screen.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setWebView(getIntent().getStringExtra(EXTRA_URL), true);
    }
}

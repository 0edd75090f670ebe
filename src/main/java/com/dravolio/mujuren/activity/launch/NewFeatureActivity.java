/*
 * Guide screen shown after a version change: it builds one full-screen image page and one
 * indicator dot per image resource, links the dots to a TabViewPager through a
 * NavigationController, and reveals an enter button only on the last page. Tapping the button
 * opens IndexActivity and finishes this screen.
 */
package com.dravolio.mujuren.activity.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dravolio.mujuren.R;
import com.dravolio.mujuren.activity.IndexActivity;
import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.component.tabpager.TabPagerAdapter;
import com.dravolio.mujuren.component.tabpager.TabViewPager;

import java.util.ArrayList;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageBottomTabLayout;
import me.majiajie.pagerbottomtabstrip.item.NormalItemView;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

public class NewFeatureActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the base layout set by BaseActivity's onCreate with the guide layout, whose
        // views initViews looks up.
        setContentView(R.layout.activity_new_feature);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //需要显示的View资源
        int[] images = {R.mipmap.pic_guidepage_1, R.mipmap.pic_guidepage_2};
        initViews(images);
    }

    private void initViews(int[] images) {
        // With no images there are no pages, and the button never gets its click listener.
        if (images == null || images.length <= 0) {
            return;
        }
        //存储需要显示的View视图的集合
        ArrayList<View> pageViews = new ArrayList<>(images.length);
        Button mButton = findViewById(R.id.btn_enter);
        TabViewPager mTabViewPager = findViewById(R.id.vp_newfeature);
        //当前界面底部的指示器
        PageBottomTabLayout pageBottomTabLayout = findViewById(R.id.indicators);
        //对tabbar 进行自定义
        PageBottomTabLayout.CustomBuilder builder = pageBottomTabLayout.custom();
        pageBottomTabLayout.setEnabled(true);
        NormalItemView tabItemView;
        ImageView mImageView;


        // Dot i and page i are added in the same order, so the navigation controller's selected
        // index matches the pager position.
        for (int i = 0; i < images.length; i++) {
            tabItemView = new NormalItemView(this);
            tabItemView.initialize(R.drawable.point_normal, R.drawable.point_selected, null);

            //这才用ItemView 来做管理，并用TabPagerLayout.Builder 控制器来管理TabPagerItemView
            builder.addItem(tabItemView);
            //创建新的View
            mImageView = new ImageView(this);
            pageViews.add(mImageView);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Glide loads the mipmap resource into the page, center-cropped to fill it.
            Glide.with(getApplicationContext()).load(images[i]).into(mImageView);
        }
        NavigationController mNavigationController = builder.build();
        mTabViewPager.setAdapter(new TabPagerAdapter(pageViews));
        //绑定ViewPager 跟底部的title 进行联动
        mNavigationController.setupWithViewPager(mTabViewPager);
        mNavigationController.addTabItemSelectedListener(new OnTabItemSelectedListener() {
            @Override
            public void onSelected(int index, int old) {
                // With the two guide images, selecting index 1 shows the button and index 0 hides
                // it.
                mButton.setVisibility(index == images.length - 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onRepeat(int index) {

            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewFeatureActivity.this, IndexActivity.class);
                // Finishing removes the guide from the back stack once the home screen is started.
                startActivity(intent);
                finish();
            }
        });
    }
}

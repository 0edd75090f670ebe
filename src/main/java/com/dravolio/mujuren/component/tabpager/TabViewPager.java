/*
 * A ViewPager whose swipe paging can be switched off with setScrollble, on by default. While it is
 * off, the pager neither intercepts touches meant for its children nor lets its own drag handling
 * see them.
 */
package com.dravolio.mujuren.component.tabpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TabViewPager extends ViewPager {

    private boolean scrollble = true;

    public TabViewPager(Context context) {
        super(context);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the event so it goes no further, yet no page change can start.
        if (!scrollble) {
            //这里不调用super.onTouchEvent(ev)，防止Viewpager自己去识别滑动事件
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 禁止滑动时也不拦截子View的事件，否则拦截时已开始拖动页面
        return scrollble && super.onInterceptTouchEvent(event);
    }

    public boolean isScrollble() {
        return scrollble;
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }
}

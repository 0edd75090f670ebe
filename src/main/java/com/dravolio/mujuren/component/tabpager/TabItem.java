/*
 * A bottom-tab view that inflates its own icon-and-title layout and swaps between a default and a
 * selected drawable and text color when the tab strip calls setChecked. initialize stores both
 * pairs and the title, paints the default look and returns the item so it can be chained while
 * building tabs.
 */
package com.dravolio.mujuren.component.tabpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravolio.mujuren.R;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

public class TabItem extends BaseTabItem {
    private TextView mTitle;
    private ImageView mIcon;
    private String title;
    private int defaultTextColor;
    private int selectedTextColor;
    private Drawable defaultDrawable = null;
    private Drawable selectedDrawable = null;

    public TabItem(@NonNull Context context) {
        this(context, null);
    }

    public TabItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as root with attachToRoot true adds the inflated layout as children of the
        // item itself, which the findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.layout_tab_pager_item, this, true);
        mIcon = findViewById(R.id.tab_pager_icon);
        mTitle = findViewById(R.id.tab_pager_title);
    }

    /**
     * Call this before the tab strip uses the item: until then the drawables are null and the
     * colors 0, and setChecked would apply those.
     */
    public TabItem initialize(String title, Drawable defaultDrawable, Drawable selectedDrawable, int defaultTextColor, int selectedTextColor) {
        this.title = title;
        this.defaultDrawable = defaultDrawable;
        this.selectedDrawable = selectedDrawable;
        this.defaultTextColor = defaultTextColor;
        this.selectedTextColor = selectedTextColor;
        //初始化View
        mIcon.setImageDrawable(this.defaultDrawable);
        mTitle.setTextColor(this.defaultTextColor);
        mTitle.setText(this.title);
        return this;
    }

    @Override
    public void setChecked(boolean checked) {
        // Reads the fields at call time, so changes made through the setters below only show on
        // the next setChecked call; the setters never touch the views.
        mIcon.setImageDrawable(checked ? selectedDrawable : defaultDrawable);
        mTitle.setTextColor(checked ? selectedTextColor : defaultTextColor);
    }

    @Override
    public void setHasMessage(boolean hasMessage) {
        //无需再多创建一个空间去显示这个数据
    }

    @Override
    public void setMessageNumber(int number) {
        //无需再多创建一个空间去显示这个数据
    }

    @Override
    public String getTitle() {
        // A null or empty title falls back to the fixed label 标签, so the strip never gets an empty
        // title.
        return TextUtils.isEmpty(this.title) ? "标签" : this.title;
    }

    public int getDefaultTextColor() {
        return defaultTextColor;
    }

    public void setDefaultTextColor(int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public Drawable getDefaultDrawable() {
        return defaultDrawable;
    }

    public void setDefaultDrawable(Drawable defaultDrawable) {
        this.defaultDrawable = defaultDrawable;
    }

    public Drawable getSelectedDrawable() {
        return selectedDrawable;
    }

    public void setSelectedDrawable(Drawable selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
    }
}

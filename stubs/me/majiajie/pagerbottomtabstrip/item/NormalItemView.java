/* Stand-in for the PagerBottomTabStrip library (not served by any registry): a tab item with an
 * icon that shows the checked drawable while checked, and an optional title below it. */
package me.majiajie.pagerbottomtabstrip.item;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NormalItemView extends BaseTabItem {
    private final ImageView icon;
    private final TextView title;
    private int drawable, checkedDrawable;
    private boolean checked;

    public NormalItemView(Context context) {
        super(context, null, 0);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(icon = new ImageView(context));
        box.addView(title = new TextView(context));
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void initialize(int drawableRes, int checkedDrawableRes, String title) {
        drawable = drawableRes;
        checkedDrawable = checkedDrawableRes;
        this.title.setText(title);
        this.title.setVisibility(title == null ? GONE : VISIBLE);
        setChecked(checked);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        icon.setImageResource(checked ? checkedDrawable : drawable);
    }

    /** No badge is drawn. */
    @Override
    public void setHasMessage(boolean hasMessage) {
    }

    @Override
    public void setMessageNumber(int number) {
    }

    @Override
    public String getTitle() {
        return title.getVisibility() == GONE ? null : title.getText().toString();
    }
}

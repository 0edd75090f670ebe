/* Stand-in for the SwipeBack library (not served by any registry): a plain Activity, no swipe. */
package me.majiajie.swipeback;

public class SwipeBackActivity extends android.app.Activity {
}

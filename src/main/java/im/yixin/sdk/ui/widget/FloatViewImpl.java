/*
 * Puts a round "小号" text button over the activity's content frame and opens SmallNumberActivity
 * when it is tapped. getInstance keeps one static instance holding the activity only through a
 * weak reference, and a call with a different activity replaces it. showFloat builds the TextView
 * once per instance and adds it at a fixed density-scaled size and offset. removeFloat detaches
 * the view but keeps it, so a later showFloat adds the same view again. The click handler looks
 * the activity up again at tap time rather than capturing it.
 */
package im.yixin.sdk.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import im.yixin.sdk.base.utils.IntentUtils;
import im.yixin.sdk.ui.activity.SmallNumberActivity;

/**
 * Small round "小号" button laid over the game's own content view (no overlay window, so no
 * extra permission). A tap opens the small-account screen. One instance per activity.
 */
public class FloatViewImpl {

    /**
     * Sizes are in dp and are turned into pixels by dp() for the current screen each time
     * showFloat adds the view.
     */
    private static final int SIZE_DP = 44;
    private static final int MARGIN_LEFT_DP = 8;
    private static final int MARGIN_TOP_DP = 72;
    /**
     * ARGB value whose top byte 0xE6 (230 of 255) makes the disc slightly see-through.
     */
    private static final int BACKGROUND_COLOR = 0xE6EE7700;

    /**
     * Shared across activities, so only the most recent activity passed to getInstance has a live
     * button handle here.
     */
    private static FloatViewImpl instance;

    private final WeakReference<Activity> mActivity;
    private TextView mFloatView;

    private FloatViewImpl(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Returns the instance for this activity, replacing the previous one when the activity differs.
     */
    public static synchronized FloatViewImpl getInstance(Activity activity) {
        // Compared by identity; once the old activity is collected, get() returns null, which
        // never equals a live argument, so a fresh instance is made. The replaced instance's view
        // is not removed here.
        if (instance == null || instance.mActivity.get() != activity) {
            instance = new FloatViewImpl(activity);
        }
        return instance;
    }

    /**
     * Adds the button to the activity's content frame; does nothing if it is already there.
     */
    public void showFloat() {
        Activity activity = mActivity.get();
        // A finishing activity is skipped so the button is not attached to a screen that is going
        // away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mFloatView == null) {
            mFloatView = createFloatView(activity);
        }
        // Any parent at all ends the call, because addView throws when the child already has a
        // parent; this is what makes repeated showFloat calls harmless.
        if (mFloatView.getParent() != null) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        // The guard returns quietly if the content view is missing or is not a container.
        if (!(content instanceof ViewGroup)) {
            return;
        }
        // At density 2.0 this is (int)(44 * 2.0 + 0.5) = 88 px, with margins of 16 px left and 144
        // px top.
        int size = dp(activity, SIZE_DP);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = dp(activity, MARGIN_LEFT_DP);
        params.topMargin = dp(activity, MARGIN_TOP_DP);
        ((ViewGroup) content).addView(mFloatView, params);
        // Moves the button to the last child so it is drawn above game views added before it.
        mFloatView.bringToFront();
    }

    /**
     * Takes the button away from wherever it was added.
     */
    public void removeFloat() {
        // mFloatView is kept after removal, so the next showFloat reuses it instead of building a
        // new one.
        if (mFloatView != null && mFloatView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        }
    }

    private TextView createFloatView(Activity activity) {
        TextView view = new TextView(activity);
        view.setText("小号");
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(BACKGROUND_COLOR);
        background.setStroke(dp(activity, 2), Color.WHITE);
        view.setBackground(background);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A collected activity makes the tap do nothing instead of throwing.
                Activity current = mActivity.get();
                if (current != null) {
                    IntentUtils.startAty(current, SmallNumberActivity.class);
                }
            }
        });
        return view;
    }

    private static int dp(Activity activity, int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 2 dp at
        // density 1.5 is 3.0 + 0.5, giving 3.
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}

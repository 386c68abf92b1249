/*
 * Shows short toasts from any thread. It uses the context passed in or the one stored by init, and
 * posts to the main looper when called from another thread.
 */
package im.yixin.sdk.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class ToastUtils {

    private static final String TAG = "ToastUtils";

    /**
     * Holds the application context when one exists, so this static field does not keep an
     * activity alive.
     */
    private static Context sContext;

    public static void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            sContext = app != null ? app : context;
        }
    }

    public static void show(String text) {
        show(text, sContext);
    }

    public static void show(final String text, Context context) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A context passed in takes priority over the stored one; with neither, the text is only
        // logged.
        final Context ctx = context != null ? context : sContext;
        if (ctx == null) {
            Log.w(TAG, "no context for: " + text);
            return;
        }
        // Toasts need a looper thread, so this shows the toast directly on the main thread and
        // otherwise posts the work there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

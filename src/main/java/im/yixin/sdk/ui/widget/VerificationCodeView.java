/*
 * A TextView that works as a resend countdown. start schedules a java.util.Timer task that ticks
 * once a second on a background thread and posts each step to a Handler, and the Handler updates
 * the label on the thread that created the view. When the count reaches zero, the handler calls
 * stop, which cancels the timer and restores the idle label and state.
 */
package im.yixin.sdk.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class VerificationCodeView extends TextView {

    /**
     * These private message codes are seen only by this view's handler.
     */
    private static final int TIMER_UPDATE = 161;
    private static final int CANCEL_UPDATE = 162;

    private static final int TIMER_LIMIT_MAX = 60;

    private Context mContext;

    private boolean isTaskRun;
    private int limit;
    private TimerTask task;
    private Timer timer;

    public VerificationCodeView(Context context) {
        super(context);
        init(context);
    }
    public VerificationCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public VerificationCodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.mContext = context;
        initText();
    }

    private void sendMessage(int what, Object obj) {
        Message m = Message.obtain();
        m.what = what;
        m.obj = obj;
        mHandler.sendMessage(m);
    }

    /**
     * Handler() binds to the Looper of the thread that builds the view, so the view must be
     * created on a Looper thread, normally the main thread; the timer thread cannot set text
     * directly.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case TIMER_UPDATE:
                    // msg.obj is the remaining count; for example, it is 59 on the first tick.
                    VerificationCodeView.this.setText(String.format("重新获取(%ss)", msg.obj));
                    VerificationCodeView.this.setSelected(true);
                    break;
                case CANCEL_UPDATE:
                    VerificationCodeView.this.stop();
                    break;
            }
        }
    };

    private void initText(){
        this.isTaskRun = false;
        // limit is reset here so that a later start counts down from 60 again.
        limit = TIMER_LIMIT_MAX;
        this.setSelected(false);
        this.setText("获取验证码");
    }

    public void start(){
        if(isTaskRun){
            return;
        }
        isTaskRun = true;
        if(timer == null){
            timer = new Timer();
        }
        if(task == null){
            task = new TimerTask() {
                @Override
                public void run() {
                    // Trace: limit goes from 60 to 59 on the first tick, 1 ms in, and reaches 0 on
                    // the 60th tick; the 61st tick, about 60 seconds in, sends CANCEL_UPDATE.
                    if(limit == 0){
                        sendMessage(CANCEL_UPDATE, null);
                    } else {
                        limit--;
                        sendMessage(TIMER_UPDATE, limit);
                    }
                }
            };
        }
        // The first run comes after 1 ms, then one every 1000 ms.
        timer.schedule(task, 1,1000);
    }

    public void stop(){
        if(timer == null){
            // With no timer this returns without resetting the label or isTaskRun.
            return;
        }
        // A cancelled Timer and an already scheduled TimerTask cannot be scheduled again, so both
        // are dropped and the next start builds new ones.
        timer.cancel();
        timer = null;
        task = null;
        initText();
    }

    public boolean isTaskRun() {
        return isTaskRun;
    }
}

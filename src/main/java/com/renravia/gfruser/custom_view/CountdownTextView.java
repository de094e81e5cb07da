/*
 * A text view that runs a countdown timer and reports start, each whole second left, and finish
 * through a CountdownCallback. The timer is created on the first start call and restarted on later
 * ones. A started flag records that a countdown is running. The flag is saved and restored with
 * the view state and cleared when the view is detached.
 */
package com.renravia.gfruser.custom_view;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CountdownTextView extends AppCompatTextView {
    private static final String TAG = CountdownTextView.class.getName();
    private static final String KEY_SUPER_PARCELABLE = "SuperParcelableKey";
    private static final String KEY_STARTED = "StartedKey";

    private CountDownTimer countDownTimer;
    private boolean started;

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The parent's state is wrapped in a Bundle next to the flag, so the restore step can take
        // both apart again.
        final Parcelable superState = super.onSaveInstanceState();

        final Bundle savedState = new Bundle();
        savedState.putParcelable(KEY_SUPER_PARCELABLE, superState);
        savedState.putBoolean(KEY_STARTED, started);

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast requires that the state came from onSaveInstanceState above; any other
        // Parcelable would throw ClassCastException.
        final Bundle savedState = (Bundle) state;
        final Parcelable superState = savedState.getParcelable(KEY_SUPER_PARCELABLE);
        super.onRestoreInstanceState(superState);

        started = savedState.getBoolean(KEY_STARTED);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling here stops ticks from reaching the callback once the view has left the
        // window.
        stop();
        started = false;
    }

    public void start(long seconds, final CountdownCallback callback) {
        // onStart is called before any tick, even when a running countdown is restarted.
        callback.onStart();

        if (countDownTimer == null) {
            // The tick interval is 1000 ms, so onTick fires about once per second.
            countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 59,400 ms left is reported as 59 seconds.
                    callback.onTick(millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    callback.onFinish();
                }
            };
        }

        // When a countdown is already running it is cancelled first, and start then begins it
        // again from the full duration.
        if (started) {
            stop();
        } else {
            started = true;
        }

        countDownTimer.start();
    }

    private void stop() {
        if (countDownTimer != null) countDownTimer.cancel();
    }

    public interface CountdownCallback {
        void onStart();

        void onTick(long remainingSeconds);

        void onFinish();
    }
}

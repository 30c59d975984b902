/*
 * Requires the back key to be pressed several times before it acts. The first press in a quiet
 * period shows a centered toast hint and is swallowed. Only when enough further presses arrive
 * within the hint interval does onBackButtonPressed return false, which tells the caller to
 * perform the real action.
 */
package com.soltelix.android.shapes.ru;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class BackButtonManager {

    private static final long HINT_INTERVAL_MILLIS = 5000;

    /**
     * Counts presses since the current hint was shown and is reset to zero with each new hint.
     */
    private int mPressCounter;
    private long mLastHintTimestamp;
    private Activity mActivity;
    private Toast mToast;
    private int mRequiredPressCount;
    private int mHintRes;

    public BackButtonManager(Activity activity, int requiredPressCount, int hintRes) {
        if (requiredPressCount < 1) {
            throw new IllegalArgumentException();
        }

        mActivity = activity;
        mRequiredPressCount = requiredPressCount;
        mHintRes = hintRes;
    }

    /**
     *
     * @return true if handled, false if real action should be performed
     */
    public boolean onBackButtonPressed() {
        boolean result = false;

        long now = System.currentTimeMillis();
        // The interval is measured from the hint, not from the previous press. With
        // requiredPressCount 2, the hint press leaves the counter at 0 and the next press raises
        // it to 1; both return true. A third press within five seconds makes it 2 and returns
        // false.
        if (now - mLastHintTimestamp > HINT_INTERVAL_MILLIS) {

            showHint();

            mLastHintTimestamp = now;
            mPressCounter = 0;
        } else {
            mPressCounter++;
        }

        if (mPressCounter < mRequiredPressCount) {
            result = true;
        }

        return result;

    }

    private void showHint() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.child_lock_hint, null);
        TextView text = (TextView)view.findViewById(R.id.text);
        text.setText(mHintRes);
        // The reference is kept so hideHint can cancel the most recent toast; earlier toasts are
        // not tracked.
        mToast = new Toast(mActivity);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(view);
        mToast.show();
    }

    public void hideHint() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

}

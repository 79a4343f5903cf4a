package anew.zhongrongsw.com.other;

import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

/**
 * Verify code button: while the time runs it shows the format with "{times}" replaced by the
 * seconds left and stays disabled; afterwards it shows the text and is enabled only for a valid
 * phone number.
 */
public class Countdown {

    private final Button mButton;
    private final String mText;
    private final String mFormat;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            --mVerifyTime;
            update();
        }
    };
    private int mVerifyTime;
    private boolean mIsVerifyPhone;

    public Countdown(Button button, String text, String format) {
        mButton = button;
        mText = text;
        mFormat = format;
        update();
    }

    /**
     * Starts counting down from time seconds; 0 stops the countdown.
     */
    public void setmVerifyTime(int time) {
        mVerifyTime = time;
        update();
    }

    public void setmIsVerifyPhone(boolean isVerifyPhone) {
        mIsVerifyPhone = isVerifyPhone;
        update();
    }

    private void update() {
        mHandler.removeCallbacks(mTick);
        if (mVerifyTime > 0) {
            mButton.setText(mFormat.replace("{times}", String.valueOf(mVerifyTime)));
            mButton.setEnabled(false);
            mHandler.postDelayed(mTick, 1000);
        } else {
            mButton.setText(mText);
            mButton.setEnabled(mIsVerifyPhone);
        }
    }
}

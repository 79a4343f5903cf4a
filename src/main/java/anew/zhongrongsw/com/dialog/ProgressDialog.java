/*
 * A dialog shown while work is in progress. It has no message or callbacks. In onCreate it sets
 * its progress layout, blocks every user dismissal, and makes the window background transparent so
 * only the layout's own content shows.
 */
package anew.zhongrongsw.com.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

public class ProgressDialog extends Dialog {

    private final MyActivity mActivity;

    public ProgressDialog(@NonNull MyActivity mActivity) {
        super(mActivity);
        this.mActivity = mActivity;
    }

    public ProgressDialog(@NonNull MyActivity mActivity, int themeResId) {
        super(mActivity, themeResId);
        this.mActivity = mActivity;
    }

    public ProgressDialog(@NonNull MyActivity mActivity, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(mActivity, cancelable, cancelListener);
        this.mActivity = mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        setCanceledOnTouchOutside(false);
        // This also disables the back key, so the dialog closes only when code dismisses it.
        setCancelable(false);
        // A transparent window background removes the default dialog frame behind the layout.
        getWindow().setBackgroundDrawableResource(R.color.colorTransparent);
    }
}

/*
 * A dialog that shows download progress and cannot be dismissed by the user. It inflates its
 * layout and binds its annotated views in onCreate. setDialog then turns a progress fraction and a
 * byte size into text and a bar position, and setFailed swaps in the failure title.
 */
package anew.zhongrongsw.com.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.zhongrongsw.R;

public class DownloadDialog extends Dialog {
    @ViewUtil.Bind(R.id.text_title)
    private TextView mTextTitle;
    @ViewUtil.Bind(R.id.bar_progress)
    private ProgressBar mBarProgress;
    @ViewUtil.Bind(R.id.text_progress)
    private TextView mTextProgress;
    @ViewUtil.Bind(R.id.text_size)
    private TextView mTextSize;
    @ViewUtil.Bind(R.id.text_percent)
    private TextView mTextPercent;

    public DownloadDialog(MyActivity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        // Binding must follow setContentView so the annotated views exist in the decor view. Until
        // onCreate has run, the bound fields are null.
        ViewUtil.initBindView(this, getWindow().getDecorView());
        // Neither an outside touch nor the back key closes the dialog, so it stays open until code
        // dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * This method uses views bound in onCreate, so call it only after the dialog has been created
     * or shown.
     */
    public void setDialog(double progress, long size) {
        mTextTitle.setText(R.string.updating);
        // The byte count is divided by 1024 twice and then truncated. For example, 5,500,000 bytes
        // gives about 5.24, which is shown as "5M". Anything below one mebibyte shows as "0M".
        String upgradeSize = (int) (size / 1024.0F / 1024.0F) + "M";
        // progress is treated as a fraction. For example, 0.456 × 100 = 45.6, which truncates to
        // 45 and is shown as "45%" and set on the bar.
        int upgradePercent = (int) (progress * 100);
        mTextSize.setText(upgradeSize);
        mTextPercent.setText(upgradePercent + "%");
        mBarProgress.setProgress(upgradePercent);
    }

    public void setFailed() {
        mTextTitle.setText(R.string.update_failed);
    }
}

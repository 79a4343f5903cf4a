/*
 * Bottom-anchored dialog that lets the user pick a picture from the camera or the gallery, plus a
 * preview button. The camera and gallery buttons each call a caller-supplied click listener if one
 * is set. Otherwise they launch a system intent through the owning activity's
 * startActivityForResult, using a configurable request code, and then dismiss themselves. The
 * result therefore arrives in the activity, not in this dialog. Listeners and request codes are
 * read when a button is tapped, so setters take effect for any later tap.
 */
package anew.zhongrongsw.com.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import java.io.File;

public class SelectPictureDialog extends Dialog {
    /**
     * Intents are launched on this activity so that onActivityResult is delivered there.
     */
    private MyActivity mActivity;

    /**
     * Optional overrides; when one is null, camera and gallery fall back to their default intents,
     * and preview does nothing.
     */
    private View.OnClickListener mOnSelectPictureListener, mOnSelectPhotoVideoListener, mOnPreviewClickListener;

    /**
     * Request codes passed to startActivityForResult (gallery 10010, camera 10020), so a result
     * handler can tell which flow produced a result.
     */
    private int mRequestCodePictrue = 10010, mRequestCodePohtoVideo = 10020;

    public SelectPictureDialog(@NonNull MyActivity mActivity) {
        // Uses the BottomDialog style by default; the second constructor lets the caller choose
        // another theme.
        super(mActivity, R.style.BottomDialog);
        this.mActivity = mActivity;
    }

    public SelectPictureDialog(@NonNull MyActivity context, int themeResId) {
        super(context, themeResId);
        this.mActivity = context;
    }

    protected SelectPictureDialog(@NonNull MyActivity context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_pictrue);
        // Tapping outside does not close it; button_go_back calls cancel().
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // Full width and content height, pinned to the bottom of the screen so it looks like a
        // bottom sheet.
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        // cancel() notifies any OnCancelListener, whereas the launch paths below use dismiss().
        findViewById(R.id.button_go_back).setOnClickListener(view -> cancel());
        findViewById(R.id.button_photo_video).setOnClickListener(view -> onPhotoVideoClick(view));
        findViewById(R.id.button_pictrue).setOnClickListener(view -> onPhotoPicture(view));
        findViewById(R.id.button_preview).setOnClickListener(view -> onPreview(view));
    }

    private void onPreview(View view) {
        if (mOnPreviewClickListener != null)
            mOnPreviewClickListener.onClick(view);
    }

    /**
     * 相机
     */
    private void onPhotoVideoClick(View view) {
        if (mOnSelectPhotoVideoListener != null) {
            mOnSelectPhotoVideoListener.onClick(view);
        } else {
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Asks the camera app to write the full-size image to a fixed file in the external
            // cache directory, so each capture overwrites the previous one, and the result handler
            // must read this file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mActivity.getExternalCacheDir(), "Photo_Image.jpg")));
            mActivity.startActivityForResult(intent, mRequestCodePohtoVideo);
            // The dialog is closed only on this default path; with a custom listener, it stays
            // open unless the listener closes it.
            dismiss();
        }
    }

    /**
     * 相册
     */
    private void onPhotoPicture(View view) {
        if (mOnSelectPictureListener != null)
            mOnSelectPictureListener.onClick(view);
        else {
            final Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            mActivity.startActivityForResult(intent, mRequestCodePictrue);
            dismiss();
        }
    }

    public int getmRequestCodePictrue() {
        return mRequestCodePictrue;
    }

    /**
     * Changes the gallery request code; only taps made after the change use the new value.
     */
    public void setmRequestCodePictrue(int mRequestCodePictrue) {
        this.mRequestCodePictrue = mRequestCodePictrue;
    }

    public int getmRequestCodePohtoVideo() {
        return mRequestCodePohtoVideo;
    }

    public void setmRequestCodePohtoVideo(int mRequestCodePohtoVideo) {
        this.mRequestCodePohtoVideo = mRequestCodePohtoVideo;
    }

    public View.OnClickListener getmOnSelectPictureListener() {
        return mOnSelectPictureListener;
    }

    /**
     * A non-null listener fully replaces the gallery intent and the automatic dismiss.
     */
    public void setmOnSelectPictureListener(View.OnClickListener mOnSelectPictureListener) {
        this.mOnSelectPictureListener = mOnSelectPictureListener;
    }

    public View.OnClickListener getmOnSelectPhotoVideoListener() {
        return mOnSelectPhotoVideoListener;
    }

    public void setmOnSelectPhotoVideoListener(View.OnClickListener mOnSelectPhotoVideoListener) {
        this.mOnSelectPhotoVideoListener = mOnSelectPhotoVideoListener;
    }

    public View.OnClickListener getmOnPreviewClickListener() {
        return mOnPreviewClickListener;
    }

    public void setmOnPreviewClickListener(View.OnClickListener mOnPreviewClickListener) {
        this.mOnPreviewClickListener = mOnPreviewClickListener;
    }
}

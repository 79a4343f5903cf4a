/*
 * Collects a real name, an ID card number and up to four ID card photos, then submits them for
 * identity verification. onRefreshData fills the fields and image views from the stored user info.
 * Tapping an image opens a picture dialog; the camera or gallery result is scaled and kept in the
 * bitmap field that matches the tapped view. onSubmit validates the input, then for each photo
 * slot either reuses the stored URL or uploads the new bitmap, and update sends the request once
 * all six parameters are non-null. mClickImageView links a tap to the later activity result, so it
 * must be set before a picture result arrives.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import anew.zhongrongsw.com.adapter.page.MediaViewAdapter;
import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.UserInfoBean;
import anew.zhongrongsw.com.dialog.MediaViewDialog;
import anew.zhongrongsw.com.dialog.SelectPictureDialog;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.ImageUtil;
import anew.zhongrongsw.com.util.VerifyUtil;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.widget.UpdateImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 我的身份认证Activity
 */
public class MeIdentityActivity extends MyActivity {

    private static final String TAG = MeIdentityActivity.class.getSimpleName();
    /**
     * Request codes passed to SelectPictureDialog; onActivityResult uses them to tell camera
     * results (1) from gallery results (2).
     */
    private static final int REQUEST_CODE_PHOTO_VIDEP = 1;
    private static final int REQUEST_CODE_PICTRUE = 2;

    @ViewUtil.Bind(R.id.edit_real_name)
    private EditText mEditRealName;
    @ViewUtil.Bind(R.id.edit_idcard)
    private EditText mEditIdcard;
    @ViewUtil.Bind(R.id.image_front)
    private UpdateImageView mImageFront;
    @ViewUtil.Bind(R.id.image_versa)
    private UpdateImageView mImageVersa;
    @ViewUtil.Bind(R.id.image_self_front)
    private UpdateImageView mImageSelfFront;
    @ViewUtil.Bind(R.id.image_self_versa)
    private UpdateImageView mImageSelfVersa;

    /** 反面 */
    private Bitmap mBitmapVersa = null;
    /** 正面 */
    private Bitmap mBitmapFront = null;
    /** 手持反面 */
    private Bitmap mBitmapSelfVersa = null;
    /** 手持正面 */
    private Bitmap mBitmapSelfFront = null;

    /** 当前被点击的ImageView */
    private UpdateImageView mClickImageView;

    public static AppIntent createIntent() {
        return new AppIntent(MeIdentityActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_identity);
        isCheckLogin();
    }

    @Override
    protected void onRefreshData() {
        // Shows the stored values in both text fields and the four image views, each image loaded
        // by Glide through a target that ImageUtil builds for UpdateImageView. Front, reverse,
        // hand-held front and hand-held reverse map to IdCardImg1 to IdCardImg4, the same order
        // onSubmit uses.
        UserInfoBean info = getMyApplication().getUserInfo();

        mEditRealName.setText(info.getRealName());
        mEditIdcard.setText(info.getIdCard());
        Glide.with(this).load(info.getIdCardImg1()).into(ImageUtil.UpdateImageViewTarger(mImageFront));
        Glide.with(this).load(info.getIdCardImg2()).into(ImageUtil.UpdateImageViewTarger(mImageVersa));
        Glide.with(this).load(info.getIdCardImg3()).into(ImageUtil.UpdateImageViewTarger(mImageSelfFront));
        Glide.with(this).load(info.getIdCardImg4()).into(ImageUtil.UpdateImageViewTarger(mImageSelfVersa));
    }

    /**
     * 设置图片按钮击事件
     *
     * @param v 被点击的图片View
     */
    public void onImageView(View v) {
        // Remembers which of the four views was tapped; clipImage and onPreviewClick both read it
        // later, so a picked picture always lands on the view tapped last.
        mClickImageView = (UpdateImageView)v;
        SelectPictureDialog dialog = new SelectPictureDialog(this);
        dialog.setmRequestCodePohtoVideo(REQUEST_CODE_PHOTO_VIDEP);
        dialog.setmRequestCodePictrue(REQUEST_CODE_PICTRUE);
        // The preview choice shows the tapped view's current image instead of picking a new one.
        dialog.setmOnPreviewClickListener(v1 -> MeIdentityActivity.this.onPreviewClick(dialog));
        dialog.show();

    }

    /**
     * 预览图片
     *
     * @param dialog 选择图片弹窗
     */
    private void onPreviewClick(SelectPictureDialog dialog) {
        MediaViewDialog mediaViewDialog = new MediaViewDialog(this);
        // getmImg supplies the tapped view's current image, either the Glide-loaded one or a
        // bitmap set by clipImage.
        mediaViewDialog.setmDrawables(new MediaViewAdapter.DrawableMedia(mClickImageView.getmImg()));
        mediaViewDialog.show();
        dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the views and the bitmap fields untouched.
        if (RESULT_OK != resultCode) return;

        switch (requestCode) {
            case REQUEST_CODE_PHOTO_VIDEP: {
                // The camera result is read from a fixed file in the external cache directory, not
                // from the Intent.
                File file = new File(getExternalCacheDir() + "/Photo_Image.jpg");
                clipImage(Uri.fromFile(file));
                break;
            }
            case REQUEST_CODE_PICTRUE:
                // The gallery result carries the picked image's Uri in the Intent data.
                clipImage(data.getData());
                break;
        }
    }

    /**
     * 压缩图片并显示到当前点击的图片View上
     *
     * @param uri 图片Uri
     */
    private void clipImage(Uri uri) {
        try {
            // Loads the full image and passes it through ImageUtil.zoomBitmap with 1024 and 1024.
            // The result is shown on the tapped view and stored in the field for that view's id,
            // so onSubmit uploads exactly what is on screen.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            bitmap = ImageUtil.zoomBitmap(bitmap, 1024, 1024, null);
            mClickImageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            // A view id outside these four cases still shows the picture but stores it in no
            // field, so it is never uploaded.
            switch (mClickImageView.getId()) {
                case R.id.image_front:
                    mBitmapFront = bitmap;
                    break;
                case R.id.image_versa:
                    mBitmapVersa = bitmap;
                    break;
                case R.id.image_self_front:
                    mBitmapSelfFront = bitmap;
                    break;
                case R.id.image_self_versa:
                    mBitmapSelfVersa = bitmap;
                    break;
            }
        } catch (IOException e) {
            // A load failure is logged and closes the whole screen, discarding any input.
            Log.e(TAG, e.toString(), e);
            finish();
        }

    }

    public void onSubmit(View v) {
        // The checks run in order and stop at the first failure, showing a toast and moving focus
        // to the field at fault.
        String realName = mEditRealName.getText().toString().trim();
        if (!VerifyUtil.isRealName(realName)) {
            Toast.makeText(this, R.string.input_real_name, Toast.LENGTH_LONG).show();
            mEditRealName.requestFocus();
            return;
        }

        String idcard = mEditIdcard.getText().toString().trim();
        if (!VerifyUtil.isIdCard(idcard)) {
            Toast.makeText(this, R.string.input_idcard, Toast.LENGTH_LONG).show();
            mEditIdcard.requestFocus();
            return;
        }

        // The front and reverse photos are required. Each must exist either as a stored URL from
        // an earlier submission or as a newly picked bitmap.
        UserInfoBean userInfo = getMyApplication().getUserInfo();
        //必须点击正面和反面图片
        if (null == userInfo.getIdCardImg1() && null == mBitmapFront) {
            Toast.makeText(this, R.string.update_idcard_front, Toast.LENGTH_LONG).show();
            return;
        }
        if (null == userInfo.getIdCardImg2() && null == mBitmapVersa) {
            Toast.makeText(this, R.string.update_idcard_versa, Toast.LENGTH_LONG).show();
            return;
        }

        //0 - 真实姓名、1 - 身份证号、2 - 正面图片、3 - 反面图片、4 - 手持正面图片、5 - 手持反面图片
        final String[] param = {realName, idcard, null, null, null, null};

        // Each call fills one slot, either at once with the stored URL or later with the URL the
        // upload returns, and then calls update. Only the call that fills the last empty slot
        // submits. For example, with only a new front picture, slots 3, 4 and 5 are filled at
        // once, and the submission waits until the front upload's response fills slot 2.
        updateImage(userInfo.getIdCardImg1(), mBitmapFront, param, 2);
        updateImage(userInfo.getIdCardImg2(), mBitmapVersa, param, 3);
        // With no new picture the hand-held slots keep the stored URL, or an empty string when
        // there is none. That counts as filled, so these images stay optional.
        updateImage(null == userInfo.getIdCardImg3() ? "" : userInfo.getIdCardImg3(), mBitmapSelfFront, param, 4);
        updateImage(null == userInfo.getIdCardImg4() ? "" : userInfo.getIdCardImg4(), mBitmapSelfVersa, param, 5);

    }

    private void updateImage(String imgUrl, Bitmap bitmap, final String[] param, final int index) {

        if (null == bitmap) {
            param[index] = imgUrl;
            update(param);
        } else {
            MediaType mediaType = MediaType.parse("image/*");
            RequestBody body = RequestBody.create(mediaType, ImageUtil.bitmapToBytes(bitmap));
            getNetApi().uploadFile(body).onResponse((result, call) -> {
                param[index] = result.getData().getFileUrl();
                update(param);
            }).onFailure((e, call) -> Toast.makeText(MeIdentityActivity.this, e.getMessage(), Toast.LENGTH_LONG).show()).enqueue(this);
        }
    }

    /**
     * 待全部图片都上传成功后提交身份认证
     *
     * @param param 0 - 真实姓名、1 - 身份证号、2 - 正面图片、3 - 反面图片、4 - 手持正面图片、5 - 手持反面图片
     */
    private void update(String[] param) {
        // A null slot means an image is still pending, so this call does nothing. Only the caller
        // that fills the last slot finds all six set.
        for (String str : param) {
            if (null == str) return;
        }

        // On success the returned user info replaces the stored copy, RESULT_OK is set for the
        // caller and the screen closes. On failure only a toast shows, and the user can submit
        // again.
        getNetApi().validationIdCard(param[0], param[1], param[2], param[3], param[4], param[5]).onResponse((result, call) -> {
            getMyApplication().setUserInfo(result.getData());
            Toast.makeText(MeIdentityActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }).onFailure((e, call) -> Toast.makeText(MeIdentityActivity.this, e.getMessage(), Toast.LENGTH_LONG).show()).enqueue(this);

    }
}

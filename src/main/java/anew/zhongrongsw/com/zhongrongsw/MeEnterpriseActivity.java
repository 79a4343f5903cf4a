/*
 * Lets a logged-in user submit company, department and a work badge photo. The badge comes from a
 * picture dialog that offers gallery, camera and preview. A chosen image is scaled and kept in
 * mImage until submit. Submit validates the fields and uploads any new image first. It then sends
 * the company check with the new or existing badge URL and stores the returned user info.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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

public class MeEnterpriseActivity extends MyActivity {

    /**
     * Request codes handed to the picture dialog and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_PICTRUE = 0x01;
    private static final int REQUEST_CODE_POHTO_VIDEO = 0x02;

    private static final String TAG = MeEnterpriseActivity.class.toString();

    public static AppIntent createIntent() {
        return new AppIntent(MeEnterpriseActivity.class);
    }

    @ViewUtil.Bind(R.id.image_badge)
    private UpdateImageView mImageBadge;

    @ViewUtil.Bind(R.id.edit_company)
    private EditText mEditCompany;

    @ViewUtil.Bind(R.id.edit_department)
    private EditText mEditDepartment;

    /**
     * The newly picked badge image, or null while the existing server badge is still in use.
     */
    private Bitmap mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_enterprise);

        isCheckLogin();
    }

    @Override
    protected void onRefreshData() {
        // Fills the form from the stored user info and loads the current badge URL into the badge
        // view; this override does not call the superclass version.
        UserInfoBean userInfo = getMyApplication().getUserInfo();

        mEditCompany.setText(userInfo.getCompanyName());
        mEditDepartment.setText(userInfo.getDeptName());
        Glide.with(this)
                .load(userInfo.getWorkCardUrl())
                .into(ImageUtil.UpdateImageViewTarger(mImageBadge));
    }

    public void onImageBadge(View view) {
        SelectPictureDialog dialog = new SelectPictureDialog(this);
        dialog.setmRequestCodePictrue(REQUEST_CODE_SELECT_PICTRUE);
        dialog.setmRequestCodePohtoVideo(REQUEST_CODE_POHTO_VIDEO);
        // Preview shows whatever image the badge view currently holds, new or loaded, and closes
        // the selection dialog.
        dialog.setmOnPreviewClickListener(v -> onPreviewClick(dialog));
        dialog.show();
    }

    private void onPreviewClick(SelectPictureDialog dialog) {
        MediaViewDialog mediaDialog = new MediaViewDialog(this);
        mediaDialog.setmDrawables(new MediaViewAdapter.DrawableMedia(mImageBadge.getmImg()));
        mediaDialog.show();
        dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so mImage keeps its previous value.
        if (RESULT_OK != resultCode)
            return;
        switch (requestCode) {
            case REQUEST_CODE_SELECT_PICTRUE:
                clipImage(data.getData());
                break;
            case REQUEST_CODE_POHTO_VIDEO:
                // A camera result carries no Uri here, so the photo is read from a fixed file in
                // the external cache directory.
                clipImage(Uri.fromFile(new File(getExternalCacheDir() + "/Photo_Image.jpg")));
                break;
        }
    }

    /**
     * Reads the bitmap, passes it through zoomBitmap with 1024 by 1024 limits, and shows it. A
     * read error is only logged, leaving mImage and the view as they were.
     */
    private void clipImage(Uri uri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            mImage = ImageUtil.zoomBitmap(bitmap, 1024.0f, 1024.0f, null);
            mImageBadge.setImageDrawable(new BitmapDrawable(getResources(), mImage));
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    public void onSubmit(View view) {
        //验证公司名称
        String company = mEditCompany.getText().toString().trim();
        if (!VerifyUtil.isCompany(company)) {
            Toast.makeText(this, R.string.input_company, Toast.LENGTH_LONG).show();
            mEditCompany.requestFocus();
            return;
        }

        //验证部门名称
        String department = mEditDepartment.getText().toString().trim();
        if (!VerifyUtil.isDepartment(department)) {
            Toast.makeText(this, R.string.input_department, Toast.LENGTH_LONG).show();
            mEditDepartment.requestFocus();
            return;
        }

        //验证徽章
        String badgeUrl = getMyApplication().getUserInfo().getWorkCardUrl();
        // A badge is required: either one already on the server or a newly picked image.
        if (TextUtils.isEmpty(badgeUrl) && mImage == null) {
            Toast.makeText(this, R.string.update_badge_image, Toast.LENGTH_LONG).show();
            return;
        }

        //更新
        if (mImage == null) {
            update(company, department, badgeUrl);
        } else {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), ImageUtil.bitmapToBytes(mImage));
            getNetApi().uploadFile(requestBody)
                    .onResponse((data, call) -> {
                        update(company, department, data.getData().getFileUrl());
                    })
                    .onFailure((e, call) -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show())
                    .enqueue(this);
        }
    }

    /**
     * On success the returned user info replaces the stored one before the screen finishes with
     * RESULT_OK. A failure leaves the screen open and shows a toast.
     */
    private void update(String company, String department, String badgeUrl) {
        //验证
        getNetApi().validationCompany(company, department, badgeUrl)
                .onResponse((data, call) -> {
                    getMyApplication().setUserInfo(data.getData());
                    Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();

                    setResult(RESULT_OK);
                    finish();
                })
                .onFailure((e, call) -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show())
                .enqueue(this);
    }
}

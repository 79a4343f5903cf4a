/*
 * Edits the signed-in user's nickname, broker number and head image, then saves them.
 * onRefreshData loads the stored values. The head image is chosen through SelectPictureDialog and
 * handed to MeClipImageActivity for a circular crop; the cropped bitmap comes back through a
 * static map shared with that activity. onSaveClick validates the text and uploads a new head
 * image if there is one, then updateUserInfo saves everything and notifies the rest of the app
 * through EventBus.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import anew.zhongrongsw.com.adapter.page.MediaViewAdapter;
import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.UserInfoBean;
import anew.zhongrongsw.com.dialog.MediaViewDialog;
import anew.zhongrongsw.com.dialog.SelectPictureDialog;
import anew.zhongrongsw.com.enums.EEvent;
import anew.zhongrongsw.com.event.MessageEvent;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.ImageUtil;
import anew.zhongrongsw.com.util.VerifyUtil;
import anew.zhongrongsw.com.util.ViewUtil;

import com.bumptech.glide.Glide;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户信息Activity
 */
public class MeInfoActivity extends MyActivity {

    @ViewUtil.Bind(R.id.edit_nickname)
    private EditText mEditNickName;
    @ViewUtil.Bind(R.id.image_head)
    private ImageView mImageHead;
    @ViewUtil.Bind(R.id.text_invitation_code)
    private TextView mTextInvitationCode;
    @ViewUtil.Bind(R.id.edit_broker_number)
    private EditText mEditBrokerNumber;

    /**
     * The first two codes come back from the picture dialog's camera and gallery choices, the
     * third from the crop screen.
     */
    private static final int REQUEST_CODE_POHTO_VIDEO = 0;
    private static final int REQUEST_CODE_PICTRUE = 1;
    private static final int REQUEST_CODE_CLIP_IMAGE = 2;

    /**
     * Cropped head image waiting to be uploaded. It stays null until a crop returns, and while it
     * is null onSaveClick keeps the stored head URL.
     */
    private Bitmap mHeadIco;

    public static AppIntent createIntent() {
        return new AppIntent(MeInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_info);
        isCheckLogin();
    }

    @Override
    protected void onRefreshData() {
        UserInfoBean info = getMyApplication().getUserInfo();

        mEditNickName.setText(info.getNickName());
        mEditBrokerNumber.setText(info.getMyId());
        // The broker number can only be typed while the stored one is empty; once set, it is shown
        // read-only.
        mEditBrokerNumber.setEnabled(TextUtils.isEmpty(info.getMyId()));
        mTextInvitationCode.setText(info.getMyInvitationCode());
        Glide.with(this).load(info.getHeadImgUrl()).into(mImageHead);

    }

    /**
     * 头像按钮击事件
     *
     * @param view 被点击View
     */
    public void onButtonHeadClick(View view) {
        SelectPictureDialog dialog = new SelectPictureDialog(this);
        dialog.setmRequestCodePictrue(REQUEST_CODE_PICTRUE);
        dialog.setmRequestCodePohtoVideo(REQUEST_CODE_POHTO_VIDEO);
        // The preview shows whatever the head ImageView currently draws, whether stored or freshly
        // cropped.
        dialog.setmOnPreviewClickListener(v -> onPreviewClick(dialog));
        dialog.show();
    }

    /**
     * 预览头像图片
     *
     * @param dialog 选择图片弹窗
     */
    private void onPreviewClick(SelectPictureDialog dialog) {
        MediaViewDialog mediaViewDialog = new MediaViewDialog(this);
        mediaViewDialog.setmDrawables(new MediaViewAdapter.DrawableMedia(mImageHead.getDrawable()));
        mediaViewDialog.show();
        dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) return;

        switch (requestCode) {
            case REQUEST_CODE_POHTO_VIDEO: {
                // The camera capture is read from a fixed file in the external cache directory
                // rather than from the Intent.
                File file = new File(getExternalCacheDir() + "/Photo_Image.jpg");
                clipImage(Uri.fromFile(file));
                break;
            }
            case REQUEST_CODE_PICTRUE:
                clipImage(data.getData());
                break;
            case REQUEST_CODE_CLIP_IMAGE:
                // The crop screen leaves its bitmap in a static map under this activity's
                // toString(). The entry is read and then removed so the map does not keep holding
                // the bitmap.
                mHeadIco = MeClipImageActivity.getmImageMap().get(toString());
                MeClipImageActivity.getmImageMap().remove(toString());
                mImageHead.setImageBitmap(mHeadIco);
                break;
        }
    }

    /**
     * 裁剪图片
     *
     * @param uri 图片Uri
     */
    private void clipImage(Uri uri) {
        // Asks for a 750 by 750 circular crop and passes toString() as the key under which the
        // result is put in the shared map.
        startActivityForResult(MeClipImageActivity.createIntent(uri, 750, 750, MeClipImageActivity.ClipType.Circle, toString()),
                REQUEST_CODE_CLIP_IMAGE);
    }

    public void onSaveClick(View v) {
        final String nickName = mEditNickName.getText().toString().trim();
        if (!VerifyUtil.isNickName(nickName)) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_LONG).show();
            mEditNickName.requestFocus();
            return;
        }
        final String brokerNumber = mEditBrokerNumber.getText().toString().trim();
        if (!VerifyUtil.isBrokerNumber(brokerNumber)) {
            Toast.makeText(this, "请输入掮客号", Toast.LENGTH_LONG).show();
            mEditBrokerNumber.requestFocus();
            return;
        }

        if (null == mHeadIco) {
            updateUserInfo(brokerNumber, nickName, getMyApplication().getUserInfo().getHeadImgUrl());
        } else {
            MediaType mediaType = MediaType.parse("image/*");
            RequestBody body = RequestBody.create(mediaType, ImageUtil.bitmapToBytes(mHeadIco));
            getNetApi().uploadFile(body).onResponse((result, call) -> {
                updateUserInfo(brokerNumber, nickName, result.getData().getFileUrl());
            }).onFailure((e, call) -> Toast.makeText(MeInfoActivity.this, e.getMessage(), Toast.LENGTH_LONG).show()).enqueue(this);
        }
    }

    private void updateUserInfo(String brokerNumber, String nickName, String headImgUrl) {

        // On success the returned user info replaces the stored copy and RESULT_OK goes to the
        // caller. A RefreshUserBaseInfo event lets other screens reload before this one closes.
        getNetApi().resetUserInfo(brokerNumber, nickName, headImgUrl, null).onResponse((result, call) -> {
            getMyApplication().setUserInfo(result.getData());
            setResult(RESULT_OK);
            EventBus.getDefault().post(new MessageEvent(EEvent.RefreshUserBaseInfo));
            finish();
        }).onFailure((e, call) -> Toast.makeText(MeInfoActivity.this, e.getMessage(), Toast.LENGTH_LONG).show()).enqueue(this);
    }
}

/*
 * Shows a remembered account's avatar and phone and offers face login for it. onLogin opens
 * FaceCheckActivity in Login mode with the phone as the login id and waits for its result;
 * onActivityResult then passes that result code on to this activity's own caller and closes, so a
 * successful face check reaches the caller as RESULT_OK.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.ViewUtil;

import com.bumptech.glide.Glide;

public class FaceLoginActivity extends MyActivity {
    private static final int REQUEST_FACE_LOGIN = 1;
    private static final String EXTAR_PHONE = "extar_phone";
    private static final String EXTAR_HEAD_ICO = "extar_head_ico";
    @ViewUtil.Bind(R.id.image_head)
    private ImageView mImageHead;
    @ViewUtil.Bind(R.id.text_phone)
    private TextView mTextPhone;
    public static AppIntent createIntent(String phone, String headIco){
        AppIntent intent = new AppIntent(FaceLoginActivity.class);
        intent.putExtra(EXTAR_PHONE, phone);
        intent.putExtra(EXTAR_HEAD_ICO, headIco);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_login);
        Glide.with(FaceLoginActivity.this).load(getIntent().getStringExtra(EXTAR_HEAD_ICO))
                .into(mImageHead);
        mTextPhone.setText(getIntent().getStringExtra(EXTAR_PHONE));
    }

    /**
     * Closes without calling setResult, so the caller receives Activity's default RESULT_CANCELED.
     */
    public void onExchagneLogin(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the face-check request is forwarded; other request codes are ignored.
        if(REQUEST_FACE_LOGIN == requestCode){
            setResult(resultCode);
            finish();
        }
    }

    public void onLogin(View view) {
        startActivityForResult(FaceCheckActivity.createIntent(FaceCheckActivity.Type.Login,
                getIntent().getStringExtra(EXTAR_PHONE)), REQUEST_FACE_LOGIN);
    }
}

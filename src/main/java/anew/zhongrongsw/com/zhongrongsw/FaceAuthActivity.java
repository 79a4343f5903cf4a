/*
 * Screen that shows one of two layouts depending on whether the logged-in user's info reports face
 * login. It launches FaceCheckActivity to authenticate or re-authenticate. Both launches share one
 * request code, so a successful result from either one closes this screen.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.ViewUtil;

public class FaceAuthActivity extends MyActivity {

    private static final int REQUEST_CODE_AUTH = 1;

    public static AppIntent createIntent(){
        return new AppIntent(FaceAuthActivity.class);
    }

    @ViewUtil.Bind(R.id.layout_auth)
    private View mLayoutAuth;
    @ViewUtil.Bind(R.id.layout_un_auth)
    private View mLayoutUnAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_auth);
        isCheckLogin();
    }

    @Override
    protected void onRefreshData() {
        super.onRefreshData();
        // When isFaceLogin is true, mLayoutUnAuth is shown and mLayoutAuth is hidden; otherwise
        // the reverse, so exactly one of them is visible.
        if(getMyApplication().getUserInfo().isFaceLogin()){
            mLayoutAuth.setVisibility(View.GONE);
            mLayoutUnAuth.setVisibility(View.VISIBLE);
        }else {
            mLayoutAuth.setVisibility(View.VISIBLE);
            mLayoutUnAuth.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for this request code finishes the screen; a cancelled check leaves it
        // open.
        if(REQUEST_CODE_AUTH == requestCode && RESULT_OK == resultCode){
            finish();
        }
    }

    /**
     * The View parameter matches the android:onClick handler signature, and the argument is not
     * used.
     */
    public void onStartAuth(View view) {
        startActivityForResult(FaceCheckActivity.createIntent(FaceCheckActivity.Type.Auth, null), REQUEST_CODE_AUTH);
    }

    public void onAnewAuth(View view) {
        startActivityForResult(FaceCheckActivity.createIntent(FaceCheckActivity.Type.NewAuth, null), REQUEST_CODE_AUTH);
    }
}

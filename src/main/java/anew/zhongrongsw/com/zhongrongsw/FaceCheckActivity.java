/*
 * Runs a camera-based face check that either logs a user in from one photo or enrols a face from
 * six posed photos, guiding each pose with a spoken prompt and an on-screen tip. Capture is driven
 * by sound: a prompt whose MediaPlayer has the onCompletion listener schedules a picture 800 ms
 * after it ends, and onPictureTaken routes the bytes to onLogin or onAuth by mType. Every photo
 * passes through getTaskToken, which uploads it and then asks the server for a face token. In
 * enrolment the six token fields double as the step state and are filled in order, while mCount
 * counts consecutive failures of the current step.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.FaceTokenBean;
import anew.zhongrongsw.com.network.NetCall;
import anew.zhongrongsw.com.network.NetException;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.ViewUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.android.cameraview.CameraView;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public class FaceCheckActivity extends MyActivity {
    private static final String TAG = "FaceCheckActivity";
    private static final String CALL_TYPE = "call_type";
    private static final String CALL_LOGIN_ID = "call_login_id";
    /**
     * Defaults to Login when the intent carries no type extra; any other value takes the enrolment
     * path, since every branch only tests for Login.
     */
    private Type mType = Type.Login;
    private SharedPreferences mPreferences;
    /**
     * Only the players for the current mode are created in onCreate and the others stay null;
     * onDestroy releases the same set, so the two branches must be changed together.
     */
    private MediaPlayer mSoundStart;
    private MediaPlayer mSoundLogin, mSoundRight, mSoundLeft, mSoundMouthOpen, mSoundMouthClose;
    private MediaPlayer mSoundHead, mSoundEyeOpen, mSoundEyeClose, mSoundAuth, mSoundFinish;
    @ViewUtil.Bind(R.id.text_tip)
    private TextView mTextTip;
    @ViewUtil.Bind(R.id.camera)
    private CameraView mCamera;
    @ViewUtil.Bind(R.id.image_face)
    private ImageView mImageFace;
    /**
     * Face tokens for the six enrolment poses; a null one marks a step not yet passed, and onAuth
     * tests them in this order.
     */
    private String mLogin, mTokenStart, mTokenEye, mTokenHead, mTokenMouth, mTokenLeft, mTokenRight;
    /**
     * In enrolment this holds consecutive failures of the current step and is reset on each
     * success; in login it counts attempts.
     */
    private int mCount = 0;
    /**
     * The type travels as its enum name and is parsed back with Type.valueOf in onCreate, so a
     * name not in Type would throw there.
     */
    public static AppIntent createIntent(@NonNull Type type, String login) {
        AppIntent intent = new AppIntent(FaceCheckActivity.class);
        intent.putExtra(CALL_TYPE, type.name());
        intent.putExtra(CALL_LOGIN_ID, login);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_check);
        if (getIntent().hasExtra(CALL_TYPE)) {
            mType = Type.valueOf(getIntent().getStringExtra(CALL_TYPE));
        }
        mLogin = getIntent().getStringExtra(CALL_LOGIN_ID);
        mPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        // The callback must be registered before onResume starts the camera, because its
        // onCameraOpened plays the first prompt.
        mCamera.addCallback(mOnCameraCallback);
        mSoundStart = MediaPlayer.create(this, R.raw.sound_start);
        mSoundStart.setOnCompletionListener(this::onCompletion);
        if (Type.Login == mType) {
            // The login prompt has no completion listener: it plays while the upload runs, and
            // retries are started by replaying mSoundStart instead.
            mSoundLogin = MediaPlayer.create(this, R.raw.sound_login);
        } else {
            // Prompts that ask for a pose get the completion listener so a picture follows them;
            // the mouth-close, eye-open, auth and finish prompts have none and only play while an
            // upload runs.
            mSoundRight = MediaPlayer.create(this, R.raw.sound_right);
            mSoundRight.setOnCompletionListener(this::onCompletion);
            mSoundLeft = MediaPlayer.create(this, R.raw.sound_left);
            mSoundLeft.setOnCompletionListener(this::onCompletion);
            mSoundMouthClose = MediaPlayer.create(this, R.raw.sound_mouth_close);
            mSoundMouthOpen = MediaPlayer.create(this, R.raw.sound_mouth_open);
            mSoundMouthOpen.setOnCompletionListener(this::onCompletion);
            mSoundHead = MediaPlayer.create(this, R.raw.sound_head);
            mSoundHead.setOnCompletionListener(this::onCompletion);
            mSoundEyeOpen = MediaPlayer.create(this, R.raw.sound_eye_open);
            mSoundEyeClose = MediaPlayer.create(this, R.raw.sound_eye_close);
            mSoundEyeClose.setOnCompletionListener(this::onCompletion);
            mSoundAuth = MediaPlayer.create(this, R.raw.sound_start_auth);
            mSoundFinish = MediaPlayer.create(this, R.raw.sound_finish);
        }
    }
    CameraView.Callback mOnCameraCallback = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            super.onCameraOpened(cameraView);
            // Runs on every camera open, including after onResume, so each resume restarts the
            // capture cycle from its first step.
            mTokenStart = mTokenEye = mTokenHead = mTokenMouth = mTokenLeft = mTokenRight = null;
            mSoundStart.start();
            mTextTip.setText("请正对屏幕");
        }
        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {
            if (Type.Login == mType) {
                onLogin(data);
            } else {
                onAuth(data);
            }
        }
    };
    /**
     * Waits 800 ms after a prompt ends so the user can take the pose before the shot; the delayed
     * post goes through the camera view.
     */
    private void onCompletion(MediaPlayer mediaPlayer) {
        mCamera.postDelayed(() -> mCamera.takePicture(), 800);
    }
    /**
     * Each call handles one photo, and the first null token decides which pose it shows, since the
     * previous step's prompt asked for that pose. On success the token is stored, mCount is reset
     * and the next pose's prompt plays, whose end takes the next picture; on failure the same
     * prompt replays until isCount gives up. For example the second photo, taken after 请闭眼, fills
     * mTokenEye and then asks the user to raise the head.
     */
    private void onAuth(byte[] data) {
        if (mTokenStart == null) {
            getTaskToken(data, (result, call) -> {
                mTokenStart = result.getData().getFaceToken();
                mCount= 0;
                mSoundEyeClose.start();
                mTextTip.setText("请闭眼");
                mImageFace.setImageResource(R.mipmap.face_icon_certification_blink);
            }, (e, call) -> {
                if(isCount()){
                    mSoundStart.start();
                    mTextTip.setText("请正对屏幕");
                    mImageFace.setImageResource(R.mipmap.face_icon_certification_shut);
                }
            });
            return;
        }
        if (mTokenEye == null) {
            // Played at once while the closed-eye photo uploads; this player has no listener, so
            // it does not trigger another picture.
            mSoundEyeOpen.start();
            mTextTip.setText("请睁眼");
            mImageFace.setImageResource(R.mipmap.face_icon_certification_shut);
            getTaskToken(data, (result, call) -> {
                mTokenEye = result.getData().getFaceToken();
                mCount= 0;
                mSoundHead.start();
                mTextTip.setText("请抬头");
                mImageFace.setImageResource(R.mipmap.face_icon_certification_shut);
            }, (e, call) -> {
                if(isCount()){
                    mSoundEyeClose.start();
                    mTextTip.setText("请闭眼");
                    mImageFace.setImageResource(R.mipmap.face_icon_certification_blink);
                }
            });
            return;
        }
        if (mTokenHead == null) {
            mSoundFinish.start();
            mTextTip.setText("可正对屏幕");
            mImageFace.setImageResource(R.mipmap.face_icon_certification_shut);
            getTaskToken(data, (result, call) -> {
                mTokenHead = result.getData().getFaceToken();
                mCount= 0;
                mSoundMouthOpen.start();
                mTextTip.setText("请张嘴");
                mImageFace.setImageResource(R.mipmap.face_icon_certification_default);
            }, (e, call) -> {
                if(isCount()){
                    mSoundHead.start();
                    mTextTip.setText("请抬头");
                    mImageFace.setImageResource(R.mipmap.face_icon_certification_shut);
                }
            });
            return;
        }
        if (mTokenMouth == null) {
            mSoundMouthClose.start();
            mTextTip.setText("请闭嘴");
            mImageFace.setImageResource(R.mipmap.face_icon_certification_shut);
            getTaskToken(data, (result, call) -> {
                mTokenMouth = result.getData().getFaceToken();
                mCount= 0;
                mSoundLeft.start();
                mTextTip.setText("请向左转头");
                mImageFace.setImageResource(R.mipmap.face_icon_certification_left);
            }, (e, call) -> {
                if(isCount()){
                    mSoundMouthOpen.start();
                    mTextTip.setText("请张嘴");
                    mImageFace.setImageResource(R.mipmap.face_icon_certification_default);
                }
            });
            return;
        }
        if (mTokenLeft == null) {
            mSoundFinish.start();
            mTextTip.setText("可正对屏幕");
            mImageFace.setImageResource(R.mipmap.face_icon_certification_shut);
            getTaskToken(data, (result, call) -> {
                mTokenLeft = result.getData().getFaceToken();
                mCount= 0;
                mSoundRight.start();
                mTextTip.setText("请向右转头");
                mImageFace.setImageResource(R.mipmap.face_icon_certification_right);
            }, (e, call) -> {
                if(isCount()){
                    mSoundLeft.start();
                    mTextTip.setText("请向左转头");
                    mImageFace.setImageResource(R.mipmap.face_icon_certification_left);
                }
            });
            return;
        }
        // The last photo is the right turn; its success submits all six tokens instead of
        // prompting again, so mCount is not reset here.
        if (mTokenRight == null) {
            mSoundFinish.start();
            mTextTip.setText("可正对屏幕");
            mImageFace.setImageResource(R.mipmap.face_icon_certification_shut);
            getTaskToken(data, (result, call) -> {
                mTokenRight = result.getData().getFaceToken();
                onAuth();
            }, (e, call) -> {
                if(isCount()){
                    mSoundRight.start();
                    mTextTip.setText("请向右转头");
                    mImageFace.setImageResource(R.mipmap.face_icon_certification_right);
                }
            });
            return;
        }
    }
    /**
     * Pre-increments mCount and allows a retry while it stays under 4: failures one to three
     * replay the step's prompt, and the fourth shows a non-cancelable dialog whose only button
     * closes the activity.
     */
    private boolean isCount(){
        if(4>++mCount){
            return true;
        }
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setCancelable(false)
                .setMessage("认证失败，请稍后重试！")
                .setPositiveButton("确定", (dialog, which) -> finish())
                .create().show();
        return false;
    }
    /**
     * Sends the six tokens as one comma-joined string in capture order. Retrying from the failure
     * dialog calls this again with the same tokens, without taking new photos.
     */
    private void onAuth() {
        mSoundAuth.start();
        mTextTip.setText("正在认证，请稍后！");
        getNetApi()
                .addFace(mTokenStart + "," + mTokenEye + "," + mTokenHead + "," + mTokenMouth + "," + mTokenLeft + "," + mTokenRight)
                .onResponse((bean, call) -> {
                    Toast.makeText(FaceCheckActivity.this, "认证成功", Toast.LENGTH_SHORT).show();
                    getMyApplication().getUserInfo().setFaceLogin(true);
                    setResult(RESULT_OK);
                    finish();
                    // Still runs after finish() above, within the same callback. The local
                    // face-login flag is stored only when the signed-in user's phone matches the
                    // phone saved in user_info, and commit writes it synchronously.
                    if(getMyApplication().getUserInfo().getPhone()
                            .equals(mPreferences.getString("phone", null))){
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putBoolean("isFaceLogin",true);
                        editor.commit();
                    }
                })
                .onFailure((e, call) -> new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setCancelable(false)
                    .setMessage(e.getMessage())
                    .setNegativeButton("下次认证", (dialog, which) -> finish())
                    .setPositiveButton("重新认证", (dialog, which) -> onAuth())
                    .create().show())
                .enqueue(this);
    }
    /**
     * Login uses a single photo per attempt: its token is compared with the account in mLogin,
     * with the last known location attached when a location client exists and null coordinates
     * otherwise.
     */
    private void onLogin(byte[] data) {
        LocationClient locationClient = getMyApplication().getmLocationClient();
        BDLocation location = null;
        if (null != locationClient) {
            location = locationClient.getLastKnownLocation();
        }
        // Copied into a final local so the lambdas below can capture it.
        BDLocation finalLocation = location;
        OnProgressStrat();
        // Counted before the request, so OnLoaginFailure sees the number of attempts made,
        // including the one that just failed.
        mCount++;
        mSoundLogin.start();
        mTextTip.setText("正在登录，请稍后！");
        // A failure at upload, detection or comparison all lands in OnLoaginFailure.
        getTaskToken(data, (result, call) -> getNetApi()
                .compareFace(mLogin, result.getData().getFaceToken(),
                    finalLocation == null ? null : finalLocation.getLongitude(),
                    finalLocation == null ? null : finalLocation.getLatitude())
                .onResponse((resultResponse, loginCall) -> {
                    OnProgressEnd();
                    getMyApplication().setUserInfo(resultResponse.getData());
                    setResult(RESULT_OK);
                    finish();
                }).onFailure(this::OnLoaginFailure)
                .enqueue(), this::OnLoaginFailure);
    }
    private void OnLoaginFailure(NetException e, Call<ResponseBody> call) {
        OnProgressEnd();
        // Attempts one to three replay the start prompt, whose completion takes a new picture.
        // After the fourth failure a dialog closes the activity: its button cancels the dialog,
        // which fires the cancel listener, and cancelling it directly does the same.
        if(4>mCount){
            mSoundStart.start();
            mTextTip.setText("请正对屏幕");
            return;
        }
        new AlertDialog.Builder(FaceCheckActivity.this)
                .setTitle("提示")
                .setMessage("面部识别失败，请使用其它登陆方式！")
                .setOnCancelListener(dialog -> finish())
                .setPositiveButton("确定", (dialog, which) -> dialog.cancel())
                .create().show();
    }
    private void getTaskToken(byte[] data, NetCall.OnResponse<FaceTokenBean> onResponse, NetCall.OnFailure onFailure) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), data);
        getNetApi().uploadFile(requestBody)
                .onResponse((bean, call) -> getNetApi().faceDetect(bean.getData().getFileUrl())
                        .onResponse(onResponse)
                        .onFailure(onFailure)
                        .enqueue())
                .onFailure(onFailure)
                .enqueue();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each start reopens the camera and so replays the first prompt through onCameraOpened.
        mCamera.start();
    }
    @Override
    protected void onPause() {
        mCamera.stop();
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // mSoundStart exists in both modes; the branch mirrors the one in onCreate so only created
        // players are released.
        mSoundStart.release();
        if (Type.Login == mType) {
            mSoundLogin.release();
        } else {
            mSoundEyeClose.release();
            mSoundEyeOpen.release();
            mSoundHead.release();
            mSoundMouthOpen.release();
            mSoundMouthClose.release();
            mSoundLeft.release();
            mSoundRight.release();
            mSoundAuth.release();
            mSoundFinish.release();
        }
        super.onDestroy();
    }

    /**
     * Takes a View so it can serve as a click handler; it closes without setting a result.
     */
    public void onCancel(View view) {
        finish();
    }
    /**
     * Only Login is told apart; Auth and NewAuth both run the six-pose enrolment.
     */
    public enum Type{
        Login,Auth,NewAuth;
    }
}

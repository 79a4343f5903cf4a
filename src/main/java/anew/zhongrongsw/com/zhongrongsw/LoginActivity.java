/*
 * Signs a user in, either with a typed user name and password or with a QQ, WeChat or Sina account
 * fetched through UMShareAPI. It also opens the register, password reset, account binding and face
 * login screens. Every login path ends in login(), which adds the last known location when there
 * is one and sends the request. On success it stores the user in the application, saves name,
 * phone, avatar and face-login flag to the "user_info" preferences, and calls onLoginFinish.
 * RESULT_OK from any child screen counts as a finished login, and onCreate and onFaceLogin read
 * the saved preferences back.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.enums.EConst;
import anew.zhongrongsw.com.enums.EEvent;
import anew.zhongrongsw.com.event.MessageEvent;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.ViewUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录界面
 */
public class LoginActivity extends MyActivity implements UMAuthListener {

    private static final String TAG = "LoginActivity";

    /**
     * Request codes for startActivityForResult; onActivityResult handles all four the same way, so
     * the values only need to differ from each other.
     */
    private static final int REQUEST_RIGISTER         = 1;
    private static final int REQUEST_RESET_PASSWORD   = 2;
    private static final int REQUEST_RESET_FACE_LOGIN = 3;
    private static final int REQUEST_BIND_USER        = 4;

    public static AppIntent createIntent() {
        return new AppIntent(LoginActivity.class);
    }

    /** 用户名或手机号 */
    @ViewUtil.Bind(R.id.edit_user_name)
    private EditText         mEditUserName;
    /** 密码 */
    @ViewUtil.Bind(R.id.edit_pass)
    private EditText         mEditPass;
    /**
     * Opened in onCreate on the "user_info" file; login() writes it, and onCreate and onFaceLogin
     * read it.
     */
    private SharedPreferences mPreferences;
    private UMShareAPI        mShareAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);

        mPreferences = this.getSharedPreferences("user_info", MODE_PRIVATE);

        mShareAPI = UMShareAPI.get(this);

        // Falls back to an empty string when no login has been saved, so the field starts blank on
        // first run.
        String userName =  mPreferences.getString("userName", "");
        mEditUserName.setText(userName);
    }

    /**
     * 新用户注册
     *
     * @param v view
     */
    public void onRegister(View v) {
        this.startActivityForResult(LoginRegisterActivity.createIntent(), REQUEST_RIGISTER);
    }

    /**
     * 登陆
     *
     * @param v view
     */
    public void onLogin(View v) {
        // Both fields are trimmed before the empty check, so input of only spaces counts as empty;
        // a failed check focuses that field and sends nothing.
        String userName = mEditUserName.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "请输入用户名或手机", Toast.LENGTH_LONG).show();
            mEditUserName.requestFocus();
            return;
        }

        String pass = mEditPass.getText().toString().trim();
        if (TextUtils.isEmpty(pass)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
            mEditPass.requestFocus();
            return;
        }

        // A password login passes null for all three third-party ids, so a failure can never open
        // a bind screen.
        login(userName, pass, null, null, null);
    }

    /**
     * Each call identifies the user one way only: the name and password pair from onLogin, or one
     * of openId (WeChat), qqId (QQ) or sina from onComplete, with the rest null.
     */
    private void login(String userName, String pass, String openId, String qqId, String sina) {
        LocationClient client = getMyApplication().getmLocationClient();
        Double longitude = null;
        Double latitude  = null;
        // Location is optional: with no client or no fix yet, longitude and latitude stay null and
        // are sent as null.
        if (client != null) {
            BDLocation location = client.getLastKnownLocation();
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
        }

        getNetApi().login(null, userName, pass, openId, qqId, sina, longitude, latitude)
                   .onResponse((result, call) -> {
                       getMyApplication().setUserInfo(result.getData());

                       SharedPreferences.Editor editor = mPreferences.edit();
                       // For a third-party login userName is null here, so onFaceLogin's name
                       // check fails until a password login saves a name again.
                       editor.putString("userName", userName);
                       editor.putString("phone", result.getData().getPhone());
                       editor.putString("headIco", result.getData().getHeadImgUrl());
                       editor.putBoolean("isFaceLogin", result.getData().isFaceLogin());
                       editor.commit();

                       onLoginFinish();
                   })
                   .onFailure((e, call) -> {
                       // 1009 / 1008 / 1010：第三方账号尚未绑定，跳转绑定
                       if (qqId != null && EConst.SERVER_ERORR_NOT_BIND_QQ == e.getCode().intValue()) {
                           // Each branch needs both the matching id and the matching error code,
                           // so a bind screen opens only for the provider actually used; its
                           // RESULT_OK then arrives in onActivityResult like any other login.
                           this.startActivityForResult(LoginBindUserActivity.createIntent(LoginBindUserActivity.Type.QQ, qqId), REQUEST_BIND_USER);
                       } else if (openId != null && EConst.SERVER_ERORR_NOT_BIND_WECHAT == e.getCode().intValue()) {
                           this.startActivityForResult(LoginBindUserActivity.createIntent(LoginBindUserActivity.Type.WeChat, openId), REQUEST_BIND_USER);
                       } else if (sina != null && EConst.SERVER_ERORR_NOT_BIND_SINA == e.getCode().intValue()) {
                           this.startActivityForResult(LoginBindUserActivity.createIntent(LoginBindUserActivity.Type.Sina, sina), REQUEST_BIND_USER);
                       } else {
                           // Any other failure, including a wrong password, is only shown as a
                           // toast and the screen stays open.
                           Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                       }
                   })
                   .enqueue(this);
    }

    /**
     * 忘记密码
     *
     * @param v view
     */
    public void onGetPass(View v) {
        this.startActivityForResult(LoginPassActivity.createIntent(), REQUEST_RESET_PASSWORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen falls through and leaves this screen open.
        if (RESULT_OK == resultCode)
            switch (requestCode) {
                case REQUEST_RIGISTER: // 注册成功
                case REQUEST_RESET_PASSWORD: // 修改密码成功
                case REQUEST_RESET_FACE_LOGIN: // 刷脸登陆
                case REQUEST_BIND_USER: // 绑定第三方
                    this.onLoginFinish();
                    break;
                default:
                    break;
            }
    }

    /**
     * Posts a RefreshData event on the default EventBus, then returns RESULT_OK to whoever started
     * this screen and closes it.
     */
    private void onLoginFinish() {
        EventBus.getDefault().post(new MessageEvent(EEvent.RefreshData));
        this.setResult(RESULT_OK);
        this.finish();
    }

    /**
     * 微博登陆
     *
     * @param v view
     */
    public void onLoginByBlog(View v) {
        mShareAPI.getPlatformInfo(this,
                                  SHARE_MEDIA.SINA,
                                  this);
    }

    /**
     * 微信登陆
     *
     * @param v view
     */
    public void onLoginByWechat(View v) {
        mShareAPI.getPlatformInfo(this,
                                  SHARE_MEDIA.WEIXIN,
                                  this);
    }

    /**
     * QQ登陆
     *
     * @param v view
     */
    public void onLoginByQQ(View v) {
        mShareAPI.getPlatformInfo(this,
                                  SHARE_MEDIA.QQ,
                                  this);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        this.OnProgressStrat();
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
        this.OnProgressEnd();
        // WeChat and QQ both report their id under "openid" but fill different slots of login();
        // Sina's id comes from "uid".
        if (SHARE_MEDIA.WEIXIN == share_media)
            login(null, null, map.get("openid"), null, null);
        if (SHARE_MEDIA.QQ == share_media)
            login(null, null, null, map.get("openid"), null);
        if (SHARE_MEDIA.SINA == share_media)
            login(null, null, null, null, map.get("uid"));
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
        this.OnProgressEnd();
        // Errors are only logged, so the user sees the progress end with no message.
        Log.e(TAG, throwable.getMessage(), throwable);
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int action) {
        this.OnProgressEnd();
        Log.i(TAG, "" + share_media.getName());
    }

    /**
     * 刷脸登陆
     *
     * @param v view
     */
    public void onFaceLogin(View v) {
        // Face login needs the field to hold exactly the saved name, untrimmed, and a saved
        // face-login flag of true; otherwise a toast explains why and nothing starts.
        String name =  mPreferences.getString("userName", null);
        String user = mEditUserName.getText().toString();
        if (!user.equals(name)) {
            Toast.makeText(this, "新用户暂不能使用刷脸登陆", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isAuthentication = mPreferences.getBoolean("isFaceLogin", false);
        if (!isAuthentication) {
            Toast.makeText(this, "您尚未进行刷脸认证，请登录后在个人中心的刷脸认证菜单中认证后使用", Toast.LENGTH_SHORT).show();
            return;
        }

        this.startActivityForResult(FaceLoginActivity.createIntent(mPreferences.getString("phone", null),
                                                                   mPreferences.getString("headIco", null)),
                                    REQUEST_RESET_FACE_LOGIN);
    }

}

/*
 * Moves the signed-in user to a new phone number, which needs one SMS code for the current phone
 * and one for the new phone. Each number has its own button and Countdown. The old one is marked
 * valid from the start because its phone comes from the stored user, while the new one follows a
 * watcher on the new phone field. onRefreshData loads the current user into mUserInfo and shows
 * the bound phone, and both the old-code request and onSubmit read that phone from it. onSubmit
 * sends new phone, new code, old phone and old code to resetPhone, stores the returned user and
 * returns RESULT_OK.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.UserInfoBean;
import anew.zhongrongsw.com.enums.EVerifyCodeType;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.other.Countdown;
import anew.zhongrongsw.com.util.VerifyUtil;
import anew.zhongrongsw.com.util.ViewUtil;

/**
 * 更换手机号
 */
public class LoginPhoneActivity extends MyActivity {

    public static AppIntent createIntent() {
        return new AppIntent(LoginPhoneActivity.class);
    }

    /** 短信验证时间 */
    private static final int    SMS_VERIFY_TIME = 60;
    /** 旧手机号 */
    @ViewUtil.Bind(R.id.text_phone)
    private TextView            mTextPhone;
    /** 旧验证码按钮 */
    @ViewUtil.Bind(R.id.button_get_verify_code_old)
    private Button              mButtonGetVerifyCodeOld;
    /** 新验证码按钮 */
    @ViewUtil.Bind(R.id.button_get_verify_code_new)
    private Button              mButtonGetVerifyCodeNew;
    /** 新手机号 */
    @ViewUtil.Bind(R.id.edit_phone)
    private EditText            mEditPhone;
    /** 旧验证码 */
    @ViewUtil.Bind(R.id.edit_verify_code_old)
    private EditText            mEditVerifyCodeOld;
    /** 新验证码 */
    @ViewUtil.Bind(R.id.edit_verify_code_new)
    private EditText            mEditVerifyCodeNew;
    /** 旧获取验证码倒计时 */
    private Countdown           mCountdownOld;
    /** 新获取验证码倒计时 */
    private Countdown           mCountdownNew;
    /**
     * Filled only in onRefreshData; onGetVerifyCodeOld and onSubmit dereference it, so they depend
     * on that having run first.
     */
    private UserInfoBean        mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login_phone);

        mCountdownOld = new Countdown(mButtonGetVerifyCodeOld, getString(R.string.get_verify_code), "{times}秒后重发");
        mCountdownNew = new Countdown(mButtonGetVerifyCodeNew, getString(R.string.get_verify_code), "{times}秒后重发");

        // The old number comes from the user record, not from typing, so its countdown is told the
        // phone is valid here instead of through a watcher.
        mCountdownOld.setmIsVerifyPhone(true);

        mEditPhone.addTextChangedListener(mTextWatcherNew);

        isCheckLogin();
    }

    @Override
    protected void onRefreshData() {
        mUserInfo = getMyApplication().getUserInfo();
        // Shows the binding_phone label text followed by the stored phone.
        mTextPhone.setText(getResources().getText(R.string.binding_phone) + mUserInfo.getPhone());
    }

    /**
     * 获取旧验证码
     *
     * @param v view
     */
    public void onGetVerifyCodeOld(View v) {
        // Asks for a resetPhone2 code for the current number, while the new number asks for
        // resetPhone below.
        getNetApi().getValidateCode(mUserInfo.getPhone(),
                                    EVerifyCodeType.resetPhone2.toString())
                   .onResponse((result, call) -> {
                       // Each request sets only its own countdown: 60 on success, 0 on failure.
                       mCountdownOld.setmVerifyTime(SMS_VERIFY_TIME);
                   })
                   .onFailure((e, call) -> {
                       Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                       mCountdownOld.setmVerifyTime(0);
                   })
                   .enqueue(this);
    }

    /**
     * 获取新验证码
     *
     * @param v view
     */
    public void onGetVerifyCodeNew(View v) {
        getNetApi().getValidateCode(mEditPhone.getText().toString(),
                                    EVerifyCodeType.resetPhone.toString())
                   .onResponse((result, call) -> {
                       mCountdownNew.setmVerifyTime(SMS_VERIFY_TIME);
                   })
                   .onFailure((e, call) -> {
                       Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                       mCountdownNew.setmVerifyTime(0);
                   })
                   .enqueue(this);
    }

    /**
     * 提交
     *
     * @param v view
     */
    public void onSubmit(View v) {
        // Both codes are only checked for being non-empty, while the new phone must pass
        // VerifyUtil.isPhone; checks run old code, new phone, new code, and the first failure
        // focuses its field.
        String verifyCodeOld = mEditVerifyCodeOld.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCodeOld)) {
            Toast.makeText(this, "请输入原手机验证码", Toast.LENGTH_LONG).show();
            mEditVerifyCodeOld.requestFocus();
            return;
        }

        String phone = mEditPhone.getText().toString().trim();
        if (!VerifyUtil.isPhone(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
            mEditPhone.requestFocus();
            return;
        }

        String verifyCodeNew = mEditVerifyCodeNew.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCodeNew)) {
            Toast.makeText(this, "请输入新手机验证码", Toast.LENGTH_LONG).show();
            mEditVerifyCodeNew.requestFocus();
            return;
        }

        // The old phone comes from mUserInfo, not the screen text, so it is the number loaded at
        // the last refresh.
        getNetApi().resetPhone(phone, verifyCodeNew, mUserInfo.getPhone(), verifyCodeOld)
                   .onResponse((result, call) -> {
                       // The returned user replaces the one in the application before RESULT_OK is
                       // sent back.
                       getMyApplication().setUserInfo(result.getData());

                       this.setResult(RESULT_OK);
                       this.finish();
                   })
                   .onFailure((e, call) -> {
                       Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                   })
                   .enqueue(this);
    }

    private TextWatcher mTextWatcherNew = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the new phone field is watched; its validity is rechecked on every edit,
            // untrimmed.
            mCountdownNew.setmIsVerifyPhone(VerifyUtil.isPhone(s.toString()));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}

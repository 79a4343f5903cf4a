/*
 * Resets a forgotten password in two steps shown on one screen. Step one, onNext, checks the phone
 * and SMS code and keeps them in mPhone and mVerifyCode. It then swaps the first layout for the
 * second without calling the server. Step two, onSubmit, checks both password fields and sends
 * phone, new password and the kept code to resetPasswrod. Success stores the returned user and
 * returns RESULT_OK, and Back on step two returns to step one instead of leaving.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.enums.EVerifyCodeType;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.other.Countdown;
import anew.zhongrongsw.com.util.VerifyUtil;
import anew.zhongrongsw.com.util.ViewUtil;

/**
 * 忘记密码
 */
public class LoginPassActivity extends MyActivity {

    public static AppIntent createIntent() {
        return new AppIntent(LoginPassActivity.class);
    }

    /** 短信验证时间 */
    private static final int SMS_VERIFY_TIME = 60;

    /** 电话 */
    @ViewUtil.Bind(R.id.edit_phone)
    private EditText mEditPhone;
    /** 验证码 */
    @ViewUtil.Bind(R.id.edit_verify_code)
    private EditText mEditVerifyCode;
    /** 获取验证码按钮 */
    @ViewUtil.Bind(R.id.button_get_verify_code)
    private Button   mButtonGetVerifyCode;
    /** 第一步布局 */
    @ViewUtil.Bind(R.id.layout_old)
    private View     mLayoutOld;
    /** 密码 */
    @ViewUtil.Bind(R.id.edit_pass)
    private EditText mEditPass;
    /** 重复密码 */
    @ViewUtil.Bind(R.id.edit_pass1)
    private EditText mEditPass1;
    /** 第二步布局 */
    @ViewUtil.Bind(R.id.layout_affirm)
    private View     mLayoutAffirm;
    /** 获取验证码倒计时 */
    private Countdown mCountdown;

    /**
     * Set only by onNext; the code is first sent to the server together with the new password in
     * onSubmit.
     */
    private String mPhone;
    private String mVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login_pass);

        mCountdown = new Countdown(mButtonGetVerifyCode, getString(R.string.get_verify_code), "{times}秒后重发");

        mEditPhone.addTextChangedListener(mTextWatcher);
    }

    /**
     * 修改密码第一步
     *
     * @param v view
     */
    public void onNext(View v) {
        // Values are stored before validation, so a failed check still overwrites them; the layout
        // only switches when both pass.
        mPhone = mEditPhone.getText().toString().trim();
        if (!VerifyUtil.isPhone(mPhone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
            mEditPhone.requestFocus();
            return;
        }

        mVerifyCode = mEditVerifyCode.getText().toString().trim();
        if (!VerifyUtil.isVerifyCode(mVerifyCode)) {
            Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_LONG).show();
            mEditVerifyCode.requestFocus();
            return;
        }

        // Step two can be reached only from here, which is why mPhone and mVerifyCode are filled
        // whenever onSubmit runs.
        mLayoutOld.setVisibility(View.GONE);
        mLayoutAffirm.setVisibility(View.VISIBLE);
    }

    /**
     * 修改密码第二步
     *
     * @param v view
     */
    public void onSubmit(View v) {
        String pass = mEditPass.getText().toString().trim();
        // Each entry must pass VerifyUtil.isPass on its own before the two are compared, so the
        // mismatch message only appears for two valid passwords.
        if (!VerifyUtil.isPass(pass)) {
            Toast.makeText(this, "请输入5位以上数字加字母的密码", Toast.LENGTH_LONG).show();
            mEditPass.requestFocus();
            return;
        }

        String pass1 = mEditPass1.getText().toString().trim();
        if (!VerifyUtil.isPass(pass1)) {
            Toast.makeText(this, "请再次输入5位以上数字加字母的密码", Toast.LENGTH_LONG).show();
            mEditPass1.requestFocus();
            return;
        }

        if (!pass.equals(pass1)) {
            Toast.makeText(this, "两次输入的密码不同", Toast.LENGTH_LONG).show();
            mEditPass1.requestFocus();
            return;
        }

        // On failure the server's message is shown and the user stays on step two with the same
        // kept phone and code.
        getNetApi().resetPasswrod(mPhone, pass, mVerifyCode)
                   .onResponse((result, call) -> {
                       getMyApplication().setUserInfo(result.getData());

                       this.setResult(RESULT_OK);
                       this.finish();
                   })
                   .onFailure((e, call) -> {
                       Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                   })
                   .enqueue(this);
    }

    @Override
    public void onBackPressed() {
        // The first layout's visibility serves as the step marker: GONE means step two is showing.
        if (View.GONE == mLayoutOld.getVisibility()) {
            mLayoutOld.setVisibility(View.VISIBLE);
            mLayoutAffirm.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 获取验证码
     *
     * @param v view
     */
    public void onGetVerifyCode(View v) {
        // The phone is sent untrimmed and unchecked; this screen asks for a pwd-type code, the
        // bind screen for login and the phone-change screen for resetPhone types.
        getNetApi().getValidateCode(mEditPhone.getText().toString(),
                                    EVerifyCodeType.pwd.toString())
                   .onResponse((result, call) -> {
                       // The countdown gets 60 only after success and 0 after failure.
                       mCountdown.setmVerifyTime(SMS_VERIFY_TIME);
                   })
                   .onFailure((e, call) -> {
                       Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                       mCountdown.setmVerifyTime(0);
                   })
                   .enqueue(this);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit rechecks the raw text so the countdown knows whether a valid phone is
            // present.
            mCountdown.setmIsVerifyPhone(VerifyUtil.isPhone(s.toString()));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}

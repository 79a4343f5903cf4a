/*
 * Registers a new user. Each edit to the phone field tells the countdown whether the number is
 * valid. Requesting a verification code starts the countdown on success or clears it on failure.
 * Submit checks the fields in order before sending the registration. On success the returned user
 * info is stored on the application and the screen finishes with RESULT_OK; any request failure is
 * shown as a toast.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.enums.EVerifyCodeType;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.other.Countdown;
import anew.zhongrongsw.com.util.VerifyUtil;
import anew.zhongrongsw.com.util.ViewUtil;

public class LoginRegisterActivity extends MyActivity {

    /**
     * Count handed to Countdown after a code is sent; the button template below counts it in
     * seconds.
     */
    private static final int SMS_VERIFY_TIME = 60;

    public static AppIntent createIntent() {
        return new AppIntent(LoginRegisterActivity.class);
    }

    @ViewUtil.Bind(R.id.edit_phone)
    private EditText mEditPhone;

    @ViewUtil.Bind(R.id.edit_verify_code)
    private EditText mEditVerifyCode;

    @ViewUtil.Bind(R.id.edit_pass)
    private EditText mEditPass;

    @ViewUtil.Bind(R.id.check_portocol)
    private CheckBox mCheckPortocol;

    @ViewUtil.Bind(R.id.edit_user_name)
    private EditText mEditUserName;

    @ViewUtil.Bind(R.id.button_get_verify_code)
    private Button mButtonGetVerifyCode;

    @ViewUtil.Bind(R.id.edit_invited_code)
    private EditText mEditInvitedCode;

    /**
     * Runs on every edit of the phone field and passes the whole current text, so the flag
     * reflects the number as it now stands, not just the changed part.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mCountdown.setmIsVerifyPhone(VerifyUtil.isPhone(s.toString()));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private Countdown mCountdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);

        // Countdown receives the verify-code button, its idle label, and a template with a {times}
        // placeholder for the remaining count.
        mCountdown = new Countdown(mButtonGetVerifyCode, getString(R.string.get_verify_code), "{times}秒后重发");

        mEditPhone.addTextChangedListener(mTextWatcher);
    }

    /**
     * Checks user name, phone, code, password and agreement in that order. The first failure shows
     * a toast, focuses the field where there is one, and stops, so nothing is sent until all
     * checks pass.
     */
    public void onSubmit(View view) {
        //验证用户名
        String userName = mEditUserName.getText().toString().trim();
        if (!VerifyUtil.isUserName(userName)) {
            Toast.makeText(this, "请填写用户名", Toast.LENGTH_LONG).show();
            mEditUserName.requestFocus();
            return;
        }
        //验证手机号
        String phone = mEditPhone.getText().toString().trim();
        if (!VerifyUtil.isPhone(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
            mEditPhone.requestFocus();
            return;
        }
        //验证手机验证码
        String verifyCode = mEditVerifyCode.getText().toString().trim();
        if (!VerifyUtil.isVerifyCode(verifyCode)) {
            Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_LONG).show();
            mEditVerifyCode.requestFocus();
            return;
        }
        //验证密码
        String pass = mEditPass.getText().toString().trim();
        if (!VerifyUtil.isPass(pass)) {
            Toast.makeText(this, "请输入5位以上数字加字母的密码", Toast.LENGTH_LONG).show();
            mEditPass.requestFocus();
            return;
        }
        //同意用户协议
        if (!mCheckPortocol.isChecked()) {
            Toast.makeText(this, "注册新用户需要同意用户协议", Toast.LENGTH_LONG).show();
            return;
        }
        //邀请码
        String invitedCode = mEditInvitedCode.getText().toString();

        //注册
        getNetApi().register(userName, phone, pass, verifyCode, null, invitedCode)
                .onResponse((data, call) -> {
                    getMyApplication().setUserInfo(data.getData());
                    // The result code tells the calling screen that registration succeeded before
                    // this one closes.
                    setResult(RESULT_OK);

                    finish();
                })
                .onFailure((e, call) -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show())
                .enqueue(this);
    }

    public void onUserPortocol(View view) {
        startActivity(LoginPortocolActivity.createIntent());
    }

    public void onGetVerifyCode(View view) {
        // Sends the raw phone text, untrimmed and unchecked here, with the register code type.
        // Success starts the 60 count; failure shows a toast and sets the count to 0.
        getNetApi().getValidateCode(mEditPhone.getText().toString(), EVerifyCodeType.register.toString())
                .onResponse((data, call) -> {
                    mCountdown.setmVerifyTime(SMS_VERIFY_TIME);
                })
                .onFailure((e, call) -> {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    mCountdown.setmVerifyTime(0);
                })
                .enqueue(this);
    }

    public void onLayoutPass(View view) {
        mEditPass.requestFocus();
    }

    /**
     * Closes this screen without setting a result code.
     */
    public void onLogin(View view) {
        finish();
    }
}

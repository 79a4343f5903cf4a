/*
 * Links a QQ, WeChat or Sina account, identified by an id passed in the intent, to a
 * phone-registered user after SMS verification. createIntent stores the type name and the id as
 * extras. onCreate turns the type back into an enum and puts the id into the matching one of mQQ,
 * mOpenId or mBlogId, leaving the other two null; it closes at once if either extra is absent.
 * onGetVerifyCode asks for a login code for the typed phone, and onBind sends phone, code and the
 * three id fields to bindingThird. On success it stores the user and returns RESULT_OK.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.enums.EConst;
import anew.zhongrongsw.com.enums.EVerifyCodeType;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.other.Countdown;
import anew.zhongrongsw.com.util.VerifyUtil;
import anew.zhongrongsw.com.util.ViewUtil;

/**
 * 绑定账户
 */
public class LoginBindUserActivity extends MyActivity {

    /**
     * Both arguments are required, since onCreate finishes immediately when either extra is
     * missing.
     */
    public static AppIntent createIntent(@NonNull Type type, @NonNull String openId) {
        AppIntent result = new AppIntent(LoginBindUserActivity.class);
        result.putExtra(BIND_TYPE, type.name());
        result.putExtra(OPEN_ID, openId);
        return result;
    }

    /**
     * Constant names travel as strings and are read back with Type.valueOf, so renaming one
     * changes what onCreate accepts.
     */
    public enum Type {
        QQ,
        WeChat,
        Sina
    }

    private static final String BIND_TYPE = "bind_type";
    private static final String OPEN_ID = "open_id";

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
    private Button mButtonGetVerifyCode;
    /** 获取验证码倒计时 */
    private Countdown mCountdown;

    private String mOpenId;
    private String mQQ;
    private String mBlogId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login_bind_user);

        // Type.valueOf throws for any string that is not a constant name, so the extra must come
        // from createIntent.
        if (getIntent().hasExtra(BIND_TYPE) && getIntent().hasExtra(OPEN_ID)) {
            Type type = Type.valueOf(getIntent().getStringExtra(BIND_TYPE));
            switch (type) {
                case QQ:
                    mQQ = getIntent().getStringExtra(OPEN_ID);
                    break;
                case WeChat:
                    mOpenId = getIntent().getStringExtra(OPEN_ID);
                    break;
                case Sina:
                    mBlogId = getIntent().getStringExtra(OPEN_ID);
                    break;
            }
        } else {
            this.finish();
            return;
        }

        // Created here because the watcher and both request callbacks use it; it must exist before
        // the phone field is first edited.
        mCountdown = new Countdown(mButtonGetVerifyCode, getString(R.string.get_verify_code), "{times}秒后重发");

        mEditPhone.addTextChangedListener(mTextWatcher);
    }

    /**
     * 获取验证码
     *
     * @param v view
     */
    public void onGetVerifyCode(View v) {
        getNetApi().getValidateCode(mEditPhone.getText().toString(),
                                    EVerifyCodeType.login.toString())
                   .onResponse((result, call) -> {
                       // The countdown gets 60 only after the request succeeds, and 0 after any
                       // failure below.
                       mCountdown.setmVerifyTime(SMS_VERIFY_TIME);
                   })
                   .onFailure((e, call) -> {
                       // 1003：手机号未注册
                       if (EConst.SERVER_ERORR_NOT_USER == e.getCode().intValue()) {
                           // An unregistered phone cannot be bound, so the user is offered
                           // registration instead of a plain toast.
                           this.showNotUserDialog();
                       } else {
                           Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                       }
                       mCountdown.setmVerifyTime(0);
                   })
                   .enqueue(this);
    }

    private void showNotUserDialog() {
        new AlertDialog.Builder(this)
                       .setTitle("提示")
                       .setMessage("您要绑定的手机号还未注册，请先注册后再绑定第三方登录，谢谢！")
                       .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                       .setPositiveButton("立即注册", (dialog, which) -> {
                           // Registration starts without a result and this screen finishes with no
                           // RESULT_OK, so the login screen stays open.
                           this.startActivity(LoginRegisterActivity.createIntent());
                           this.finish();
                       })
                       .create().show();
    }

    /**
     * 绑定账户
     *
     * @param v view
     */
    public void onBind(View v) {
        String phone = mEditPhone.getText().toString().trim();
        // Both checks go through VerifyUtil; a failure focuses its field and sends nothing.
        if (!VerifyUtil.isPhone(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
            mEditPhone.requestFocus();
            return;
        }

        String verifyCode = mEditVerifyCode.getText().toString().trim();
        if (!VerifyUtil.isVerifyCode(verifyCode)) {
            Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_LONG).show();
            mEditVerifyCode.requestFocus();
            return;
        }

        // Only the id field set in onCreate is non-null; the other two are sent as null.
        getNetApi().bindingThird(phone, verifyCode, null, mOpenId, mQQ, mBlogId)
                   .onResponse((result, call) -> {
                       getMyApplication().setUserInfo(result.getData());

                       // RESULT_OK makes the login screen treat the binding as a finished login.
                       this.setResult(RESULT_OK);
                       this.finish();
                   })
                   .onFailure((e, call) -> {
                       Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                   })
                   .enqueue(this);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Checked on every change using the untrimmed text, while onBind trims first.
            mCountdown.setmIsVerifyPhone(VerifyUtil.isPhone(s.toString()));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}

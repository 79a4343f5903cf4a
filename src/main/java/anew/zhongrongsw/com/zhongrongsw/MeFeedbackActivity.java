/*
 * Collects free-text feedback, shows a live character count, and sends the text on submit, closing
 * the screen once the server accepts it.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.VerifyUtil;
import anew.zhongrongsw.com.util.ViewUtil;

public class MeFeedbackActivity extends MyActivity {

    public static AppIntent createIntent() {
        return new AppIntent(MeFeedbackActivity.class);
    }

    @ViewUtil.Bind(R.id.edit_feedback)
    private EditText mFeedBack;

    @ViewUtil.Bind(R.id.text_count)
    private TextView mTextCount;

    /**
     * After each edit the counter shows the current length against 200; typing 12 characters shows
     * 12/200. Here the 200 appears only in the label.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mTextCount.setText(s.length() + "/200");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_feedback);
        mFeedBack.addTextChangedListener(mTextWatcher);
    }

    public void onSubmit(View view) {
        // The text is not trimmed before the check or before sending, so surrounding spaces are
        // kept.
        String feedback = mFeedBack.getText().toString();
        if (!VerifyUtil.isFeedback(feedback)) {
            Toast.makeText(this, "请输入反馈意见", Toast.LENGTH_SHORT).show();
            mFeedBack.requestFocus();
            return;
        }

        getNetApi().feedBack(feedback)
                .onResponse((data, call) -> {
                    Toast.makeText(this, R.string.submit_succeed, Toast.LENGTH_LONG).show();
                    finish();
                })
                .onFailure((e, call) -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show())
                .enqueue(this);
    }
}

/*
 * Bottom-sheet dialog that shares a link card to four platforms through the Umeng ShareAction.
 * Each platform button builds a fresh UMWeb from the current title, content, URL and thumbnail,
 * then shares it on the one ShareAction created in the constructor. The share callback is attached
 * in onCreate. Setters ignore empty input, so the defaults remain until real values arrive. The
 * content setter strips tags and truncates long text, and the callback shows a toast for each
 * outcome, closing the dialog after success or error.
 */
package anew.zhongrongsw.com.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareDialog extends Dialog {
    private static final String TAG = ShareDialog.class.getSimpleName();

    private MyActivity mActivity;
    /**
     * One ShareAction is reused by all buttons; each tap sets the platform and media again before
     * share().
     */
    private ShareAction mShareAction = null;

    private String shareTitle = "示例科技App";
    private String shareContent = "示例科技";
    /**
     * Default link, used until setShareUrl supplies a non-empty value.
     */
    private String shareUrl = "http://";

    /**
     * Thumbnail for every card; it defaults to the ic_share mipmap and can be replaced with
     * setImage.
     */
    private UMImage mImage;


    public ShareDialog(@NonNull MyActivity mActivity) {
        super(mActivity, R.style.BottomDialog);
        this.mActivity = mActivity;
        // The ShareAction is bound to the activity, which it needs to hand off to the target app.
        mShareAction = new ShareAction(this.mActivity);
        mImage = new UMImage(this.mActivity, R.mipmap.ic_share);
    }

    public ShareDialog(@NonNull MyActivity mActivity, int themeResId) {
        super(mActivity, themeResId);
        this.mActivity = mActivity;
        mShareAction = new ShareAction(this.mActivity);
        mImage = new UMImage(this.mActivity, R.mipmap.ic_share);
    }

    public ShareDialog(@NonNull MyActivity mActivity, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(mActivity, cancelable, cancelListener);
        this.mActivity = mActivity;
        mShareAction = new ShareAction(this.mActivity);
        mImage = new UMImage(this.mActivity, R.mipmap.ic_share);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        findViewById(R.id.button_go_back).setOnClickListener(view -> cancel());
        findViewById(R.id.button_wechat).setOnClickListener(view -> onShareWechat());
        findViewById(R.id.button_qq).setOnClickListener(view -> onShareQQ());
        findViewById(R.id.button_friends).setOnClickListener(view -> onShareFriends());
        findViewById(R.id.button_blog).setOnClickListener(view -> onShareBlog());

        // The callback is set here rather than in a constructor, so a share started through
        // getShareAction before the dialog is first shown reports to no callback.
        mShareAction.setCallback(mShareListener);
    }

    private void onShareBlog() {
        UMWeb web = new UMWeb(shareUrl);
        web.setThumb(mImage);  //缩略图
        web.setTitle(shareTitle);//标题
        // Only the SINA card prefixes the title, e.g. title "App" with content "Hi" gives
        // "App:Hi"; the other platforms use the content alone.
        web.setDescription(shareTitle + ":" + shareContent);//描述

        mShareAction.setPlatform(SHARE_MEDIA.SINA).withMedia(web).share();
    }


    private void onShareFriends() {
        UMWeb web = new UMWeb(shareUrl);
        web.setThumb(mImage);
        web.setTitle(shareTitle);
        web.setDescription(shareContent);

        // WEIXIN_CIRCLE targets WeChat Moments, while onShareWechat uses WEIXIN for a chat.
        mShareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).share();
    }

    private void onShareQQ() {
        UMWeb web = new UMWeb(shareUrl);
        web.setThumb(mImage);
        web.setTitle(shareTitle);
        web.setDescription(shareContent);

        mShareAction.setPlatform(SHARE_MEDIA.QQ).withMedia(web).share();
    }

    private void onShareWechat() {
        UMWeb web = new UMWeb(shareUrl);
        web.setThumb(mImage);
        web.setTitle(shareTitle);
        web.setDescription(shareContent);

        mShareAction.setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).share();
    }

    /**
     * Callers may configure the action further, but the next button tap overwrites its platform
     * and media.
     */
    public ShareAction getShareAction() {
        return mShareAction;
    }

    public void setShareTitle(String title) {
        // A null or empty title is ignored, and the current title is kept.
        if (!TextUtils.isEmpty(title))
            shareTitle = title;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareContent(String shareContent) {
        if (!TextUtils.isEmpty(shareContent)) {
            // The non-greedy pattern removes each tag separately: "<p>Hi <b>you</b></p>" becomes
            // "Hi you". Because '.' does not match a newline, a tag that spans lines is left in
            // place.
            this.shareContent = shareContent.replaceAll("<.*?>", "");
            // Truncation runs after stripping, so a 150-character plain text becomes its first 100
            // characters plus "...", 103 in all; exactly 100 characters stays unchanged.
            if (100 < this.shareContent.length())
                this.shareContent = this.shareContent.substring(0, 100) + "...";
        }
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareUrl(String shareUrl) {
        if (!TextUtils.isEmpty(shareUrl))
            this.shareUrl = shareUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }


    /**
     * Field initialiser, so the listener exists before onCreate attaches it.
     */
    UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();
            // On success the dialog closes.
            dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mActivity, "分享出错", Toast.LENGTH_LONG).show();
            // Logs the full stack trace along with the message.
            Log.e(TAG, t.getMessage(), t);
            dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // On cancel the dialog stays open so the user can try another platform.
            Toast.makeText(mActivity, "分享被取消", Toast.LENGTH_LONG).show();
        }
    };

    public UMImage getImage() {
        return mImage;
    }

    public void setImage(UMImage mImage) {
        // Null is ignored, and the current thumbnail is kept.
        if (mImage != null)
            this.mImage = mImage;
    }
}

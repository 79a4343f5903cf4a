package anew.zhongrongsw.com.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.app.MyApplication;
import anew.zhongrongsw.com.app.MyFragment;
import anew.zhongrongsw.com.bean.UserInfoBean;
import anew.zhongrongsw.com.dialog.ShareDialog;
import anew.zhongrongsw.com.enums.EConst;
import anew.zhongrongsw.com.enums.EEvent;
import anew.zhongrongsw.com.event.ReadersEvent;
import anew.zhongrongsw.com.util.ImageUtil;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.zhongrongsw.FaceAuthActivity;
import anew.zhongrongsw.com.zhongrongsw.LoginPhoneActivity;
import anew.zhongrongsw.com.zhongrongsw.MeEnterpriseActivity;
import anew.zhongrongsw.com.zhongrongsw.MeIdentityActivity;
import anew.zhongrongsw.com.zhongrongsw.MeInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.MeOrederActivity;
import anew.zhongrongsw.com.zhongrongsw.MeRefundRemindActivity;
import anew.zhongrongsw.com.zhongrongsw.MeSettingActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Profile tab. It shows the cached user info, opens the account screens, and keeps the
 * unread-message badge in mTextCount up to date.
 */
public class MeFragment extends MyFragment {

    //    微信分享
    private static final String SHARE_URL = "${server_url}/wechat/share/personal?invitedCode=${invitedCode}&memId=${memId}";

    public static MeFragment newInstance() {
        Bundle args = new Bundle();
        MeFragment fragment = new MeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private MyActivity mActivity;

    //    头像
    @ViewUtil.Bind(R.id.image_head)
    private ImageView mHeadIco;
    //    姓名
    @ViewUtil.Bind(R.id.text_name)
    private TextView mTextName;
    //    经纪人编号
    @ViewUtil.Bind(R.id.text_broker_number)
    private TextView mTextBrokerNumber;

    @ViewUtil.Bind(R.id.button_setting)
    private ImageButton mButtonSetting;
    @ViewUtil.Bind(R.id.layout_user_info)
    private View mLayoutUserInfo;
    @ViewUtil.Bind(R.id.layout_refund_remind)
    private View mLayoutRefundRemind;
    @ViewUtil.Bind(R.id.text_edit_phone)
    private TextView mTextEditPhone;
    @ViewUtil.Bind(R.id.text_face_auth)
    private TextView mTextFaceAuth;

    @ViewUtil.Bind(R.id.text_identity)
    private TextView mTextIdentity;
    @ViewUtil.Bind(R.id.text_enterprise)
    private TextView mTextEnterprise;
    @ViewUtil.Bind(R.id.text_order)
    private TextView mTextOrder;
    @ViewUtil.Bind(R.id.text_count)
    private TextView mTextCount;
    //    分享
    @ViewUtil.Bind(R.id.text_share)
    private View mTextShare;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_me, container, false);
        ViewUtil.initBindView(this, view);

        // The host activity must be a MyActivity, or this cast throws. mActivity stays null until
        // this runs, which is why onRefreshData checks it.
        mActivity = (MyActivity) getActivity();

        mLayoutUserInfo.setOnClickListener(v -> startActivity(MeInfoActivity.createIntent()));
        mButtonSetting.setOnClickListener(v -> startActivity(MeSettingActivity.createIntent()));
        mTextOrder.setOnClickListener(v -> startActivity(MeOrederActivity.createIntent()));
        mLayoutRefundRemind.setOnClickListener(v -> startActivity(MeRefundRemindActivity.createIntent()));
        mTextIdentity.setOnClickListener(this::onIdentity);
        mTextEnterprise.setOnClickListener(this::onEnterprise);
        mTextEditPhone.setOnClickListener(v -> startActivity(LoginPhoneActivity.createIntent()));
        mTextFaceAuth.setOnClickListener(v -> startActivity(FaceAuthActivity.createIntent()));
        mTextShare.setOnClickListener(v -> onTextShare());

        mActivity.isCheckLogin();//检查登录

        return view;
    }

    private void onTextShare() {
        MyApplication myApplication = mActivity.getMyApplication();
        ShareDialog shareDialog = new ShareDialog(mActivity);
        shareDialog.setShareContent("为贷款销售员提供量身定制的贷款业务平台");
        // A null value becomes an empty string, so no raw placeholder stays in the link. For
        // example, a null id ends the URL with "&memId=".
        String shareUrl = SHARE_URL.replace("${server_url}", myApplication.getmServerUrl() == null ? "" : myApplication.getmServerUrl())
                .replace("${invitedCode}", myApplication.getUserInfo().getMyInvitationCode() == null ? "" : myApplication.getUserInfo().getMyInvitationCode())
                .replace("${memId}", myApplication.getUserInfo().getId() == null ? "" : myApplication.getUserInfo().getId());
        shareDialog.setShareUrl(shareUrl);
        shareDialog.show();
    }

    /**
     * 个人身份
     */
    public void onIdentity(View view) {
        MyApplication myApplication = mActivity.getMyApplication();
        // Status 0 and status 1 each show their own toast and stop here. Only other values open
        // the identity screen.
        int authName = myApplication.getUserInfo().getAuthName();
        if (authName == EConst.AUTH_STATUS_AUDIT) {
            Toast.makeText(mActivity, R.string.not_auth_for, Toast.LENGTH_SHORT).show();
            return;
        } else if (EConst.AUTH_STATUS_PASS == authName) {
            Toast.makeText(mActivity, R.string.not_auth_pass, Toast.LENGTH_SHORT).show();
            return;
        }

        startActivity(MeIdentityActivity.createIntent());
    }

    /**
     * 企业身份
     */
    public void onEnterprise(View view) {
        MyApplication myApplication = mActivity.getMyApplication();
        // Same gate as onIdentity, but it reads the company status. Any value except 0 or 1 opens
        // the enterprise screen.
        int authCompany = myApplication.getUserInfo().getAuthCompany();
        if (authCompany == EConst.AUTH_STATUS_AUDIT) {
            Toast.makeText(mActivity, R.string.not_auth_for, Toast.LENGTH_SHORT).show();
            return;
        } else if (EConst.AUTH_STATUS_PASS == authCompany) {
            Toast.makeText(mActivity, R.string.not_auth_pass, Toast.LENGTH_SHORT).show();
            return;
        }

        startActivity(MeEnterpriseActivity.createIntent());
    }


    /**
     * The count is not written straight to the view. It is posted as a Message ReadersEvent, so
     * onReadersEvent and any other subscriber get the same number. A failed request only hides the
     * badge.
     */
    protected void getMessageCount() {
        mActivity.getNetApi()
                .msgCount(EConst.MSG_STATUS_UNREAD)
                .onResponse((response, call) -> EventBus.getDefault().post(new ReadersEvent(
                        ReadersEvent.Type.Message, null, response.getData().getMsg_count())
                ))
                .onFailure((exception, call) -> mTextCount.setVisibility(View.GONE))
                .enqueue();
    }

    /**
     * Delivered on the main thread, so it may change views. A count of 0 or less hides the badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadersEvent(ReadersEvent event) {
        if (ReadersEvent.Type.Message == event.getType()) {
            mTextCount.setText(String.valueOf(event.getReaders()));
            mTextCount.setVisibility(event.getReaders() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRefreshData() {
        // Returns before onCreateView has set mActivity, and when no user is cached.
        if (null == mActivity) return;

        MyApplication myApplication = mActivity.getMyApplication();
        UserInfoBean userInfo = myApplication.getUserInfo();
        if (null == userInfo) return;

        // Cached data shows at once. The server copy below then replaces it.
        showUserInfo(userInfo);
        getMessageCount();

        // The fresh copy is saved to the application before it is shown, so later reads get it.
        // There is no failure handler, so the cached info stays on screen if the request fails.
        mActivity.getNetApi().userInfo(userInfo.getId()).onResponse((response, call) -> {
            myApplication.setUserInfo(response.getData());
            showUserInfo(response.getData());
        }).enqueue();
    }

    /**
     * 界面显示用户信息
     */
    private void showUserInfo(UserInfoBean userInfo) {
        Glide.with(mActivity)
                .load(userInfo.getHeadImgUrl())
                .apply(ImageUtil.headIcoCrop())
                .into(mHeadIco);

        mTextName.setText(userInfo.getNickName());
        // The explicit empty string stops string concatenation from showing the literal "null".
        mTextBrokerNumber.setText(getString(R.string.brokers) + (userInfo.getMyId() == null ? "" : userInfo.getMyId()));
    }

    /**
     * A user-info refresh also reloads the message count. UpdateMsgCount reloads only the count.
     */
    @Override
    public void onMessageEvent(EEvent event) {
        if (EEvent.RefreshUserBaseInfo == event) {
            onRefreshData();
        } else if (EEvent.UpdateMsgCount == event) {
            getMessageCount();
        }
    }

    @Override
    public void onDestroy() {
        // Unregister before the fragment is torn down, so the bus stops calling into dead views.
        EventBus.getDefault().unregister(this);//需要解除注册
        super.onDestroy();
    }

}

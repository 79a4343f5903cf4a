/*
 * Collects an applicant's details and at least one image for each loan condition. It uploads the
 * images not yet uploaded, then creates the loan order and returns RESULT_OK. The product bean
 * comes in through the Intent, and its conditions fill LoanConditionAdapter. Text watchers, the
 * sex group and each newly shown image call checkButtonLoan, which keeps the submit button enabled
 * only while every required field is filled. onSubmit checks the fields, counts the images in an
 * AtomicInteger and starts one upload per image not yet marked uploaded. Each successful upload,
 * and the end of onSubmit, calls updateOrder, which sends the order only when that count is zero.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import anew.zhongrongsw.com.adapter.list.LoanConditionAdapter;
import anew.zhongrongsw.com.adapter.list.UpdateImageAdapter;
import anew.zhongrongsw.com.adapter.page.MediaViewAdapter;
import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.LoanTypeInfoBean;
import anew.zhongrongsw.com.dialog.MediaViewDialog;
import anew.zhongrongsw.com.dialog.SelectPictureDialog;
import anew.zhongrongsw.com.enums.ESex;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.ImageUtil;
import anew.zhongrongsw.com.util.VerifyUtil;
import anew.zhongrongsw.com.util.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 功能：贷款申请
 */
public class LoansAuditActivity extends MyActivity {
    private static final String TAG = LoansAuditActivity.class.getSimpleName();

    /**
     * Request codes passed to SelectPictureDialog and matched in onActivityResult: 1 for an album
     * pick, 2 for a camera photo.
     */
    private static final int REQUEST_CODE_SELECT_PICTRUE  = 1;
    private static final int REQUEST_CODE_POHTO_VIDEO     = 2;

    @ViewUtil.Bind(R.id.edit_name)
    private EditText mEditName;
    @ViewUtil.Bind(R.id.group_sex)
    private RadioGroup mGroupSex;
    @ViewUtil.Bind(R.id.radio_man)
    private RadioButton mRadioMan;
    @ViewUtil.Bind(R.id.radion_woman)
    private RadioButton mRadioWoMan;
    @ViewUtil.Bind(R.id.edit_address)
    private EditText mEditAddress;
    @ViewUtil.Bind(R.id.edit_phone)
    private EditText mEditPhone;
    @ViewUtil.Bind(R.id.edit_money)
    private EditText mEditMoney;
    @ViewUtil.Bind(R.id.edit_remark)
    private EditText mEditRemark;
    @ViewUtil.Bind(R.id.recvcler_condition)
    private RecyclerView mRecvclerCondition;
    @ViewUtil.Bind(R.id.button_loan)
    private Button mButtonLoan;

    /**
     * Key shared by createIntent and onCreate for the serialized product bean.
     */
    private static final String EXTRA_LOAN_PRODUCT = "extra_loan_product";

    private LoanConditionAdapter mConditionAdapter;
    private LoanTypeInfoBean mLoanTypeInfo;

    public static AppIntent createIntent(@NonNull LoanTypeInfoBean loanTypeInfo) {
        AppIntent appIntent = new AppIntent(LoansAuditActivity.class);
        appIntent.putExtra(EXTRA_LOAN_PRODUCT, loanTypeInfo);
        return appIntent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loans_audit);
        mLoanTypeInfo = (LoanTypeInfoBean) getIntent().getSerializableExtra(EXTRA_LOAN_PRODUCT);

        mRecvclerCondition.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        mRecvclerCondition.setNestedScrollingEnabled(false);
        mRecvclerCondition.getLayoutManager().setAutoMeasureEnabled(true);
        mRecvclerCondition.setAdapter(mConditionAdapter = new LoanConditionAdapter(this));
        // Each condition item's click reaches AdapterItemClick with the Images of that item, which
        // the preview then shows.
        mConditionAdapter.setmOnUpdateCLickListener(this::AdapterItemClick);
        mConditionAdapter.setList(mLoanTypeInfo.getLoanCondition());

        mGroupSex.setOnCheckedChangeListener((group, checkedId) -> checkButtonLoan());
        mEditName.addTextChangedListener(mTextWatcher);
        mEditPhone.addTextChangedListener(mTextWatcher);
        mEditAddress.addTextChangedListener(mTextWatcher);
        mEditMoney.addTextChangedListener(mTextWatcher);

        // The result is not used here; the form is set up whether or not the check passes.
        isCheckLogin();
    }

    /**
     * Offers album or camera through the two request codes; the chosen image comes back through
     * onActivityResult, not this method.
     */
    private void AdapterItemClick(UpdateImageAdapter.Images images) {
        SelectPictureDialog dialog = new SelectPictureDialog(this);
        dialog.setmRequestCodePictrue(REQUEST_CODE_SELECT_PICTRUE);
        dialog.setmRequestCodePohtoVideo(REQUEST_CODE_POHTO_VIDEO);
        dialog.setmOnPreviewClickListener(v -> onPreviewClick(images));
        dialog.show();
    }

    private void onPreviewClick(UpdateImageAdapter.Images images) {
        MediaViewDialog dialog = new MediaViewDialog(this);
        // With null images the viewer opens with no media set.
        if(images != null){
            dialog.setmDrawables(new MediaViewAdapter.BitmapMedia(images.getmBitmap()));
        }
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or photo is ignored, so no image is added and the button state stays as
        // it was.
        if(RESULT_OK != resultCode) return;

        switch (requestCode){
            case REQUEST_CODE_SELECT_PICTRUE://相册
                showImage(data.getData());
                break;
            case REQUEST_CODE_POHTO_VIDEO://相机
                // The camera result carries no URI, so a fixed file under the external cache dir
                // is read; a new photo only appears if the capture wrote to this same path.
                showImage(Uri.fromFile(new File(getExternalCacheDir() +"/"+ "Photo_Image.jpg")));
                break;
        }
    }

    private void showImage(Uri photoUri)  {
        try {
            // The image is decoded in full and then passed to zoomBitmap with 1024 by 1024 limits
            // before it goes to the adapter; an IOException is only logged, and no image is added.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
            mConditionAdapter.setImage(ImageUtil.zoomBitmap(bitmap, 1024f, 1024f, null));
            checkButtonLoan();
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Shared by the name, phone, address and money fields; only afterTextChanged acts, re-checking
     * the button after each edit.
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
            checkButtonLoan();
        }
    };

    /**
     * The button is enabled only when no check fails. For example, if name, address, phone and
     * money are filled and "man" is checked but one condition has 0 images, imagesComplete is
     * false and the button stays disabled. Remark is never required, and with no conditions
     * imagesComplete stays true.
     */
    private void checkButtonLoan() {
        boolean imagesComplete = true;

        for (LoanConditionAdapter.LoanCondition loanCondition : mConditionAdapter.getList()) {
            if(loanCondition.getAdapter().getList().size() == 0){
                imagesComplete = false;
            }
        }

        mButtonLoan.setEnabled(!(
                !imagesComplete ||
                TextUtils.isEmpty(mEditName.getText().toString().trim()) ||
                (!mRadioMan.isChecked() && !mRadioWoMan.isChecked()) ||
                TextUtils.isEmpty(mEditAddress.getText().toString().trim()) ||
                TextUtils.isEmpty(mEditPhone.getText().toString().trim()) ||
                TextUtils.isEmpty(mEditMoney.getText().toString().trim())
                ));
    }

    public void onSubmit(View view) {
        // Disabled first to block a second tap. Every early return and failure below enables it
        // again.
        mButtonLoan.setEnabled(false);

        // The checks run in order: name, sex, address, phone, money. The first failure shows its
        // message, moves focus to that field (except for sex) and ends the submit.
        String name = mEditName.getText().toString().trim();
        if(!VerifyUtil.isName(name)){
            Toast.makeText(this, R.string.loan_input_name, Toast.LENGTH_LONG).show();
            mEditName.requestFocus();
            mButtonLoan.setEnabled(true);
            return;
        }

        final ESex sex;
        if(mRadioMan.isChecked()){
            sex = ESex.Man;
        }else if(mRadioWoMan.isChecked()){
            sex = ESex.WoMan;
        }else{
            Toast.makeText(this, R.string.select_sex, Toast.LENGTH_LONG).show();
            mButtonLoan.setEnabled(true);
            return;
        }

        final String address = mEditAddress.getText().toString().trim();
        if(!VerifyUtil.isAddress(address)){
            Toast.makeText(this, R.string.loan_input_address, Toast.LENGTH_LONG).show();
            mEditAddress.requestFocus();
            mButtonLoan.setEnabled(true);
            return;
        }

        final String phone = mEditPhone.getText().toString().trim();
        if(!VerifyUtil.isPhone(phone)){
            Toast.makeText(this, R.string.input_phone, Toast.LENGTH_LONG).show();
            mEditPhone.requestFocus();
            mButtonLoan.setEnabled(true);
            return;
        }

        final String money = mEditMoney.getText().toString().trim();
        if(!VerifyUtil.inLoanMoney(money)){
            Toast.makeText(this, R.string.loan_input_money, Toast.LENGTH_LONG).show();
            mEditMoney.requestFocus();
            mButtonLoan.setEnabled(true);
            return;
        }

        // Remark is optional and is sent as entered, even when empty.
        String remark = mEditRemark.getText().toString().trim();

        // number of images that still have to be uploaded
        AtomicInteger updateCount = new AtomicInteger();

        // First pass: a condition with no image stops the submit. Otherwise the counter becomes
        // the total image count; for conditions with 2 and 1 images it is 3.
        for (LoanConditionAdapter.LoanCondition loanCondition : mConditionAdapter.getList()) {
            if(loanCondition.getAdapter().getList().size() == 0){
                Toast.makeText(this, "请上传至少上传一张" + loanCondition.getTitle(), Toast.LENGTH_LONG).show();
                mButtonLoan.setEnabled(true);
                return;
            }else{
                updateCount.addAndGet(loanCondition.getAdapter().getList().size());
            }
        }

        // Second pass: images already uploaded in an earlier attempt only lower the counter, so a
        // retry uploads just the rest. With 3 images and 1 done, the counter drops to 2 and two
        // uploads start.
        for (LoanConditionAdapter.LoanCondition loanCondition : mConditionAdapter.getList()) {
            for (UpdateImageAdapter.Images images : loanCondition.getAdapter().getList()) {
                if(images.ismIsUpdate()){
                    updateCount.getAndDecrement();
                    continue;
                }
                RequestBody requestBody = RequestBody.create ( MediaType.parse( "image/*" ), ImageUtil.bitmapToBytes(images.getmBitmap()) );

                getNetApi().uploadFile(requestBody).onResponse((response, call) -> {
                    // Locks on the same Images object that updateOrder locks while reading the
                    // URL, so the URL and the uploaded flag are read together with their writes.
                    synchronized (images){
                        images.setmUrl(response.getData().getFileUrl());
                        images.setIsUpdate(true);
                    }
                    // Each successful upload lowers the count and tries to send the order; only a
                    // call that finds the count at zero goes on.
                    updateCount.getAndDecrement();
                    updateOrder(name, sex, address, phone, money, remark, updateCount);

                }).onFailure((error, call) -> {
                    // A failed upload leaves the counter above zero, so this attempt sends no
                    // order. The button is enabled again for a retry, which sends only the images
                    // not yet uploaded.
                    Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
                    mButtonLoan.setEnabled(true);
                }).enqueue(this);


            }
        }

        // Covers the case where every image was already uploaded: the count is zero after the
        // loops and no upload callback would run. If uploads are still pending, this returns at
        // once.
        updateOrder(name, sex, address, phone, money, remark, updateCount);
    }

    private void updateOrder(String name, ESex sex, String address, String phone,
                             String money, String remark, AtomicInteger updateCount){
        // A non-zero count means uploads are still pending, or one has failed.
        if(updateCount.intValue() != 0) return;

        // Maps each condition ID to the URLs of its images joined by ";".
        Map<String,String> conditionMap = new HashMap<>();
        for (LoanConditionAdapter.LoanCondition loanCondition : mConditionAdapter.getList()) {
            if(loanCondition.getAdapter().getList().size() == 0){
                continue;
            }

            StringBuffer url = new StringBuffer();
            for (UpdateImageAdapter.Images images : loanCondition.getAdapter().getList()) {
                synchronized (images){
                    // An image without a URL ends the call without sending the order.
                    if(images.getmUrl() == null) {
                        return;
                    } else {
                        // Each URL is preceded by ";", and substring(1) drops the first one: URLs
                        // a and b give ";a;b", which becomes "a;b".
                        url.append(";");
                        url.append(images.getmUrl());
                    }
                }
            }
            conditionMap.put(loanCondition.getConditionID(),url.substring(1));
        }

        // Sex is sent as the enum ordinal, so the declaration order of ESex decides the value the
        // server receives.
        getNetApi().createOrder(mLoanTypeInfo.getLoanID(), name, sex.ordinal(), address, phone, money, remark, conditionMap)
                .onResponse((response, call) -> {
                    Toast.makeText(LoansAuditActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                    // RESULT_OK tells LoansActivity, which opened this form, to close as well.
                    setResult(RESULT_OK);
                    finish();
                })
                .onFailure((error, call) -> {
                    Toast.makeText(LoansAuditActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    mButtonLoan.setEnabled(true);
                }).enqueue(this);
    }

}

/*
 * Shows one loan product's details, fetched by its ID. Once the details have loaded, a logged-in
 * user can open the application form, and this screen closes when that form reports success. The
 * ID arrives as the "loanID" extra set by createIntent, and onCreate starts the request with it.
 * The response fills the title, the attribute list, the two HTML texts and the process image, and
 * keeps the bean in mProductInfo. onSubmit hands that bean to LoansAuditActivity under
 * REQUEST_LOANS_AUDIT, and onActivityResult closes this screen when that request returns
 * RESULT_OK.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import anew.zhongrongsw.com.adapter.list.LoanPropertyAdapter;
import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.LoanTypeInfoBean;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.ViewUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 功能：贷款申请
 */
public class LoansActivity extends MyActivity {

    /**
     * Request code for the application form; onActivityResult matches on it to decide whether to
     * close this screen.
     */
    private static final int REQUEST_LOANS_AUDIT = 1;
    @ViewUtil.Bind(R.id.text_title)
    private TextView         mTextTitle;
    @ViewUtil.Bind(R.id.recvcler_property)
    private RecyclerView    mRecvclerProperty;
    @ViewUtil.Bind(R.id.text_materials)
    private TextView        mTextMaterials;
    @ViewUtil.Bind(R.id.text_condition)
    private TextView        mTextCondition;
    @ViewUtil.Bind(R.id.image_process)
    private ImageView       mImageProcess;
    @ViewUtil.Bind(R.id.button_loan)
    private Button          mButtonLoan;


    /**
     * Stays null until the loanTypeInfo response arrives, so onSubmit also uses it to tell whether
     * the details have loaded.
     */
    private LoanTypeInfoBean mProductInfo = null;

    private RequestOptions mRequestOptions;

    private LoanPropertyAdapter      mPropertyAdapter;

    /**
     * The extra key "loanID" must match the key onCreate reads, or showProductInfo receives null.
     */
    public static AppIntent createIntent(final String loanID) {
        AppIntent appIntent = new AppIntent(LoansActivity.class);
        appIntent.putExtra("loanID", loanID);
        return appIntent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loans);

        // Built once and reused for the process image: it is fitted centre-inside, and the mipmap
        // loan_process is shown instead if the load fails.
        mRequestOptions = RequestOptions.centerInsideTransform().error(R.mipmap.loan_process);

        mRecvclerProperty.setLayoutManager(new LinearLayoutManager(this));
        mRecvclerProperty.setNestedScrollingEnabled(false);
        // The adapter is kept in a field so the response handler can fill it once the attribute
        // list arrives.
        mRecvclerProperty.setAdapter(mPropertyAdapter = new LoanPropertyAdapter(this));

        showProductInfo(getIntent().getStringExtra("loanID"));
    }

    private void showProductInfo(final String loanID) {
        getNetApi().loanTypeInfo(loanID)
                .onResponse((response, call) -> {
                    // Stored before the views are filled; from here on onSubmit can open the form.
                    mProductInfo = response.getData();

                    mTextTitle.setText(mProductInfo.getTitle());
                    mPropertyAdapter.setList(mProductInfo.getLoanTypeAttrs());
                    // The materials and conditions texts arrive as HTML markup, so they are
                    // rendered with Html.fromHtml instead of being shown raw.
                    mTextMaterials.setText(Html.fromHtml(mProductInfo.getMaterialDetails()));
                    mTextCondition.setText(Html.fromHtml(mProductInfo.getLoanConditions()));
                    Glide.with(this).load(mProductInfo.getLoanFlowWechatUri())
                            .apply(mRequestOptions)
                            .into(mImageProcess);
                })
                .onFailure((error, call) -> {
                    Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
                })
                .enqueue(this);
    }

    public void onSubmit(View view) {
        if(!isCheckLogin()) return;

        // product info not loaded yet
        if(mProductInfo == null) return;

        // The whole bean is passed on, so the form needs no second request; LoansAuditActivity
        // reads it back as a Serializable extra.
        startActivityForResult(LoansAuditActivity.createIntent(mProductInfo),REQUEST_LOANS_AUDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the form closes this screen; a cancel or back press leaves
        // the product details on screen.
        if(REQUEST_LOANS_AUDIT == requestCode && RESULT_OK == resultCode){
            finish();
        }
    }

}

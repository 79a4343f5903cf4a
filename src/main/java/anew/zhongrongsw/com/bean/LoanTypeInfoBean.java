/*
 * Serializable description of one loan product. It holds ids, titles, an address, two free-text
 * fields, a URI, and two nested lists of attribute and condition beans. The nested lists are kept
 * by reference, so the beans they hold are serialized along with this one. Only toString does more
 * than store or return a field.
 */
package anew.zhongrongsw.com.bean;

import java.io.Serializable;
import java.util.List;

public class LoanTypeInfoBean implements Serializable{
    private String loanID;
    private String mianLoanTypeID;
    private String title;
    private String subTitle;
    private String offlineAddress;
    /**
     * This text field is separate from the loanCondition list below, and setting one never changes
     * the other.
     */
    private String loanConditions;
    private String materialDetails;
    private String loanFlowWechatUri;
    /**
     * These list fields stay null until set, so callers should check for null before iterating
     * over them.
     */
    private List<LoanTypeAttrsBean> loanTypeAttrs;
    private List<LoanConditionBean> loanCondition;

    public String getLoanID() {
        return loanID;
    }

    public void setLoanID(String loanID) {
        this.loanID = loanID;
    }

    public String getMianLoanTypeID() {
        return mianLoanTypeID;
    }

    public void setMianLoanTypeID(String mianLoanTypeID) {
        this.mianLoanTypeID = mianLoanTypeID;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The text form of this bean is its title alone, so two products with the same title look
     * identical as text. If the title is null, toString returns null rather than the string
     * "null".
     */
    @Override
    public String toString() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getOfflineAddress() {
        return offlineAddress;
    }

    public void setOfflineAddress(String offlineAddress) {
        this.offlineAddress = offlineAddress;
    }

    public String getLoanConditions() {
        return loanConditions;
    }

    public void setLoanConditions(String loanConditions) {
        this.loanConditions = loanConditions;
    }

    public String getMaterialDetails() {
        return materialDetails;
    }

    public void setMaterialDetails(String materialDetails) {
        this.materialDetails = materialDetails;
    }

    public String getLoanFlowWechatUri() {
        return loanFlowWechatUri;
    }

    public void setLoanFlowWechatUri(String loanFlowWechatUri) {
        this.loanFlowWechatUri = loanFlowWechatUri;
    }

    public List<LoanTypeAttrsBean> getLoanTypeAttrs() {
        return loanTypeAttrs;
    }

    public void setLoanTypeAttrs(List<LoanTypeAttrsBean> loanTypeAttrs) {
        this.loanTypeAttrs = loanTypeAttrs;
    }

    public List<LoanConditionBean> getLoanCondition() {
        return loanCondition;
    }

    public void setLoanCondition(List<LoanConditionBean> loanCondition) {
        this.loanCondition = loanCondition;
    }
}

/*
 * Plain holder for one loan order. It stores two ids, two nested type beans, the applicant's name,
 * sex, phone and address, two money amounts, a numeric status and a creation time. There is no
 * validation or derived value, so every getter returns exactly what was last set, or the field's
 * default. Unlike several other beans in this package, it does not implement Serializable.
 */
package anew.zhongrongsw.com.bean;

import anew.zhongrongsw.com.enums.ESex;

import java.util.Date;

public class OrderBean {
    /**
     * id and orderId are two independent strings, and nothing here keeps them in step.
     */
    private String id;
    private OrderMianTypeBean mainLoanType;
    private OrderTypeBean loanType;
    private String orderId;
    private String loanUserName;
    private ESex loanUserSex;
    private String loanUserPhone;
    private String loanUserAddress;
    /**
     * Both amounts are kept as text and never parsed, so their format is whatever the setter
     * received.
     */
    private String reallyLoanMoney;
    private String loanMoney;

    /**
     * The status defaults to 0, and this class gives its values no meaning.
     */
    private int status;
    /**
     * The Date is stored by reference, so changing the caller's Date object afterwards also
     * changes this order's time.
     */
    private Date createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getLoanUserName() {
        return loanUserName;
    }

    public void setLoanUserName(String loanUserName) {
        this.loanUserName = loanUserName;
    }

    public ESex getLoanUserSex() {
        return loanUserSex;
    }

    public void setLoanUserSex(ESex loanUserSex) {
        this.loanUserSex = loanUserSex;
    }

    public String getLoanUserPhone() {
        return loanUserPhone;
    }

    public void setLoanUserPhone(String loanUserPhone) {
        this.loanUserPhone = loanUserPhone;
    }

    public String getLoanUserAddress() {
        return loanUserAddress;
    }

    public void setLoanUserAddress(String loanUserAddress) {
        this.loanUserAddress = loanUserAddress;
    }

    public String getReallyLoanMoney() {
        return reallyLoanMoney;
    }

    public void setReallyLoanMoney(String reallyLoanMoney) {
        this.reallyLoanMoney = reallyLoanMoney;
    }

    public String getLoanMoney() {
        return loanMoney;
    }

    public void setLoanMoney(String loanMoney) {
        this.loanMoney = loanMoney;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public OrderMianTypeBean getMainLoanType() {
        return mainLoanType;
    }

    public void setMainLoanType(OrderMianTypeBean mainLoanType) {
        this.mainLoanType = mainLoanType;
    }

    public OrderTypeBean getLoanType() {
        return loanType;
    }

    public void setLoanType(OrderTypeBean loanType) {
        this.loanType = loanType;
    }
}

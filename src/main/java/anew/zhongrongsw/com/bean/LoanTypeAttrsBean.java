package anew.zhongrongsw.com.bean;

import java.io.Serializable;

/**
 * Held in LoanTypeInfoBean, which travels in an intent, so it must be Serializable.
 */
public class LoanTypeAttrsBean implements Serializable{
    private String attrName;
    private String attrVal;

    public String getAttrName() {
        return attrName;
    }

    public String getAttrVal() {
        return attrVal;
    }
}

/*
 * Serializable holder for one condition: an id, a title and a list of example image URLs. The
 * setter keeps the list reference it is given, so later changes to that list show through this
 * bean. The list stays null until it is set.
 */
package anew.zhongrongsw.com.bean;

import java.io.Serializable;
import java.util.List;

public class LoanConditionBean implements Serializable{
    private String conditionID;
    private String title;
    private List<String> exampleImgUrls;

    public String getConditionID() {
        return conditionID;
    }

    public void setConditionID(String conditionID) {
        this.conditionID = conditionID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getExampleImgUrls() {
        return exampleImgUrls;
    }

    public void setExampleImgUrls(List<String> exampleImgUrls) {
        this.exampleImgUrls = exampleImgUrls;
    }
}

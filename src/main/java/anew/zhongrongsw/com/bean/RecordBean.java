/*
 * Read-only record of one loan entry: title, installment position, amount, borrower name, time and
 * status code.
 */
package anew.zhongrongsw.com.bean;

import java.util.Date;

/**
 * loanNumber is the current installment of loanCycle. status: -1 deleted, 0 not yet due, 1
 * overdue, 2 repaid.
 */
public class RecordBean {
    private String id;
    private String loanTitle;
    /**
     * Worked with loanCycle: loanNumber 3 and loanCycle 12 mean the third of twelve installments.
     */
    private int loanNumber;
    private int loanCycle;
    /**
     * Kept as a String, so no arithmetic or rounding happens in this class.
     */
    private String loanMoney;
    private String loanUserName;
    private Date loanTime;
    private int status;

    public String getId() {
        return id;
    }

    public String getLoanTitle() {
        return loanTitle;
    }

    public int getLoanNumber() {
        return loanNumber;
    }

    public int getLoanCycle() {
        return loanCycle;
    }

    public String getLoanMoney() {
        return loanMoney;
    }

    public String getLoanUserName() {
        return loanUserName;
    }

    public Date getLoanTime() {
        return loanTime;
    }

    public int getStatus() {
        return status;
    }
}

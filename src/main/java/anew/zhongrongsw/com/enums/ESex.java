/*
 * Sex values, each holding a Chinese label; toString still returns the constant name, such as
 * "Man", not the label.
 */
package anew.zhongrongsw.com.enums;

public enum ESex {
    Unknown("未知"),
    Man("男"),
    WoMan("女");

    String text;
    ESex(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return super.toString();

    }
}

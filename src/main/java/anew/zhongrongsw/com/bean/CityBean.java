package anew.zhongrongsw.com.bean;

/**
 * toString gives the name, which is the text the city picker shows.
 */
public class CityBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

package anew.zhongrongsw.com.other;

import android.content.Context;
import android.content.Intent;

/**
 * Intent for one activity class. It is made without a context; setContext sets the component
 * before launch.
 */
public class AppIntent extends Intent {

    private final Class<?> mClass;

    public AppIntent(Class<?> cls) {
        mClass = cls;
    }

    public void setContext(Context context) {
        setClass(context, mClass);
    }
}

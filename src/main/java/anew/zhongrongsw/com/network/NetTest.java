/*
 * Supplies canned reply text by request path. getTestText scans the methods of the runtime class
 * for a Path annotation equal to the path and returns what that method gives. Any failure, such as
 * a method that takes arguments or returns something other than a String, yields null, so the real
 * request proceeds.
 */
package anew.zhongrongsw.com.network;

import android.support.annotation.NonNull;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;

public class NetTest {
    public String getTestText(String path) {
        try {
            // getDeclaredMethods covers only the runtime class itself, not methods inherited from
            // its superclasses.
            for (Method method : getClass().getDeclaredMethods()) {
                Path pathAnnotation = method.getAnnotation(Path.class);
                if (pathAnnotation != null && pathAnnotation.value() != null && pathAnnotation.value().equals(path)) {
                    method.setAccessible(true);
                    return (String) method.invoke(this);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Runtime retention is required so that getAnnotation can see it.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD})
    @interface Path {
        @NonNull
        String value();
    }
}

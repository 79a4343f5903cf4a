package anew.zhongrongsw.com.other;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runtime permissions of one activity. The answer reaches the activity's
 * onRequestPermissionsResult with the request code given here.
 */
public class Permission {

    private final Activity mActivity;
    private final int mRequestCode;
    private final List<String> mPermissions = new ArrayList<>();

    public Permission(Activity activity, int requestCode) {
        mActivity = activity;
        mRequestCode = requestCode;
    }

    public void addPermission(String... permissions) {
        Collections.addAll(mPermissions, permissions);
    }

    /**
     * True when every added permission is granted.
     */
    public boolean isCheck() {
        return getDenied().isEmpty();
    }

    /**
     * Asks for the added permissions that are not granted yet.
     */
    public void request() {
        List<String> denied = getDenied();
        ActivityCompat.requestPermissions(mActivity, denied.toArray(new String[0]), mRequestCode);
    }

    /**
     * True when the request answered with every permission granted. An empty answer means the
     * request was cancelled.
     */
    public boolean isCheck(String[] permissions, int[] grantResults) {
        if (permissions.length == 0 || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private List<String> getDenied() {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}

package anew.zhongrongsw.com.util;

import android.content.Context;
import android.content.Intent;

/**
 * Launcher icon badge. The count is sent to the launcher with the BADGE_COUNT_UPDATE broadcast that
 * launchers with badges listen to.
 */
public class BadgeUtil {

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * @param iconResId the app icon the badge sits on; the launcher finds it from the launcher
     *                  activity named in the broadcast
     */
    public static void setBadgeCount(Context context, int count, int iconResId) {
        count = Math.max(count, 0);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name",
                launch == null || launch.getComponent() == null ? null : launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }

    public static void resetBadgeCount(Context context, int iconResId) {
        setBadgeCount(context, 0, iconResId);
    }
}

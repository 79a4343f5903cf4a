/*
 * Splash screen that opens the main screen only after three events have each called
 * startMainActivity: a 2-second timer, the runtime permissions being granted, and the version
 * check finishing or its update dialog being cancelled. The version check asks the server for the
 * latest version; when that is newer, a dialog offers an update that is downloaded to the external
 * cache directory. If the download's package name and signatures match the installed app, it is
 * handed to the system installer before the process exits. Refusing a permission closes the
 * splash, and a forced update's dialog offers only the upgrade button.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.VersionBean;
import anew.zhongrongsw.com.dialog.DownloadDialog;
import anew.zhongrongsw.com.other.Permission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoadingActivity extends MyActivity {
    private static final String TAG = LoadingActivity.class.getSimpleName();
    private Permission mPermission;
    private final static int CODE_FOR_WRITE_PERMISSION = 0x01;
    private final static long DELAYED_TIME = 2000;
    /**
     * Countdown of the three events; the main screen opens when it reaches 0, e.g. timer 3→2,
     * permissions 2→1, version check 1→0.
     */
    private int mStartNumber = 3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // When the start flag is already cleared, this creation skips the splash and goes straight
        // to main. Clearing it here, before the timer and permission check, makes later creations
        // take that branch.
        if (!getMyApplication().ismIsStart()) {
            startActivity(MainActivity.createIntent());
            finish();
            return;
        }
        getMyApplication().setmIsStart(false);
        delayedStartMainActivity();
        checkPermissions();
    }

    /**
     * When every permission is already held, this counts the permission event at once and starts
     * the version check; otherwise the answer arrives in onRequestPermissionsResult, which does
     * the same.
     */
    public void checkPermissions() {
        mPermission = new Permission(LoadingActivity.this, CODE_FOR_WRITE_PERMISSION);
        mPermission.addPermission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        if (!mPermission.isCheck()) {
            mPermission.request();
        } else {
            // initAuthBean must run before checkAppVersion, which reads the local version from
            // getmAuthBean.
            getMyApplication().initAuthBean();
            startMainActivity();
            //是否从新下载最新版
            checkAppVersion();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_FOR_WRITE_PERMISSION) {
            // Any refusal closes the splash without opening main.
            if (mPermission.isCheck(permissions, grantResults)) {
                getMyApplication().initAuthBean();
                startMainActivity();
                checkAppVersion();
            } else {
                finish();
            }
        }
    }
    private void delayedStartMainActivity() {
        new Handler().postDelayed(() -> {
            startMainActivity();
        }, DELAYED_TIME);
    }
    /**
     * Called from several places, and each call uses up one of the three counts, so adding or
     * removing a caller means changing the initial value too.
     */
    private void startMainActivity() {
        --mStartNumber;
        if (0 >= mStartNumber) {
            startActivity(MainActivity.createIntent());
            finish();
        }
    }

    /**
     * Every outcome counts as the third event except showing the update dialog, which counts only
     * if the user cancels it.
     */
    private void checkAppVersion() {
        String version = getMyApplication().getmAuthBean().getApp_version();
        getNetApi().checkAppVersion(version)
                .onResponse((bean, call) -> {
                    if (bean.getData() != null && !TextUtils.isEmpty(bean.getData().getAppVersion())) {
                        try {
                            // Versions are compared part by part, by the digits of each part. For
                            // example "V1.9.0" is older than server "V1.10.0", so an update is
                            // offered. Any exception falls through to opening the main screen.
                            String[] appParts = version.split("\\.");
                            String[] serverParts = bean.getData().getAppVersion().split("\\.");
                            int compare = 0;
                            // Missing trailing parts count as 0, so "1.2" equals "1.2.0", and the
                            // loop stops at the first differing part, e.g. "2.0" against "2.0.1"
                            // gives -1 at the third part. A part with no digits becomes an empty
                            // string and throws in parseLong; a null local version throws in
                            // split.
                            for (int i = 0; compare == 0 && i < Math.max(appParts.length, serverParts.length); i++) {
                                compare = Long.compare(i < appParts.length ? Long.parseLong(appParts[i].replaceAll("[^0-9]", "")) : 0,
                                        i < serverParts.length ? Long.parseLong(serverParts[i].replaceAll("[^0-9]", "")) : 0);
                            }
                            // An equal or newer local version skips the update.
                            if (compare >= 0) {
                                startMainActivity();
                                return;
                            } else {
                                showUpdateDialog(bean.getData());
                            }
                        }catch (Exception ex){
                            Log.e(TAG, ex.getMessage(), ex);
                            startMainActivity();
                        }
                    }else{
                        startMainActivity();
                    }
                })
                .onFailure((e, call) -> {
                    Toast.makeText(LoadingActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    startMainActivity();
                }).enqueue();
    }
    private void showUpdateDialog(VersionBean updateInfo){
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("更新")
                .setMessage(updateInfo.getAppContent())
                .setCancelable(false)
                .setPositiveButton("立即升级",
                        (dialog, which) -> downLoadApp(updateInfo.getAppUrl()));
        // Only an optional update gets a cancel button; since the dialog is not cancelable, a
        // forced update can only be accepted.
        if(!updateInfo.isForce()){
            builder.setNegativeButton("取消", (dialog, which) -> {
                dialog.cancel();
                startMainActivity();
            });
        }
        builder.create().show();
    }
    private void downLoadApp(String url) {
        DownloadDialog dialog = new DownloadDialog(this);
        dialog.show();
        // Created on the calling thread, so progress updates posted through it run there rather
        // than on the network callback thread.
        Handler handler = new Handler();
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                dialog.setFailed();
            }
            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                float total;
                boolean complete = false;
                // A length of -1 means the server sent none; then nothing is written and the
                // dialog reports failure. The length is kept as a float so the division below
                // yields a fraction.
                if (-1 < (total = response.body().contentLength())) {
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(new File(getExternalCacheDir(), "dazf.apk"));
                        InputStream inputStream = response.body().byteStream();
                        byte[] buffer = new byte[2048];
                        int length, sum = 0;
                        while (-1 != (length = inputStream.read(buffer))) {
                            outputStream.write(buffer, 0, length);
                            sum += length;
                            // Fraction done, e.g. 1024 bytes read of 4096 gives 0.25; total is
                            // also passed on as a byte count.
                            double finalProgress = sum  /total ;
                            handler.post(() -> dialog.setDialog(finalProgress, (long) total));
                        }
                        // Set only when the whole stream was read without an exception.
                        complete = true;
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    } finally {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
                }
                response.close();
                if (complete) {
                    dialog.dismiss();
                    installApk();
                } else {
                    dialog.setFailed();
                }
            }
        });
    }

    /**
     * Returns true only when the archive parses, names this app's package and carries signatures,
     * and its signature array equals the installed one element by element; a parse failure or a
     * missing installed package gives false.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns without exiting when the file is absent, or after deleting it when it fails the
     * signature check; otherwise, and also after any exception, the process ends with System.exit
     * once the file has been handed to the installer.
     */
    public void installApk() {
        try {
            File file = new File(getExternalCacheDir(), "dazf.apk");
            if(!file.exists()) {
                return;
            }
            if (!isSignedLikeThisApp(file)) {
                file.delete();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // ShowNotifaction changes this same intent object, so the startActivity below uses the
            // flags set there.
            ShowNotifaction(intent);
            startActivity(intent);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        System.exit(0);
    }

    /**
     * Replaces the intent's flags with NEW_TASK and CLEAR_TOP. The app_name resource id serves
     * both as request code and notification id, so a repeated download replaces the earlier
     * notification, and FLAG_UPDATE_CURRENT refreshes the existing pending intent.
     */
    private void ShowNotifaction(Intent intent){
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                |Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, R.string.app_name,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, null)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("下载完成!")
                .setContentText("点击安装新版本!");
        builder.setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        manager.notify(R.string.app_name, builder.build());
    }
}

/*
 * Runs face authentication, face login and the face licence check under Robolectric against the
 * server from TestSupport, with one server user for the number in PHONE. Before each test, setUp
 * gives every raw resource named sound_ a known duration, encodes a blank 320×240 JPEG and points
 * CameraView.IMAGE_PROPERTY at a file holding it, so captures return those bytes. Tests compare
 * the user's faceTokens with md5() of the bytes in use, check its faceLogin flag, and follow each
 * started screen with started() and open(). tearDown closes screens, clears the picture property
 * and stops the server.
 */
package anew.zhongrongsw.com;

import static anew.zhongrongsw.com.TestSupport.open;
import static anew.zhongrongsw.com.TestSupport.started;
import static anew.zhongrongsw.com.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyApplication;
import anew.zhongrongsw.com.util.FaceUtil;
import anew.zhongrongsw.com.zhongrongsw.FaceAuthActivity;
import anew.zhongrongsw.com.zhongrongsw.FaceCheckActivity;
import anew.zhongrongsw.com.zhongrongsw.FaceLoginActivity;
import anew.zhongrongsw.com.zhongrongsw.LoginActivity;
import anew.zhongrongsw.com.zhongrongsw.MainActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import com.google.android.cameraview.CameraView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.StubServer;

/**
 * Face auth, face login and the face SDK licence, with the camera stand-in taking a picture file.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceJobsTest {
    /**
     * Phone of the server user whose face tokens and face-login flag the tests set and read; the
     * face login screen must show it.
     */
    private static final String PHONE = "13800138000";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private StubServer mServer;
    /**
     * That user's record on the server; tests write faceTokens and faceLogin to it and read them
     * back.
     */
    private StubServer.User mUser;
    private MyApplication mApp;
    /**
     * Bytes of the default picture; their md5 is what the server is expected to hold as a face
     * token.
     */
    private byte[] mPicture;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        mUser = mServer.user(PHONE);
        mApp = (MyApplication) RuntimeEnvironment.getApplication();
        // as a device knows its sounds: each raw prompt plays for half a second
        for (Field field : R.raw.class.getFields()) {
            if (!field.getName().startsWith("sound_")) continue;
            DataSource source = DataSource.toDataSource("android.resource://" + mApp.getPackageName() + "/" + field.getInt(null));
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        // The new image is all black; only the digest of the encoded bytes is checked, never its
        // content.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", out);
        mPicture = out.toByteArray();
        usePicture(mPicture);
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
        System.clearProperty(CameraView.IMAGE_PROPERTY);
        TestSupport.stopServer();
    }

    @Test
    public void faceAuthTakesSixPicturesAddsFaceAndTurnsFaceLoginOn() throws IOException {
        passwordLogin();
        MainActivity main = TestSupport.openHome();
        TestSupport.meTab(main).findViewById(R.id.text_face_auth).performClick();
        FaceAuthActivity auth = open(FaceAuthActivity.class, started(main, FaceAuthActivity.class));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.layout_auth).getVisibility());
        auth.onStartAuth(null);
        Intent checkIntent = started(auth, FaceCheckActivity.class);
        FaceCheckActivity check = open(FaceCheckActivity.class, checkIntent);
        // left after two steps, the screen starts over when it comes back: six new pictures
        await(() -> "请抬头".equals(TestSupport.text(check, R.id.text_tip)));
        // Pausing after the second step and idling 3 seconds runs the work the screen posted while
        // it is away.
        TestSupport.controller(check).pause();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // One extra byte changes the digest, so if any token came from a picture taken before the
        // pause the list below would not be six copies of md5(retaken).
        byte[] retaken = Arrays.copyOf(mPicture, mPicture.length + 1);
        usePicture(retaken);
        TestSupport.controller(check).resume();
        await(check::isFinishing);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.nCopies(6, md5(retaken)), mUser.faceTokens);
        assertTrue(mUser.faceLogin);
        assertTrue(mApp.getUserInfo().isFaceLogin());
        // Face login must be on in three places: the server user, the app's user object and the
        // user_info preferences.
        assertTrue(mApp.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isFaceLogin", false));
        // The check screen's result code is handed back by hand with receiveResult, after which
        // the auth screen must finish.
        shadowOf(auth).receiveResult(checkIntent, shadowOf(check).getResultCode(), null);
        assertTrue(auth.isFinishing());
        // Opened again, the auth screen shows layout_un_auth instead of layout_auth.
        FaceAuthActivity again = open(FaceAuthActivity.class, FaceAuthActivity.createIntent());
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_un_auth).getVisibility());
    }

    @Test
    public void faceAuthEndsInFailureDialogAfterFourFailedCaptures() throws IOException {
        // An empty picture file is used for every capture; the check screen is opened directly for
        // Auth, and the test expects the failure dialog and no stored token.
        usePicture(new byte[0]);
        TestSupport.loginDemo();
        FaceCheckActivity check = open(FaceCheckActivity.class, FaceCheckActivity.createIntent(FaceCheckActivity.Type.Auth, null));
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("认证失败，请稍后重试！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(mUser.faceTokens.isEmpty());
        // The dialog's positive button closes the check screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(check::isFinishing);
    }

    @Test
    public void faceLoginComparesTheLastUsersFaceAndLogsIn() {
        // The user gets one token equal to md5 of the default picture, with face login on, so the
        // check compares the same bytes the camera returns.
        mUser.faceTokens = new ArrayList<>(Collections.singletonList(md5(mPicture)));
        mUser.faceLogin = true;
        passwordLogin();
        // Clearing the app's user leaves only what login saved; the login screen must fill the
        // name field with demo from it.
        mApp.setUserInfo(null);
        LoginActivity login = open(LoginActivity.class, LoginActivity.createIntent());
        EditText name = login.findViewById(R.id.edit_user_name);
        assertEquals("demo", name.getText().toString());
        // A name other than the saved one is refused with a toast and starts no screen.
        name.setText("other");
        login.onFaceLogin(null);
        assertEquals("新用户暂不能使用刷脸登陆", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        name.setText("demo");
        login.onFaceLogin(null);
        Intent faceIntent = started(login, FaceLoginActivity.class);
        FaceLoginActivity face = open(FaceLoginActivity.class, faceIntent);
        assertEquals(PHONE, ((TextView) face.findViewById(R.id.text_phone)).getText().toString());
        face.onLogin(null);
        Intent checkIntent = started(face, FaceCheckActivity.class);
        FaceCheckActivity check = open(FaceCheckActivity.class, checkIntent);
        await(check::isFinishing);
        // A passed check logs in as the server user whose id is 1.
        assertEquals("1", mApp.getUserInfo().getId());
        // Results are passed back by hand: the check's code to the face screen, which sets
        // RESULT_OK, then RESULT_OK to the login screen, which must finish.
        shadowOf(face).receiveResult(checkIntent, shadowOf(check).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
        shadowOf(login).receiveResult(faceIntent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedFaceLicenceShowsFailureAndNeverCallsBack() {
        AtomicBoolean called = new AtomicBoolean();
        // With the setup in this class the licence step fails: init shows the failure toast and
        // the callback never runs.
        FaceUtil.init(mApp, () -> called.set(true));
        assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
        assertFalse(called.get());
    }

    /**
     * Logs the demo user in on the login screen, which keeps the user's name, phone and face flag.
     */
    private void passwordLogin() {
        LoginActivity login = open(LoginActivity.class, LoginActivity.createIntent());
        ((EditText) login.findViewById(R.id.edit_user_name)).setText("demo");
        ((EditText) login.findViewById(R.id.edit_pass)).setText("demo123");
        login.onLogin(null);
        // The login screen finishing is the sign that login went through.
        await(login::isFinishing);
    }

    private void usePicture(byte[] bytes) throws IOException {
        // Each call writes a new file, so earlier files are left as they were and TemporaryFolder
        // deletes all of them after the test.
        File file = mFolder.newFile();
        Files.write(file.toPath(), bytes);
        System.setProperty(CameraView.IMAGE_PROPERTY, file.getPath());
    }



    private static String md5(byte[] bytes) {
        try {
            // Signum 1 makes the digest a non-negative number and %032x pads it to 32 hex digits,
            // so a digest starting with a zero byte keeps its leading zeros.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            // Any failure to get or run the digest fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }
}

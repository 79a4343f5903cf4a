package anew.zhongrongsw.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import anew.zhongrongsw.com.app.MyApplication;
import anew.zhongrongsw.com.bean.UserInfoBean;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Helpers the tests share: waiting for the app's asynchronous replies on the main looper.
 */
public final class TestSupport {
    private static StubServer sServer;

    private TestSupport() {
    }

    /**
     * Starts a fresh stand-in server on the port the manifest names, in place of the last one.
     */
    public static StubServer startServer() throws IOException {
        stopServer();
        sServer = StubServer.start(18080);
        return sServer;
    }

    public static void stopServer() {
        if (sServer != null) sServer.stop();
        sServer = null;
    }

    /**
     * Logs the server's seeded demo user in through the app's own login call, as a finished
     * login screen leaves the app.
     */
    public static UserInfoBean loginDemo() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        AtomicReference<UserInfoBean> user = new AtomicReference<>();
        app.getNetApi().login(null, "demo", "demo123", null, null, null, null, null)
                .onResponse((result, call) -> user.set(result.getData()))
                .onFailure((e, call) -> fail(e.getMessage())).enqueue();
        waitFor(() -> user.get() != null);
        app.setUserInfo(user.get());
        return user.get();
    }

    /**
     * Runs the main looper until the condition holds; replies of the network arrive there.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

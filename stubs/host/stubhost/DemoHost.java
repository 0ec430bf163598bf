package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.clashofspace.happy.MainActivity;
import com.dralelix.ads.HippoSdk;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The demo app's start on this machine: Robolectric hosts the app as a device would, the ad server
 * stand-in runs on loopback, and MainActivity is launched with the permissions an install grants.
 * Prints the SDK's start result, the analytics events and the messages to Unity as they happen.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoHost {
    private static final Pattern SHOWN = Pattern.compile("^./(MainActivity|FirebaseAnalytics|UnityPlayer|MobileAds): .*");

    public static void main(String[] args) throws Exception {
        AdServer server = AdServer.startAsProxy(AdServer.readData(AdServer.DEMO_DATA));
        Result result = JUnitCore.runClasses(DemoHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void startApp() throws Exception {
        ShadowLog.stream = new PrintStream(new LineFilter(System.out), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        long deadline = System.currentTimeMillis() + 30000;
        while (HippoSdk.getInitState() == HippoSdk.STATE_INITING && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SDK state: " + HippoSdk.getInitState() + " (2 = success, 3 = failed)");
        app.pause().stop().destroy();
    }

    /** Passes on the log lines of the tags above, one whole line at a time. */
    private static class LineFilter extends OutputStream {
        private final PrintStream mOut;
        private final StringBuilder mLine = new StringBuilder();

        LineFilter(PrintStream out) {
            mOut = out;
        }

        @Override
        public void write(int b) {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            mLine.append(new String(b, off, len, StandardCharsets.UTF_8));
            int end;
            while ((end = mLine.indexOf("\n")) >= 0) {
                String line = mLine.substring(0, end);
                mLine.delete(0, end + 1);
                if (SHOWN.matcher(line).matches()) {
                    mOut.println(line);
                }
            }
        }
    }
}

package com.common.core;

import static com.dralelix.ads.SdkHarness.demoData;
import static com.dralelix.ads.SdkHarness.launch;
import static com.dralelix.ads.SdkHarness.setNetworkConnected;
import static com.dralelix.ads.SdkHarness.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.clashofspace.happy.MainActivity;
import com.dralelix.ads.SdkHarness;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareServiceTest {
    /**
     * Request codes that Facebook's share and login screens are started with; feedResult asserts
     * that the next started activity used the expected one.
     */
    private static final int SHARE_REQUEST = 64207;
    private static final int LOGIN_REQUEST = 64206;

    /**
     * One instance serves every test, so each test must leave it usable for the next.
     */
    private final ShareService share = ShareService.getInstance();

    @After
    public void tearDown() {
        // A test switches the network off, and later tests expect a connected device.
        setNetworkConnected(true);
        SdkHarness.stopServer();
    }

    private static List<String> unityMessages() {
        return SdkHarness.logged("UnityPlayer");
    }

    /** Hands Facebook's screen's result back to the activity that started it. */
    private static void feedResult(Activity activity, int requestCode, int resultCode, Bundle results,
                                   FacebookException error) {
        // Takes the oldest activity started for a result, so results must be fed in the order the
        // calls were made.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // With neither results nor an error there is no result intent, which is how a plain cancel
        // arrives.
        Intent result = results == null && error == null
                ? null : NativeProtocol.createProtocolResultIntent(started.intent, results, error);
        shadowOf(activity).receiveResult(started.intent, resultCode, result);
        // Facebook's callbacks are posted to the main looper and only run when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A posted link with a postId result reaches Unity as ShareSuc, right after Init.
     */
    @Test
    public void aSharedLinkReportsItsSuccessToUnity() throws Exception {
        startServer(demoData());
        Activity activity = launch().get();
        share.pushLink("Clash of Space", "come and play", "");
        Bundle posted = new Bundle();
        posted.putString("postId", "1_2");
        feedResult(activity, SHARE_REQUEST, Activity.RESULT_OK, posted, null);

        assertEquals("[CallbackHandler.Init(Init Suc), CallbackHandler.ShareSuc(ShareSuc)]", unityMessages().toString());
    }

    /**
     * A cancel shows "share cancel" yet is reported to Unity as ShareSuc; only the error is
     * reported as ShareFail, and its toast carries the error's message.
     */
    @Test
    public void shareCancelAndErrorResults() throws Exception {
        startServer(demoData());
        Activity activity = launch().get();
        share.pushLink("", "", "");
        feedResult(activity, SHARE_REQUEST, Activity.RESULT_CANCELED, null, new FacebookOperationCanceledException("closed"));
        assertEquals("share cancel", ShadowToast.getTextOfLatestToast());
        share.pushLink("", "", "");
        feedResult(activity, SHARE_REQUEST, Activity.RESULT_OK, null, new FacebookException("boom"));
        assertEquals("share fail:boom", ShadowToast.getTextOfLatestToast());
        // Index 0 is the Init message, so the slice holds exactly the two share outcomes.
        assertEquals("[CallbackHandler.ShareSuc(ShareSuc), CallbackHandler.ShareFail(ShareFail)]",
                unityMessages().subList(1, 3).toString());
    }

    /**
     * Robolectric has no Messenger app installed, so pushMessenger fails even while online.
     * Offline, each of the four calls returns early without starting any screen.
     */
    @Test
    public void withoutNetworkOrMessengerEachCallFailsAtOnce() throws Exception {
        startServer(demoData());
        Activity activity = launch().get();
        share.pushMessenger("come and play", "", "");
        assertEquals("no Messenger app", "CallbackHandler.ShareFail(ShareFail)", unityMessages().get(1));

        setNetworkConnected(false);
        share.pushLink("", "", "");
        share.pushMessenger("", "", "");
        share.onLogin();
        share.launchMarket();
        // Counts run from launch: four toasts in all, the latest being the offline one, and four
        // Unity messages counting Init and the Messenger failure.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
        assertEquals(4, unityMessages().size());
        assertNull("nothing was started", shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A cancelled login reaches the login callback, and only a current access token makes
     * isLoggedIn true.
     */
    @Test
    public void loginResultsReachTheLoginCallbackAndTheTokenDecidesLoggedIn() throws Exception {
        startServer(demoData());
        ActivityController<MainActivity> app = launch();
        assertFalse(share.isLoggedIn());
        share.onLogin();
        // A plain cancel, with no result intent, is enough for the "login cancel" toast.
        feedResult(app.get(), LOGIN_REQUEST, Activity.RESULT_CANCELED, null, null);
        assertEquals("login cancel", ShadowToast.getTextOfLatestToast());

        // A token that expires an hour (3600000 ms) from now; setting it wakes ShareService's
        // token tracker.
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "user",
                Arrays.asList("public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000), new Date(), null));
        // The tracker's notice is delivered on the main looper, so it must be idled before
        // isLoggedIn changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.isLoggedIn());
        share.onLogin();
        assertNull("a logged-in user is not asked again", shadowOf(app.get()).getNextStartedActivityForResult());
        // Logging out clears the current token, which the tracker reports on the next idle.
        share.onLogout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(share.isLoggedIn());

        // Destroying the activity must stop both Facebook trackers. They are private fields, so
        // the test reads them and calls isTracking through reflection.
        app.pause().stop().destroy();
        for (String tracker : new String[]{"accessTokenTracker", "profileTracker"}) {
            Field field = ShareService.class.getDeclaredField(tracker);
            field.setAccessible(true);
            assertFalse(tracker, (Boolean) field.getType().getMethod("isTracking").invoke(field.get(share)));
        }
    }

    /**
     * Without app-link data, launchMarket opens the Play Store web page for the package. With an
     * app link's target_url, it starts a VIEW intent for that target and toasts when nothing can
     * handle it.
     */
    @Test
    public void launchMarketOpensTheStorePageOrTheAppLinkTarget() throws Exception {
        startServer(demoData());
        Activity opened = launch().get();
        share.launchMarket();
        assertEquals("https://play.google.com/store/apps/details?id=com.clashofspace.happy",
                shadowOf(opened).getNextStartedActivity().getDataString());

        Bundle appLink = new Bundle();
        appLink.putString("target_url", "market://details?id=com.clashofspace.happy");
        // Facebook app links deliver their data as an "al_applink_data" bundle extra on the
        // launching intent.
        Intent launchIntent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("al_applink_data", appLink);
        Activity activity = Robolectric.buildActivity(MainActivity.class, launchIntent).setup().get();
        // The new activity restarts the SDK, so the test waits for that start to end before
        // calling ShareService again.
        SdkHarness.awaitStart();
        // With checkActivities on, starting an intent that nothing resolves throws, and
        // launchMarket answers with the toast below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.launchMarket();
        // The expected text starts with a space, and the match is exact.
        assertEquals(" unable to find app", ShadowToast.getTextOfLatestToast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.clashofspace.happy"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "store.app.Details";
        // Registers a store app for the market intent, so the same launchMarket call now resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
        share.launchMarket();
        // The intent is started from the activity launched last, not from the first one.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.clashofspace.happy", started.getDataString());
    }

    /**
     * Images are downloaded over HTTP into a Bitmap, and a Bitmap is saved as userImage.png into a
     * given folder.
     */
    @Test
    public void imagesDownloadFromAUrlAndSaveToAFolder() throws Exception {
        // A 4×3 PNG encoded in memory, so the decoded size proves the download went through.
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system pick a free loopback port, read back below to build the URL.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/user.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            String base = "http://127.0.0.1:" + images.getAddress().getPort();
            Bitmap bitmap = share.GetImageInputStream(base + "/user.png");
            assertEquals(4, bitmap.getWidth());
            assertEquals(3, bitmap.getHeight());
            // No context matches "/missing.png", so the server answers 404 and GetImageInputStream
            // yields null.
            assertNull(share.GetImageInputStream(base + "/missing.png"));

            File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images");
            share.SavaImage(bitmap, folder.getPath());
            assertTrue(new File(folder, "userImage.png").length() > 0);
        } finally {
            // Stops the server without waiting, even when an assertion failed.
            images.stop(0);
        }
    }
}

package com.common.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import bolts.AppLinks;

import com.clashofspace.happy.MainActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Singleton that connects the Unity side to Facebook sharing and login. Share results reach Unity
 * as "ShareSuc" or "ShareFail" messages on the "CallbackHandler" object.
 */
public class ShareService {

    private static ShareService instance = null;
    private GameRequestDialog requestDialog;
    Uri targetUrl;
    public CallbackManager callbackManager ;
    public CallbackManager loginCallbackManager ;
    public CallbackManager callbackManager3 ;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private AccessToken accessToken;
    String url="https://play.google.com/store/apps/details?id=com.clashofspace.happy";
    private MainActivity appActivity;
    private ShareDialog shareDialog;
    private ShareLinkContent.Builder shareLinkContentBuilder;
    Bitmap bitmap;

    private ShareService() {

    }

    /**
     * Created on the first call and reused afterwards. init must run on that instance before any
     * other method, because they all use appActivity.
     */
    public static ShareService getInstance() {
        if (instance == null) {
            instance = new ShareService();
        }
        return instance;
    }


    public void init(MainActivity appActivity) {
        this.appActivity = appActivity;
        UnityPlayer.UnitySendMessage("CallbackHandler", "Init", "Init Suc");

        FacebookCallback<Sharer.Result> mShareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                UnityPlayer.UnitySendMessage("CallbackHandler", "ShareSuc", "ShareSuc");
            }

            @Override
            public void onCancel() {
                Toast.makeText(ShareService.this.appActivity, "share cancel", Toast.LENGTH_SHORT).show();
                UnityPlayer.UnitySendMessage("CallbackHandler", "ShareSuc", "ShareSuc");
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(ShareService.this.appActivity, "share fail:" + error.getMessage(), Toast.LENGTH_SHORT).show();
                UnityPlayer.UnitySendMessage("CallbackHandler", "ShareFail", "ShareFail");
            }
        };

        // The SDK is initialized before the callback manager and dialogs are created, since those
        // rely on it.
        FacebookSdk.sdkInitialize(appActivity);
        // Holds the App Link target of the launching intent. It is null when the app was not
        // opened through an App Link.
        targetUrl = AppLinks.getTargetUrlFromInboundIntent(appActivity, appActivity.getIntent());
         callbackManager = CallbackManager.Factory.create();
         shareDialog = new ShareDialog(appActivity);
        // Share results arrive only through callbackManager, so the activity must forward its
        // results to onActivityResult below.
        shareDialog.registerCallback(callbackManager, mShareCallback);
        shareLinkContentBuilder = new ShareLinkContent.Builder();

        loginCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(loginCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Toast.makeText(ShareService.this.appActivity, "login success", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(ShareService.this.appActivity, "login cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(ShareService.this.appActivity, "login fail", Toast.LENGTH_SHORT).show();
            }
        });

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken currentToken) {
                accessToken = currentToken;
                if (accessToken != null) {

                }
            }
        };

        accessToken = AccessToken.getCurrentAccessToken();

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (currentProfile != null) {
                    Uri profilePhotoUri = currentProfile.getProfilePictureUri(100, 100);
                    String name = currentProfile.getName();
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(name).append("|").append(profilePhotoUri.toString());
                }
            }
        };

    }


    /**
     * The shared link is always the store url field and the quote is des. Without a network
     * connection, ShareFail is sent at once so Unity still gets a result.
     */
    public void pushLink(String title, String des, String pretures) {

        if (!CommonCoreUtil.isNetworkConnected(appActivity)) {
            Toast.makeText(appActivity, "No internet connection!", Toast.LENGTH_SHORT).show();
            UnityPlayer.UnitySendMessage("CallbackHandler", "ShareFail", "ShareFail");
            return;
        }


        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote( des )
                   .setContentUrl(Uri.parse(url))
                    .build();
            if (content != null && shareDialog != null) {
                shareDialog.show(content);
            } else {
                UnityPlayer.UnitySendMessage("CallbackHandler", "ShareFail", "ShareFail");
            }
        } else {
            Toast.makeText(appActivity, "share fail", Toast.LENGTH_SHORT).show();
            ///分享失败
            UnityPlayer.UnitySendMessage("CallbackHandler", "ShareFail", "ShareFail");
        }
    }

    /**
     * The url parameter shadows the field. The link comes from this.url and the parameter text
     * becomes the quote.
     */
    public void pushMessenger(String url,String des,String pretures){
        if (!CommonCoreUtil.isNetworkConnected(appActivity)) {
            Toast.makeText(appActivity, "No internet connection!", Toast.LENGTH_SHORT).show();
            UnityPlayer.UnitySendMessage("CallbackHandler", "ShareFail", "ShareFail");
            return;
        }
        MessageDialog messageDialog = new MessageDialog(appActivity);
        // A new dialog is registered on the shared callbackManager on every call, so its result
        // also comes back through onActivityResult.
        messageDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                UnityPlayer.UnitySendMessage("CallbackHandler", "ShareSuc", "ShareSuc");
            }

            @Override
            public void onCancel() {
                Toast.makeText(appActivity, "share fail", Toast.LENGTH_SHORT).show();
                ///分享失败
                UnityPlayer.UnitySendMessage("CallbackHandler", "ShareFail", "ShareFail");
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(appActivity, "share fail", Toast.LENGTH_SHORT).show();

                ///分享失败
                UnityPlayer.UnitySendMessage("CallbackHandler", "ShareFail", "ShareFail");
            }
        });
        ShareLinkContent content = new ShareLinkContent.Builder()

                .setContentUrl(Uri.parse(this.url))
                .setQuote(url)
                .build();
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            messageDialog.show(content);

        }else {
            ///分享失败
            UnityPlayer.UnitySendMessage("CallbackHandler", "ShareFail", "ShareFail");
        }
    }

    public void pushSharePhoto(String url,String des,String pretures){

    }



    public boolean isLoggedIn() {
        return accessToken != null;
    }

    public void onLogin() {
        if (!CommonCoreUtil.isNetworkConnected(appActivity)) {
            Toast.makeText(appActivity, "No internet connection!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isLoggedIn()) {
            return;
        }

        LoginManager.getInstance().logInWithReadPermissions(appActivity, Arrays.asList("public_profile"));
    }

    public void onLogout() {
        LoginManager.getInstance().logOut();
    }

    public void launchMarket() {
        if (!CommonCoreUtil.isNetworkConnected(appActivity)) {
            Toast.makeText(appActivity, "No internet connection!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Retries the current intent when init found no App Link target; with none, the game's
        // store page opens.
        if (targetUrl == null) {
            targetUrl = AppLinks.getTargetUrlFromInboundIntent(appActivity, appActivity.getIntent());
        }

        Intent marketIntent = new Intent(Intent.ACTION_VIEW, targetUrl != null ? targetUrl : Uri.parse(url));
        // With no app able to handle the intent, a toast is shown instead of a crash.
        try {
            appActivity.startActivity(marketIntent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(appActivity, " unable to find app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Null checks let this run even if init never created the trackers.
     */
    public void onDestroy() {
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    /**
     * Needs init to have run first, since callbackManager is null before that. Login results go to
     * loginCallbackManager, where the login callback is registered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        loginCallbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Runs the download and the file write off the main thread because both do blocking I/O.
     * strings[0] is the image URL.
     */
    class  Task extends AsyncTask<String , Integer,Void>{


        @Override
        protected Void doInBackground(String... strings) {
                bitmap  = GetImageInputStream( strings[0]  );
            SavaImage(bitmap , appActivity.getFilesDir()+ "" );
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }


    /**
     * Returns null when the URL is malformed, the connection fails or the data does not decode as
     * an image.
     */
    public Bitmap GetImageInputStream(String imageurl) {
        URL url;
        HttpURLConnection connection = null;
        Bitmap bitmap = null;
        try {
            url = new URL(imageurl);
            connection = (HttpURLConnection) url.openConnection();
            // 60000 ms is a 60 s connect timeout. No read timeout is set.
            connection.setConnectTimeout(60000);   //设置连接超时时间
            connection.setDoInput(true);
            connection.setUseCaches(false);  //不缓存本地
            InputStream inputStream = connection.getInputStream();
            //对获取到的输入流进行操作
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return bitmap;

    }

    //保存文件
    public void SavaImage(Bitmap bitmap, String path) {
        // mkdir creates only the last directory level. Each save overwrites userImage.png in path.
        // A null bitmap (a failed download) saves nothing and keeps the earlier image.
        if (bitmap == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        try {
            FileOutputStream fos = new FileOutputStream(path + "/userImage.png");
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

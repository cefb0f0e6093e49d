/*
 * Application-wide setup that initializes Mobile Ads, preloads one app-open ad and watches
 * activity starts. When one of six listed activities starts and no ad is on screen,
 * AppOpenAdManager shows the cached ad. If none is cached, it starts a load so a later start can
 * show one. The manager holds at most one ad: isLoading blocks a second load, and isShowingAd
 * blocks a second show. Dismissing the ad or failing to show it clears it and loads a fresh one.
 * The callbacks passed from here do nothing when the ad finishes.
 */
package singles420.entrision.com.singles420;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.prefs.BaseApplication;

import singles420.entrision.com.singles420.activities.ForgotPasswordActivity;
import singles420.entrision.com.singles420.activities.NewLoginActivity;
import singles420.entrision.com.singles420.activities.NewSignUpActivity;
import singles420.entrision.com.singles420.activities.SplashActivity;

public class MyApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks {

    private AppOpenAdManager appOpenAdManager;
    private Activity currentActivity;

    /**
     * The constructor ignores its argument; all state lives in the three fields below.
     */
    public static class AppOpenAdManager {

        private AppOpenAd appOpenAd = null;
        private boolean isLoading = false;
        private boolean isShowingAd = false;

        public AppOpenAdManager(MyApplication myApplication) {

        }

        private void loadAd(Context context) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoading || isAdAvailable()) {
                return;
            }
            isLoading = true;
            // On failure only isLoading is reset, so the next showAdIfAvailable call tries to load
            // again.
            AppOpenAd.load(
                    context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(),
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoading = false;
                            Log.d("AppOpenAdManager", "Ad was loaded.");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            isLoading = false;
                            Log.d("AppOpenAdManager", loadAdError.getMessage());
                        }
                    });
        }

        private boolean isAdAvailable() {
            return appOpenAd != null;
        }

        // Shows the ad if one isn't already showing.
        public void showAdIfAvailable(@NonNull final Activity activity, @NonNull final AdDismissCallback callback) {
            if (isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
                return;
            }

            // With no ad ready, the caller is notified at once rather than left waiting, and a
            // load begins for the next eligible start.
            if (!isAdAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                callback.onFinished();
                loadAd(activity);
                return;
            }
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Set the reference to null so isAdAvailable() returns false.
                            Log.d("AppOpenAdManager", "Ad dismissed fullscreen content.");
                            appOpenAd = null;
                            isShowingAd = false;
                            callback.onFinished();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // A failed show ends like a dismissal: the stale ad is dropped and a
                            // new one loads.
                            Log.d("AppOpenAdManager", adError.getMessage());
                            appOpenAd = null;
                            isShowingAd = false;
                            callback.onFinished();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d("AppOpenAdManager", "Ad showed fullscreen content.");
                        }
                    });
            // Set before show, so an activity that starts while the ad is up is skipped by the
            // check in onActivityStarted.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }

    public interface AdDismissCallback {
        void onFinished();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Needed so that onActivityStarted is called for every activity in the app.
        registerActivityLifecycleCallbacks(this);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        appOpenAdManager = new AppOpenAdManager(this);
        // Starts loading right after initialize is requested, so an ad may be ready for the first
        // eligible activity start.
        appOpenAdManager.loadAd(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only these six activity types can trigger an ad, and only when none is currently
        // showing; isShowingAd is read directly from the nested manager.
        if((activity instanceof SplashActivity || activity instanceof NewSignUpActivity || activity instanceof NewLoginActivity || activity instanceof ForgotPasswordActivity || activity instanceof ViewProfileActivity || activity instanceof ChatListActivity) && !appOpenAdManager.isShowingAd) {
            currentActivity = activity;
            appOpenAdManager.showAdIfAvailable(activity, new AdDismissCallback() {
                @Override
                public void onFinished() {

                }
            });
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}

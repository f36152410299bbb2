/*
 * Sets up the application process: it wraps the base context for locale and initializes
 * preferences, then at creation plants logging, separates the WebView data directory per process,
 * schedules cache cleanup, initializes preferences and creates a notification channel. Activity
 * lifecycle callbacks record when an activity stops and mark a PIN as required when the next start
 * comes more than three seconds later. attachBaseContext runs before onCreate. onCreate relies on
 * the parent class having injected hsbCoreData during super.onCreate, before this class's own
 * steps run. WorkManager takes its configuration from this class, with a worker factory fed from
 * the dependency graph.
 */
package jp.co.mirito.hsb.application;

import timber.log.Timber;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.LifecycleObserver;

import jp.co.mirito.hsb.workers.CacheCleanupWorker;
import jp.co.mirito.hsb.workers.TokenRegisterWorkerFactory;

import unnamed.ApplicationComponent;
import unnamed.HsbCoreData;
import unnamed.LocaleContextWrapper;
import unnamed.NotificationHelper;
import unnamed.PreferencesManager;

@StabilityInferred(parameters = 0)
public class HSBApplication extends Hilt_HSBApplication implements LifecycleObserver, androidx.work.Configuration.Provider {
    private static final String TAG = HSBApplication.class.getSimpleName();
    public static final HSBApplication.Companion Companion = new HSBApplication.Companion((DefaultConstructorMarker)null);
    public HsbCoreData hsbCoreData;
    public static final int $stable = 8;

    public static final String getTag() {
        return TAG;
    }

    /**
     * Throws Kotlin's UninitializedPropertyAccessException while the field is unset, for example
     * if called from attachBaseContext, which runs before injection.
     */
    public final HsbCoreData getHsbCoreData() {
        HsbCoreData data = this.hsbCoreData;
        if (data == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hsbCoreData");
        }

        return data;
    }

    private final void setWebViewDataDirectorySuffix() {
        // Application.getProcessName needs API 28, so below that nothing is set. The process name
        // becomes the WebView data directory suffix, giving each process its own directory. Any
        // Throwable from the call is caught, and startup goes on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String suffix = Application.getProcessName();

            try {
                WebView.setDataDirectorySuffix(suffix);
            } catch (Throwable e) {
            }

        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        Intrinsics.checkNotNullParameter(base, "base");
        // Runs before LocaleContextWrapper.wrap, so preferences are already initialized when the
        // wrap happens. onCreate initializes them again with the application itself.
        PreferencesManager.Companion.initializeInstance(base);
        // The wrapped context, not the raw one, becomes this application's base context.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        Context baseContext = this.getBaseContext();
        Intrinsics.checkNotNullExpressionValue(baseContext, "baseContext");
        LocaleContextWrapper.wrap(baseContext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Intrinsics.checkNotNullParameter(activity, "activity");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Intrinsics.checkNotNullParameter(activity, "activity");
                Timber.tag(HSBApplication.getTag()).i("[onAppIntoBackground] STARTING");
                // Compares now with the last recorded stop. For example, a stop at 10,000 ms and a
                // start at 13,500 ms gives 3,500 > 3,000, so the PIN is required; a start at
                // 12,000 ms gives 2,000 and leaves the flag as it was. This callback never clears
                // the flag.
                if (System.currentTimeMillis() - HSBApplication.this.getHsbCoreData().getLastStopTime() > 3000L) {
                    HSBApplication.this.getHsbCoreData().setPinRequired(true);
                }

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Intrinsics.checkNotNullParameter(activity, "activity");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Intrinsics.checkNotNullParameter(activity, "activity");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Intrinsics.checkNotNullParameter(activity, "activity");
                // Every activity stop overwrites the time, so the gap is measured from the most
                // recent stop of any activity.
                HSBApplication.this.getHsbCoreData().setLastStopTime(System.currentTimeMillis());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Intrinsics.checkNotNullParameter(activity, "activity");
                Intrinsics.checkNotNullParameter(outState, "outState");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Intrinsics.checkNotNullParameter(activity, "activity");
            }
        });
        this.setWebViewDataDirectorySuffix();
        // ReleaseTree is the only tree planted here, so Timber output follows its filtering.
        Timber.plant(new HSBApplication.ReleaseTree());

        try {
            Context applicationContext = this.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
            // Any Exception while scheduling cleanup is logged through both Timber and Log, and
            // startup continues.
            CacheCleanupWorker.Companion.enqueueCleanup(applicationContext);
        } catch (Exception e) {
            Timber.tag(TAG).e("[onCrate] failed to run cache worker (may have failed due to test case)");
            Log.e(TAG, "[onCreate] failed to run cache worker (may have failed due to test case)");
        }

        PreferencesManager.Companion preferences = PreferencesManager.Companion;
        preferences.initializeInstance(this);
        PreferencesManager manager = preferences.getInstance();
        Intrinsics.checkNotNull(manager);
        // The channel is created only while this preference key has no stored value.
        if (manager.getString("PREF_FLAG_AUDIO_NOTIF_SET") == null) {
            NotificationHelper.Companion.createChannel(this, "unread_channel");
        }

        preferences.initEncryptedBase(this);
        Timber.tag(TAG).i("Shobodroid Application created.");
        Log.d(TAG, "Shobodroid Application created.");
    }

    /**
     * WorkManager starts on demand with this configuration, as no library initializer is merged
     * into the manifest: its worker factory creates TokenRegisterWorker with the graph's
     * DataSession.
     */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        // Each call builds a new factory around a DataSession newly built by the component.
        TokenRegisterWorkerFactory workerFactory = new TokenRegisterWorkerFactory(((ApplicationComponent) this.generatedComponent()).dataSession());
        return new androidx.work.Configuration.Builder().setWorkerFactory(workerFactory).build();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public static final class ReleaseTree extends Timber.Tree {
        public static final int $stable = 0;

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            Intrinsics.checkNotNullParameter(tag, "tag");
            Intrinsics.checkNotNullParameter(message, "message");
            // VERBOSE, DEBUG and INFO are dropped. With a Throwable, WARN and ERROR print only its
            // stack trace, not the message. Without one, WARN and ERROR go to Log.w and Log.e.
            // Example: Timber.e(ex, "x") prints ex's stack trace, and Timber.e("x") logs x at
            // ERROR. ASSERT is dropped in both cases.
            if (priority != Log.VERBOSE && priority != Log.DEBUG && priority != Log.INFO) {
                if (t != null) {
                    if (priority == Log.WARN || priority == Log.ERROR) {
                        t.printStackTrace();
                    }
                } else if (priority == Log.WARN) {
                    Log.w(tag, message);
                } else if (priority == Log.ERROR) {
                    Log.e(tag, message);
                }

            }
        }
    }
}

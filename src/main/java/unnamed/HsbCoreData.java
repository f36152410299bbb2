package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's in-memory state shared through the graph (one instance, HsbCoreDataModule). Also known as
 * model.interfaces.CoreData.
 */
public class HsbCoreData {
    // Same delay as HSBApplication's background check.
    public static final long SHOW_PIN_DELAY = 3000L;

    // The lock flag: written as pinRequired by the application, read as lockRequested.
    private boolean lockRequested;
    // The last stop time: written by the application on stop, set to 0 by BaseActivity to force
    // a lock.
    private long lastStopTime;
    private boolean pinScreenShown;
    private String rootDir;
    private String cacheDir;
    private String userAgent;
    private String fcmToken = "";
    private int fcmRetryCount;
    private boolean hasDownloadFile;
    private boolean samlLoginChecked;
    private boolean samlLoggedIn;
    private final Map<String, Map<String, String>> headers = new HashMap<>();

    public long getLastStopTime() {
        return lastStopTime;
    }

    public void setLastStopTime(long time) {
        lastStopTime = time;
    }

    public void setLastActiveTime(long time) {
        lastStopTime = time;
    }

    public void setPinRequired(boolean required) {
        lockRequested = required;
    }

    public boolean isLockRequested() {
        return lockRequested;
    }

    public void setLockRequested(boolean requested) {
        lockRequested = requested;
    }

    public boolean isLockDue() {
        return System.currentTimeMillis() - lastStopTime > SHOW_PIN_DELAY;
    }

    public void setPinScreenShown(boolean shown) {
        pinScreenShown = shown;
    }

    /**
     * Reads what needs a Context (PinViewModel calls it when the first activity starts): the app's
     * directories.
     */
    public void loadSsoDomain(Context context) {
        rootDir = context.getFilesDir().getAbsolutePath();
        cacheDir = context.getCacheDir().getAbsolutePath();
    }

    public String getRootDir() {
        return rootDir;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String getCachePath() {
        return cacheDir;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmRegistrationId(String token) {
        fcmToken = token == null ? "" : token;
    }

    public int getFcmRetryCount() {
        return fcmRetryCount;
    }

    /**
     * Asks Firebase Messaging for the token; the result is stored through setFcmRegistrationId.
     */
    public void requestFcmToken() {
        fcmRetryCount++;
        try {
            com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(this::setFcmRegistrationId);
        } catch (RuntimeException e) {
            timber.log.Timber.tag("HsbCoreData").w("[requestFcmToken] " + e);
        }
    }

    public void onAuthSeedStored() {
        fcmRetryCount = 0;
    }

    public boolean getHasDownloadFile() {
        return hasDownloadFile;
    }

    public void updateDownloadFileState(boolean hasDownloadFile) {
        this.hasDownloadFile = hasDownloadFile;
    }

    /**
     * A navigation is held back while the PIN screen covers the page.
     */
    public boolean shouldBlockNavigation() {
        return pinScreenShown;
    }

    /**
     * The WebView cache is cleared after a lock was asked for.
     */
    public boolean shouldClearCache() {
        return lockRequested;
    }

    public Map<String, String> getHeaders(String url) {
        return headers.get(url);
    }

    public void storeHeaders(String host, Map<String, String> values) {
        headers.put(host, values);
    }

    public boolean isSamlLoginChecked() {
        return samlLoginChecked;
    }

    public boolean isSamlLoggedIn() {
        return samlLoggedIn;
    }
}

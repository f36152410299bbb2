/*
 * Posts and clears system notifications on one channel, given by the id and name passed to the
 * constructor. Every path that reaches the notification manager first checks whether the user has
 * enabled notifications for the app and returns silently if not. showNotification may first create
 * the channel, then builds a tap-to-open notification and posts it only when the
 * POST_NOTIFICATIONS permission is granted. Creating the channel also records a preference flag
 * through the PreferencesManager singleton. The Companion offers the same enabled check plus
 * helpers that create or delete a channel by id without keeping an instance.
 */
package unnamed;

import timber.log.Timber;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import jp.co.mirito.hsb.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationHelper {
    /**
     * Sentinel for clearNotification: passing -1 cancels every notification from the app instead
     * of a single id.
     */
    private static final int ALL_NOTIFICATIONS = -1;
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;
    private static final String TAG = NotificationHelper.class.getSimpleName();
    private final Context context;
    private final String channelId;
    private final String channelName;

    public NotificationHelper(Context mContext, String id, String name) {
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        this.context = mContext;
        this.channelId = id;
        this.channelName = name;
    }

    /**
     * Does nothing before API 26, since channels exist only from that level. The channel plays the
     * default notification sound with sonification attributes and shows a badge. Re-creating a
     * channel whose id already exists does not change its importance or sound, so the first
     * importance used for an id stays in force.
     */
    private final void createChannel(int importance) {
        if (!Companion.isNotificationsEnabled(this.context)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            NotificationChannel notificationChannel = new NotificationChannel(this.channelId, this.channelName, importance);
            notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);
            notificationChannel.setShowBadge(true);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.context);
            Intrinsics.checkNotNullExpressionValue(notificationManager, "from(mContext)");
            notificationManager.createNotificationChannel(notificationChannel);
            // Remember that the channel with sound has been set up.
            PreferencesManager.Companion preferences = PreferencesManager.Companion;
            // initializeInstance must run before getInstance. The null check covers a missing
            // instance, in which case the flag is not written.
            preferences.initializeInstance(this.context);
            PreferencesManager preferencesManager = preferences.getInstance();
            if (preferencesManager != null) {
                preferencesManager.putString("PREF_FLAG_AUDIO_NOTIF_SET", "TRUE");
            }
        }
    }

    /**
     * The debug log runs before the enabled check, so it appears even when nothing is cancelled.
     */
    public final void clearNotification(int notificationId) {
        Timber.tag(TAG).d("Clearing Notification");
        if (!Companion.isNotificationsEnabled(this.context)) {
            return;
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.context);
        Intrinsics.checkNotNullExpressionValue(notificationManager, "from(mContext)");
        // For example clearNotification(-1) cancels all notifications, while clearNotification(5)
        // cancels only the one posted with id 5.
        if (notificationId == ALL_NOTIFICATIONS) {
            notificationManager.cancelAll();
        } else {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Title, message and badge may be null; intent is required and is changed in place.
     */
    public final void showNotification(String title, String message, String badge, int notificationId, Integer importance, Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (!Companion.isNotificationsEnabled(this.context)) {
            return;
        }
        // With a null importance no channel is created here, so on API 26+ the channel must
        // already exist for the notification to show.
        if (importance != null) {
            createChannel(importance.intValue());
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.context);
        Intrinsics.checkNotNullExpressionValue(notificationManager, "from(mContext)");
        // setFlags replaces any flags already on the caller's intent instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is used on every call with no update flag. An existing PendingIntent
        // whose intent filter-matches this one is therefore returned as is, with its earlier
        // extras.
        PendingIntent launchIntent = PendingIntent.getActivity(this.context.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context.getApplicationContext(), this.channelId);
        // Auto-cancel removes the notification when it is tapped, and the timestamp is the moment
        // of building.
        builder.setContentIntent(launchIntent).setTicker(message).setSmallIcon(R.drawable.ic_notification_one).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(title).setContentText(message);
        if (badge != null) {
            try {
                // For example badge "3" sets the count to 3, while "abc" throws
                // NumberFormatException, which is logged. The notification is then still posted
                // without a count.
                builder.setNumber(Integer.parseInt(badge));
            } catch (Exception e) {
                Timber.tag(TAG).d(Intrinsics.stringPlus("Failed to parse badge, ignoring ", badge));
                e.printStackTrace();
            }
        }
        Notification n = builder.build();
        Intrinsics.checkNotNullExpressionValue(n, "builder.build()");
        // The notification is built before this check, but without the runtime permission the
        // method returns without posting it.
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        notificationManager.notify(notificationId, n);
    }

    // The companion's @JvmStatic form, for the Kotlin callers.
    public static boolean isNotificationsEnabled(Context context) {
        return Companion.isNotificationsEnabled(context);
    }

    /**
     * Only instance is the static Companion field; its methods need no NotificationHelper
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Sets up the app's channel with sound; HSBApplication calls it while the flag is absent.
         */
        public final void createChannel(Context context, String channelId) {
            // Goes through the same enabled check, API-level check and preference write as the
            // instance method.
            new NotificationHelper(context, channelId, "Unread Notification").createChannel(NotificationManager.IMPORTANCE_DEFAULT);
        }

        /**
         * Reflects the user's app-level notification setting; channel-level blocking is not
         * considered here.
         */
        public final boolean isNotificationsEnabled(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            Intrinsics.checkNotNullExpressionValue(notificationManager, "from(context)");
            return notificationManager.areNotificationsEnabled();
        }

        /**
         * Deletes only when notifications are enabled, the API level is 26+, channelId is non-null
         * and that channel exists. In every other case, including disabled notifications, the
         * channel is left in place.
         */
        public final void deleteChannel(Context context, String channelId) {
            Intrinsics.checkNotNullParameter(context, "context");
            if (isNotificationsEnabled(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    Intrinsics.checkNotNullExpressionValue(notificationManager, "from(context)");
                    if (channelId != null && notificationManager.getNotificationChannel(channelId) != null) {
                        notificationManager.deleteNotificationChannel(channelId);
                    }
                }
            }
        }
    }
}

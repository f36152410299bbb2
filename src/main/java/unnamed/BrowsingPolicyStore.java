/*
 * Keeps one browsing policy (HSB id, version and entries) as JSON under a single preferences key,
 * with the version and entries also held in fields. The constructor reads the current HSB id from
 * SecureCredentials and then calls loadPolicy. loadPolicy drops any stored policy whose id differs
 * from that id. putPolicyDictData stores a whole policy, and putEntryData stores only the entries.
 * clearEntries and resetData reload from storage. When PreferencesManager has no instance, reads
 * find nothing and writes are skipped, but the fields still change.
 */
package unnamed;

import timber.log.Timber;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.mirito.hsb.data.remote.PolicyDict;

import org.json.JSONException;

public final class BrowsingPolicyStore implements BrowsingPolicy {
    public static final Companion Companion = new Companion();
    private static final String TAG;
    private final Context context;
    private final AnalyticsTracker firebaseAnalytics;
    private String mHsbId;
    private String mVersion;
    private PolicyDict.Entries cachedEntries;

    public BrowsingPolicyStore(Context context, AnalyticsTracker firebaseAnalytics) {
        this.context = context;
        this.firebaseAnalytics = firebaseAnalytics;
        SecureCredentials secureCredentials = new SecureCredentials(context, firebaseAnalytics);
        secureCredentials.initEncKeyWithHSBID();
        // The id read here is what loadPolicy checks stored policies against, so it must be set
        // before loadPolicy runs.
        this.mHsbId = secureCredentials.readHSBId();
        PreferencesManager preferences = PreferencesManager.Companion.getInstance();
        if (preferences != null) {
            preferences.getString("HDE_HSB_BROWSING_POLICY");
        }
        this.loadPolicy();
    }

    private final void loadPolicy() {
        PreferencesManager preferences = PreferencesManager.Companion.getInstance();
        String json = null;
        if (preferences != null) {
            json = preferences.getString("HDE_HSB_BROWSING_POLICY");
        }
        String hsbId = null;
        String version = null;
        PolicyDict.Entries entries = null;
        boolean failed = false;
        try {
            // A missing stored value is parsed as an empty object instead of failing, so the id
            // check below decides whether storage is cleared.
            final PolicyDict policyDict = (PolicyDict) BrowserUtils.fromJson(json == null ? "{}" : json, PolicyDict.class);
            hsbId = policyDict.getHsbId();
            version = policyDict.getVersion();
            entries = policyDict.getEntries();
        }
        catch (Exception ex) {
            // Any exception here, including a parse error or a wrong type, marks the load as
            // failed and is only logged.
            Timber.tag(BrowsingPolicyStore.TAG).d("[initBrowsingPolicyInternal] failed to read in policy dict.", ex);
            failed = true;
            entries = null;
        }
        // A stored policy only counts when it was written for the current HSB id.
        if (failed || hsbId == null || !hsbId.equals(this.mHsbId)) {
            // For example, if the stored id is "A" and the current id is "B", the key is removed,
            // the version becomes "" and the entries become null.
            this.clearStorage();
            version = "";
            entries = null;
        }
        this.mVersion = version;
        this.cachedEntries = entries;
        if (entries != null) {
            final List<PolicyDict.Bookmark> bookmarks = entries.getBookmarks();
            if (bookmarks != null) {
                final List<CharSequence> list = new ArrayList<>();
                for (final PolicyDict.Bookmark bookmark : bookmarks) {
                    // Each bookmark contributes its icon hint, or its URL when the hint is null;
                    // empty values are skipped.
                    CharSequence charSequence = bookmark.getIconHint();
                    if (charSequence == null) {
                        charSequence = bookmark.getUrl();
                    }
                    if (charSequence.length() > 0) {
                        list.add(charSequence);
                    }
                }
            }
        }
    }

    @Override
    public void clearBookmarks() {
        // Only the cached entries change; the stored JSON keeps its bookmarks until the next write
        // or reload.
        final PolicyDict.Entries cachedEntries = this.cachedEntries;
        if (cachedEntries != null) {
            cachedEntries.setBookmarks(null);
        }
    }

    @Override
    public void clearEntries() {
        final PreferencesManager preferences = PreferencesManager.Companion.getInstance();
        if (preferences != null) {
            preferences.remove("HDE_HSB_BROWSING_POLICY");
        }
        this.mVersion = "";
        this.cachedEntries = null;
        // The key was just removed, so this reload takes the empty-policy path and clears storage
        // again.
        this.loadPolicy();
    }

    @Override
    public void clearStorage() {
        // The cached version and entries are left as they are.
        final PreferencesManager preferences = PreferencesManager.Companion.getInstance();
        if (preferences != null) {
            preferences.remove("HDE_HSB_BROWSING_POLICY");
        }
    }

    public final Context getContext() {
        return this.context;
    }

    @Override
    public PolicyDict.Entries getEntryList() {
        return this.cachedEntries;
    }

    public final AnalyticsTracker getFirebaseAnalytics() {
        return this.firebaseAnalytics;
    }

    @Override
    public String getHsbId() {
        return this.mHsbId;
    }

    @Override
    public String getVersion() {
        return this.mVersion;
    }

    /**
     * The new entries replace the cache and are stored. If a policy is already stored, its id and
     * version are kept; otherwise the PolicyDict is built from this id and the cached version.
     */
    @Override
    public void putEntryData(final String entriesJson) {
        try {
            // The JSON helpers throw JSONException without declaring it.
            if (false) {
                throw (JSONException) null;
            }
            final PreferencesManager.Companion companion = PreferencesManager.Companion;
            final PreferencesManager preferences = companion.getInstance();
            String json = null;
            if (preferences != null) {
                json = preferences.getString("HDE_HSB_BROWSING_POLICY");
            }
            PolicyDict policyDict;
            // An empty stored string counts as having no stored policy, so the current id and
            // version are used.
            if (json != null && json.length() > 0) {
                policyDict = (PolicyDict) BrowserUtils.fromJson(json, PolicyDict.class);
            }
            else {
                policyDict = null;
            }
            // A null argument keeps the current cached entries, but storage is still rewritten
            // from them.
            if (entriesJson != null) {
                this.cachedEntries = (PolicyDict.Entries) BrowserUtils.fromJson(entriesJson, PolicyDict.Entries.class);
            }
            if (policyDict != null) {
                // The stored version overwrites the cached one.
                this.mVersion = policyDict.getVersion();
                policyDict = new PolicyDict(policyDict.getHsbId(), this.mVersion, this.cachedEntries);
            }
            if (policyDict == null) {
                policyDict = new PolicyDict(this.mHsbId, this.mVersion, this.cachedEntries);
            }
            final PreferencesManager storage = companion.getInstance();
            if (storage != null) {
                storage.putString("HDE_HSB_BROWSING_POLICY", BrowserUtils.toJson(policyDict));
            }
        }
        catch (JSONException ex) {
            // Only JSONException is caught here; any other exception reaches the caller.
            Timber.tag(BrowsingPolicyStore.TAG).d("JSONException in putEntries: " + ex);
        }
    }

    @Override
    public void putPolicyDictData(final String policyDictJSONData) {
        try {
            // The JSON helpers throw JSONException without declaring it.
            if (false) {
                throw (JSONException) null;
            }
            final PolicyDict policyDict = (PolicyDict) BrowserUtils.fromJson(policyDictJSONData, PolicyDict.class);
            final CharSequence hsbId = policyDict.getHsbId();
            // A missing or empty id is filled with the current id. A different non-empty id is
            // stored as given, and the next loadPolicy then drops that policy.
            if (hsbId == null || hsbId.length() == 0) {
                policyDict.setHsbId(this.mHsbId);
            }
            final PreferencesManager preferences = PreferencesManager.Companion.getInstance();
            if (preferences != null) {
                preferences.putString("HDE_HSB_BROWSING_POLICY", BrowserUtils.toJson(policyDict));
            }
            // A null version or null entries leave the cached value unchanged, so the cache can
            // keep entries that the stored JSON no longer has.
            if (policyDict.getVersion() != null) {
                this.mVersion = policyDict.getVersion();
            }
            if (policyDict.getEntries() != null) {
                this.cachedEntries = policyDict.getEntries();
            }
        }
        catch (JSONException ex) {
            Timber.tag(BrowsingPolicyStore.TAG).d("JSONException in putEntries: " + ex);
        }
    }

    @Override
    public void resetData() {
        // The value read here is not used; the reload then rebuilds the fields from storage and
        // discards unsaved cache changes such as clearBookmarks.
        final PreferencesManager preferences = PreferencesManager.Companion.getInstance();
        if (preferences != null) {
            preferences.getString("HDE_HSB_BROWSING_POLICY");
        }
        this.loadPolicy();
    }

    @Override
    public void setHsbId(final String mHsbId) {
        // Only the in-memory id changes; nothing is reloaded, so the next loadPolicy compares
        // stored policies against this new id.
        this.mHsbId = mHsbId;
    }

    static {
        TAG = BrowsingPolicyStore.class.getSimpleName();
    }

    public static final class Companion
    {
        private Companion() {
        }
    }
}

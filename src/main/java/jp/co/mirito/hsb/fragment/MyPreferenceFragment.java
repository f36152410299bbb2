/*
 * Drives a settings screen inflated from R.xml.prefs. onCreate reads the browsing policy, then
 * removes the cookie, form-data and debug categories or disables autofill toggles and deletes
 * their stored flags. onViewCreated subscribes to three LiveData streams of an activity-scoped
 * ConfigViewModel and then asks it to refresh. refreshCustomPrefsView sets each preference's
 * checked, enabled and visible state from PreferencesManager string flags and Credentials, and
 * attaches this fragment as listener. Toggle changes are written back as a stored "1" or a removed
 * key, while clicks and PIN actions are handed to the view model.
 */
package jp.co.mirito.hsb.fragment;

import timber.log.Timber;
import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LiveData;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import java.util.List;

import jp.co.mirito.hsb.R;
import jp.co.mirito.hsb.data.remote.PolicyDict;
import jp.co.mirito.hsb.model.interfaces.Credentials;
import jp.co.mirito.hsb.viewmodel.ConfigViewModel;

import unnamed.AppInfo;
import unnamed.BasePreferenceFragment;
import unnamed.BrowserUtils;
import unnamed.BrowsingPolicy;
import unnamed.CookieStore;
import unnamed.ConfigPrefsState;
import unnamed.FingerprintUtils;
import unnamed.HsbCoreData;
import unnamed.PreferenceEntry;
import unnamed.PreferencesManager;
import unnamed.SignalEvent;

/**
 * Acts as both change and click listener for its own preferences; the policy flags below are set
 * in onCreate and decide which sections refreshCustomPrefsView and onPreferenceChange act on.
 */
@StabilityInferred(parameters = 0)
public final class MyPreferenceFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public static final int $stable = 8;
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "MyPreferenceFragment";
    /**
     * Must be set before onCreate, a refresh or any listener callback reads it, because
     * getCredentials throws while it is null.
     */
    public Credentials credentials;
    /**
     * onCreate catches the exception thrown while this is null and keeps the default flags, but
     * togglePinLock reads it without a catch.
     */
    public BrowsingPolicy browsingPolicy;
    public HsbCoreData hsbCoreData;
    /**
     * Defaults to false, so the cookie category is removed and skipped unless the policy's entry
     * list turns it on; allowFormData below works the same way for form data.
     */
    private boolean allowCookie;
    private boolean allowFormData;
    /**
     * Defaults to true; only a policy entry list can clear it, which disables the password
     * autofill toggle and deletes its flag in onCreate. rememberUsername below does the same for
     * usernames.
     */
    private boolean rememberPassword = true;
    private boolean rememberUsername = true;
    /**
     * Holds the last unseen value from the view model's notifications stream and decides whether
     * the notifications category and its off entry are shown.
     */
    private boolean notificationsEnabled = true;
    /**
     * Resolved on first getValue, not at construction; store, extras and factory all come from the
     * host activity, so fragments on that activity share one ConfigViewModel instance.
     */
    private final Lazy configViewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(ConfigViewModel.class), new ActivityViewModelStoreProvider(this), new CreationExtrasProvider(null, this), new ViewModelFactoryProvider(this));

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * The first call creates or fetches the view model and needs the fragment attached to an
     * activity; registerViewModels makes that first call from onViewCreated.
     */
    private final ConfigViewModel getConfigViewModel() {
        return (ConfigViewModel) this.configViewModelLazy.getValue();
    }

    /**
     * Re-derives every custom preference's state from stored flags, credentials and the policy
     * flags, and re-attaches listeners. Each step sets an absolute value, so running it again
     * after any change simply reapplies the current state. Every findPreference result may be null
     * when the key is not in the XML or was removed in onCreate, hence the guards.
     */
    private final void refreshCustomPrefsView() {
        Timber.tag(TAG).d("refreshCustomPrefsView [Start]");
        Preference hsbIdPreference = findPreference("prefHSBId");
        if (hsbIdPreference != null) {
            hsbIdPreference.setSummary(getCredentials().readHSBId());
        }
        Context context = getContext();
        Preference setDeviceAuthPreference = findPreference("prefSetDeviceAuthenticationFromQRCode");
        Preference clearDeviceAuthPreference = findPreference("prefClearDeviceAuthentication");
        PreferencesManager.Companion companion = PreferencesManager.Companion;
        // The shared manager may be null; each read below then falls back to unchecked or false.
        PreferencesManager preferencesManager = companion.getInstance();
        String nightModeSelection;
        // The selection is stored as text and only a value Boolean.parseBoolean accepts turns it
        // on: "true" or "TRUE" gives true, while "1" or a missing key gives false.
        boolean advancedNightMode = (preferencesManager == null || (nightModeSelection = preferencesManager.getString("advanced_or_simple_night_mode_selection")) == null) ? false : Boolean.parseBoolean(nightModeSelection);
        String authSeed = getCredentials().readAuthSeed();
        Timber.tag(TAG).d("authSeed present: " + (authSeed != null));
        // Null and "" both count as empty. With no seed the set-from-QR entry is enabled and clear
        // is disabled; with a seed it is the reverse, so one of the two is enabled at a time.
        boolean authSeedEmpty = true;
        if (authSeed != null && !Intrinsics.areEqual(authSeed, "")) {
            authSeedEmpty = false;
        }
        if (setDeviceAuthPreference != null) {
            setDeviceAuthPreference.setEnabled(authSeedEmpty);
        }
        if (clearDeviceAuthPreference != null) {
            clearDeviceAuthPreference.setEnabled(!authSeedEmpty);
        }
        if (setDeviceAuthPreference != null) {
            setDeviceAuthPreference.setOnPreferenceClickListener(this);
        }
        if (clearDeviceAuthPreference != null) {
            clearDeviceAuthPreference.setOnPreferenceClickListener(this);
        }
        Preference notificationsOffPreference = findPreference("prefNotificationsOff");
        Preference notificationsCategory = findPreference("prefCatNotificationsSetting");
        // When notifications are off, the category and off entry are hidden and the entry's click
        // listener is removed; the category's enabled state is only changed on the true branch.
        if (this.notificationsEnabled) {
            if (notificationsCategory != null) {
                notificationsCategory.setVisible(true);
            }
            if (notificationsCategory != null) {
                notificationsCategory.setEnabled(true);
            }
            if (notificationsOffPreference != null) {
                notificationsOffPreference.setVisible(true);
            }
            if (notificationsOffPreference != null) {
                notificationsOffPreference.setEnabled(true);
            }
            if (notificationsOffPreference != null) {
                notificationsOffPreference.setOnPreferenceClickListener(this);
            }
        } else {
            if (notificationsCategory != null) {
                notificationsCategory.setVisible(false);
            }
            if (notificationsOffPreference != null) {
                notificationsOffPreference.setVisible(false);
            }
            if (notificationsOffPreference != null) {
                notificationsOffPreference.setEnabled(false);
            }
            if (notificationsOffPreference != null) {
                notificationsOffPreference.setOnPreferenceClickListener(null);
            }
        }
        Preference overrideDefaultPagePreference = findPreference("prefOverrideDefaultPage");
        if (overrideDefaultPagePreference != null) {
            // Checked means the flag key exists at all, whatever its value; onPreferenceChange
            // stores "1" or removes the key to keep that meaning. The cast needs the XML to
            // declare this key as a two-state preference, otherwise it throws ClassCastException;
            // the same holds for each cast below.
            TwoStatePreference twoStatePreference = (TwoStatePreference) overrideDefaultPagePreference;
            PreferencesManager manager = companion.getInstance();
            twoStatePreference.setChecked((manager != null ? manager.getString("pref_skip_start_page") : null) != null);
            overrideDefaultPagePreference.setOnPreferenceChangeListener(this);
        }
        Preference enablePinPreference = findPreference("prefEnablePIN");
        // PIN state gates three entries: enable-PIN is checked, change-PIN is enabled, and
        // fingerprint can be checked or enabled only when a PIN exists.
        boolean hasUserPin = getCredentials().hasUserPin();
        if (enablePinPreference != null) {
            ((TwoStatePreference) enablePinPreference).setChecked(hasUserPin);
        }
        Preference changePinPreference = findPreference("prefChangePIN");
        if (changePinPreference != null) {
            changePinPreference.setEnabled(hasUserPin);
        }
        Preference fingerprintPreference = findPreference("prefEnableFingerprint");
        if (fingerprintPreference != null) {
            TwoStatePreference twoStatePreference = (TwoStatePreference) fingerprintPreference;
            PreferencesManager manager = companion.getInstance();
            String fingerprintSetting = manager != null ? manager.getString("enable_fingerprint") : null;
            // Example: PIN set, enable_fingerprint stored, isAvailable false gives checked true
            // and enabled false, so the saved choice shows but cannot be toggled; with no PIN both
            // are false even if the flag is stored.
            twoStatePreference.setChecked(hasUserPin && fingerprintSetting != null);
            // Without a context the availability check is skipped and treated as unavailable.
            boolean fingerprintAvailable = context != null ? FingerprintUtils.isAvailable(context) : false;
            twoStatePreference.setEnabled(hasUserPin && fingerprintAvailable);
            fingerprintPreference.setOnPreferenceChangeListener(this);
        }
        if (enablePinPreference != null) {
            enablePinPreference.setOnPreferenceChangeListener(this);
        }
        if (changePinPreference != null) {
            changePinPreference.setOnPreferenceClickListener(this);
        }
        Preference autoFillUsernamePreference = findPreference("prefAutoFillUsername");
        if (autoFillUsernamePreference != null) {
            TwoStatePreference twoStatePreference = (TwoStatePreference) autoFillUsernamePreference;
            PreferencesManager manager = companion.getInstance();
            twoStatePreference.setChecked((manager != null ? manager.getString("autofill_username") : null) != null);
            autoFillUsernamePreference.setOnPreferenceChangeListener(this);
        }
        Preference autoFillPasswordPreference = findPreference("prefAutoFillPassword");
        if (autoFillPasswordPreference != null) {
            TwoStatePreference twoStatePreference = (TwoStatePreference) autoFillPasswordPreference;
            PreferencesManager manager = companion.getInstance();
            twoStatePreference.setChecked((manager != null ? manager.getString("autofill_password") : null) != null);
            autoFillPasswordPreference.setOnPreferenceChangeListener(this);
        }
        // Only reached when the policy allows cookies; when it does not, onCreate has already
        // removed the cookie category and onPreferenceChange ignores the key.
        if (this.allowCookie) {
            Preference acceptCookiePreference = findPreference("prefAcceptCookie");
            if (acceptCookiePreference != null) {
                TwoStatePreference twoStatePreference = (TwoStatePreference) acceptCookiePreference;
                PreferencesManager manager = companion.getInstance();
                twoStatePreference.setChecked((manager != null ? manager.getString("save_cookie") : null) != null);
                acceptCookiePreference.setOnPreferenceChangeListener(this);
            }
            Preference clearCookiePreference = findPreference("prefClearCookie");
            if (clearCookiePreference != null) {
                CookieManager cookieManager = CookieStore.companion.getCookieManager();
                // Clear is enabled only when the WebView CookieManager reports stored cookies; a
                // null manager counts as having none.
                clearCookiePreference.setEnabled(cookieManager != null ? cookieManager.hasCookies() : false);
                clearCookiePreference.setOnPreferenceClickListener(this);
            }
        }
        if (this.allowFormData) {
            Preference saveFormDataPreference = findPreference("prefSaveFormData");
            if (saveFormDataPreference != null) {
                TwoStatePreference twoStatePreference = (TwoStatePreference) saveFormDataPreference;
                PreferencesManager manager = companion.getInstance();
                twoStatePreference.setChecked((manager != null ? manager.getString("save_formdata") : null) != null);
                saveFormDataPreference.setOnPreferenceChangeListener(this);
            }
            Preference clearFormDataPreference = findPreference("prefClearFormData");
            if (clearFormDataPreference != null) {
                // Enabled from the saved-form-data flag in Credentials rather than from a
                // PreferencesManager key.
                clearFormDataPreference.setEnabled(getCredentials().getIsSavedFormData());
                clearFormDataPreference.setOnPreferenceClickListener(this);
            }
        }
        // These entries keep no state here; they are always enabled and their clicks reach the
        // view model through onPreferenceClick.
        Preference userAgentPreference = findPreference("prefChangeUserAgent");
        if (userAgentPreference != null) {
            userAgentPreference.setEnabled(true);
        }
        if (userAgentPreference != null) {
            userAgentPreference.setOnPreferenceClickListener(this);
        }
        Preference languagePreference = findPreference("prefLanguageSelection");
        if (languagePreference != null) {
            languagePreference.setEnabled(true);
        }
        if (languagePreference != null) {
            languagePreference.setOnPreferenceClickListener(this);
        }
        Preference nightModePreference = findPreference("prefNightMode");
        if (nightModePreference != null) {
            nightModePreference.setEnabled(true);
        }
        if (nightModePreference != null) {
            nightModePreference.setOnPreferenceClickListener(this);
        }
        Preference nightModeAdvancedPreference = findPreference("prefNightModeAdvancedSimple");
        if (nightModeAdvancedPreference != null) {
            nightModeAdvancedPreference.setEnabled(true);
        }
        if (nightModeAdvancedPreference != null) {
            nightModeAdvancedPreference.setOnPreferenceClickListener(this);
        }
        // Checked from the stored selection parsed at the top, then read back from the widget to
        // decide the web entry's visibility.
        if (nightModeAdvancedPreference != null) {
            ((TwoStatePreference) nightModeAdvancedPreference).setChecked(advancedNightMode);
        }
        Preference nightModeWebPreference = findPreference("prefNightModeWeb");
        // Reading the widget means a missing toggle counts as unchecked, which hides and disables
        // the web night-mode entry and removes its listener.
        boolean isAdvancedChecked = nightModeAdvancedPreference != null ? ((TwoStatePreference) nightModeAdvancedPreference).isChecked() : false;
        if (isAdvancedChecked) {
            if (nightModeWebPreference != null) {
                nightModeWebPreference.setVisible(true);
            }
            if (nightModeWebPreference != null) {
                nightModeWebPreference.setEnabled(true);
            }
            if (nightModeWebPreference != null) {
                nightModeWebPreference.setOnPreferenceClickListener(this);
            }
        } else {
            if (nightModeWebPreference != null) {
                nightModeWebPreference.setVisible(false);
            }
            if (nightModeWebPreference != null) {
                nightModeWebPreference.setEnabled(false);
            }
            if (nightModeWebPreference != null) {
                nightModeWebPreference.setOnPreferenceClickListener(null);
            }
        }
        Preference aboutPreference = findPreference("prefAbout");
        if (aboutPreference != null) {
            // The possibly null context is passed straight to the summary builder.
            aboutPreference.setSummary(AppInfo.INSTANCE.getAboutSummary(context));
        }
        if (aboutPreference != null) {
            aboutPreference.setEnabled(true);
        }
        if (aboutPreference != null) {
            aboutPreference.setOnPreferenceClickListener(this);
        }
    }

    /**
     * Must run after the view exists: each observer is bound to getViewLifecycleOwner, which
     * throws before the view is created and stops delivery when the view is destroyed. Each
     * handler marks its payload as handled, applied or seen, so a value LiveData hands again to a
     * new observer is not acted on twice.
     */
    private final void registerViewModels() {
        Timber.tag(TAG).d("[registerViewModels] Registering...");
        ConfigViewModel configViewModel = getConfigViewModel();
        Timber.tag(TAG).d("[registerViewModels] Registering Refresh Channel...");
        LiveData refreshState = configViewModel.getRefreshState();
        final class RefreshChannelHandler extends Lambda implements Function1 {
            RefreshChannelHandler() {
                super(1);
            }

            public final void handleRefreshEvent(ConfigPrefsState configPrefsState) {
                // Only an explicit FALSE triggers a refresh; a null handled flag is skipped
                // because areEqual(null, FALSE) is false. The flag is set before refreshing.
                if (Intrinsics.areEqual(configPrefsState.getHandled(), Boolean.FALSE)) {
                    Timber.tag(MyPreferenceFragment.TAG).d("[registerViewModels] about to run refreshCustomPrefsView");
                    configPrefsState.setHandled(Boolean.TRUE);
                    MyPreferenceFragment.this.refreshCustomPrefsView();
                }
            }

            @Override
            public Object invoke(Object configPrefsState) {
                handleRefreshEvent((ConfigPrefsState) configPrefsState);
                return Unit.INSTANCE;
            }
        }
        refreshState.observe(getViewLifecycleOwner(), new FunctionObserver(new RefreshChannelHandler()));
        Timber.tag(TAG).d("[registerViewModels] Registering Pref Interaction Channel...");
        LiveData customPrefs = configViewModel.getCustomPrefs();
        final class PreferenceInteractionHandler extends Lambda implements Function1 {
            PreferenceInteractionHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object list) {
                invoke((List) list);
                return Unit.INSTANCE;
            }

            /**
             * Each entry is applied once: it is flagged before use, a TRUE or null applied flag
             * skips it, a null enabled value leaves the preference as it is, and a key with no
             * matching preference is ignored but still marked applied.
             */
            public final void invoke(List<PreferenceEntry> list) {
                for (PreferenceEntry preferenceEntry : list) {
                    if (Intrinsics.areEqual(preferenceEntry.getApplied(), Boolean.FALSE)) {
                        preferenceEntry.setApplied(Boolean.TRUE);
                        Preference preference = MyPreferenceFragment.this.findPreference(preferenceEntry.getKey());
                        Boolean enabled = preferenceEntry.getEnabled();
                        if (enabled != null) {
                            boolean enabledValue = enabled.booleanValue();
                            if (preference != null) {
                                preference.setEnabled(enabledValue);
                            }
                        }
                    }
                }
            }
        }
        customPrefs.observe(getViewLifecycleOwner(), new FunctionObserver(new PreferenceInteractionHandler()));
        LiveData<SignalEvent> notificationsEnabled = configViewModel.getNotificationsEnabled();
        final class PreferenceStateHandler extends Lambda implements Function1 {
            PreferenceStateHandler() {
                super(1);
            }

            /**
             * Redraws only when the value differs from the cached flag, e.g. cached true and event
             * false hides the notification entries; an equal value is just marked seen. A null
             * seen flag is skipped.
             */
            public final void handleStateUpdate(SignalEvent signalEvent) {
                if (Intrinsics.areEqual(signalEvent.getSeen(), Boolean.FALSE)) {
                    if (signalEvent.getData() != MyPreferenceFragment.this.notificationsEnabled) {
                        MyPreferenceFragment.this.notificationsEnabled = signalEvent.getData();
                        MyPreferenceFragment.this.refreshCustomPrefsView();
                    }
                    signalEvent.setSeen(Boolean.TRUE);
                }
            }

            @Override
            public Object invoke(Object signalEvent) {
                handleStateUpdate((SignalEvent) signalEvent);
                return Unit.INSTANCE;
            }
        }
        notificationsEnabled.observe(getViewLifecycleOwner(), new FunctionObserver(new PreferenceStateHandler()));
        // Called after all three observers are attached, so whatever it publishes on these streams
        // is received by this fragment.
        configViewModel.refreshPrefsView();
    }

    /**
     * change selects between setting a new PIN and changing one with oldPin; togglePinLock calls
     * it with false and null.
     */
    private final void updatePinLock(boolean change, String oldPin) {
        getConfigViewModel().showPinDialog(change, oldPin);
    }

    /**
     * Handles a tap on the enable-PIN switch: without a PIN it opens the set-PIN dialog; with a
     * PIN it offers to disable it unless the policy's forcePin is non-zero, which posts an error
     * message instead. A missing entry list counts as forcePin 0.
     */
    private final void togglePinLock() {
        if (!getCredentials().hasUserPin()) {
            updatePinLock(false, null);
            return;
        }
        PolicyDict.Entries entryList = getBrowsingPolicy().getEntryList();
        if ((entryList != null ? entryList.getForcePin() : 0) == 0) {
            getConfigViewModel().showDisablePinDialog();
            return;
        }
        ConfigViewModel configViewModel = getConfigViewModel();
        String string = getString(R.string.msg_pin_lock_will_not_disable);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.msg_pin_lock_will_not_disable)");
        configViewModel.postErrorDialog(string);
    }

    /**
     * Throws UninitializedPropertyAccessException while the field is null; the trailing return
     * null is never reached because that call always throws.
     */
    public final BrowsingPolicy getBrowsingPolicy() {
        BrowsingPolicy browsingPolicy = this.browsingPolicy;
        if (browsingPolicy != null) {
            return browsingPolicy;
        }
        Intrinsics.throwUninitializedPropertyAccessException("browsingPolicy");
        return null;
    }

    /**
     * Same pattern as getBrowsingPolicy: throws while the field is null.
     */
    public final Credentials getCredentials() {
        Credentials credentials = this.credentials;
        if (credentials != null) {
            return credentials;
        }
        Intrinsics.throwUninitializedPropertyAccessException("credentials");
        return null;
    }

    /**
     * super.onCreate of the preference fragment inflates the screen through onCreatePreferences
     * first, so the findPreference calls below see the XML entries.
     */
    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception, including the unset browsingPolicy, is printed and ignored, leaving
        // cookies and form data off and both remember flags on.
        try {
            PolicyDict.Entries entryList = getBrowsingPolicy().getEntryList();
            if (entryList != null) {
                this.allowCookie = entryList.getAllowCookie();
                this.allowFormData = entryList.getAllowFormdata();
                this.rememberPassword = entryList.getRememberPassword();
                this.rememberUsername = entryList.getRememberUsername();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing the category takes it off the screen, and refreshCustomPrefsView skips cookie
        // work because allowCookie stays false.
        if (!this.allowCookie) {
            Preference cookieCategory = findPreference("prefCategoryCookie");
            if (cookieCategory != null) {
                getPreferenceScreen().removePreference(cookieCategory);
            }
        }
        Timber.tag(TAG).d("[onCreate] allowSavePass: " + this.rememberPassword);
        // The toggle is disabled rather than removed, and its stored flag is deleted so autofill
        // stops even if it was on; the next refresh shows it unchecked.
        if (!this.rememberPassword) {
            Timber.tag(TAG).d("[onCreate] Hiding Password");
            Preference passwordPreference = findPreference("prefAutoFillPassword");
            if (passwordPreference != null) {
                passwordPreference.setEnabled(false);
            }
            PreferencesManager manager = PreferencesManager.Companion.getInstance();
            if (manager != null) {
                manager.remove("autofill_password");
            }
        }
        Timber.tag(TAG).d("[onCreate] allowSaveUser: " + this.rememberUsername);
        if (!this.rememberUsername) {
            Timber.tag(TAG).d("[onCreate] Hiding Save User");
            Preference usernamePreference = findPreference("prefAutoFillUsername");
            if (usernamePreference != null) {
                usernamePreference.setEnabled(false);
            }
            PreferencesManager manager = PreferencesManager.Companion.getInstance();
            if (manager != null) {
                manager.remove("autofill_username");
            }
        }
        if (!this.allowFormData) {
            Preference formDataCategory = findPreference("prefCategoryFormData");
            if (formDataCategory != null) {
                getPreferenceScreen().removePreference(formDataCategory);
            }
        }
        // The debug category is removed whenever it is present, whatever the policy says.
        Preference debugCategory = findPreference("prefCategoryDebugMenu");
        if (debugCategory != null) {
            getPreferenceScreen().removePreference(debugCategory);
        }
    }

    /**
     * Inflates the tree from R.xml.prefs under rootKey; every key looked up elsewhere must exist
     * there, or findPreference returns null and that step is skipped.
     */
    @Override // androidx.preference.PreferenceFragmentCompat
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs, rootKey);
    }

    /**
     * Returning true lets the toggle commit the new value and false keeps the old one. Each toggle
     * branch casts newValue to Boolean and stores it as a "1" flag or removes the key, matching
     * how refreshCustomPrefsView reads it.
     */
    @Override // androidx.preference.Preference.OnPreferenceChangeListener
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Intrinsics.checkNotNullParameter(preference, "preference");
        Intrinsics.checkNotNullParameter(newValue, "newValue");
        Timber.tag(TAG).d(preference + " changed to " + newValue);
        if (Intrinsics.areEqual(preference.getKey(), "prefEnablePIN")) {
            // Returns false so the switch does not flip by itself; the PIN dialogs decide the
            // outcome, and a later refresh reads the checked state from hasUserPin.
            togglePinLock();
            return false;
        }
        if (Intrinsics.areEqual(preference.getKey(), "prefEnableFingerprint")) {
            if (((Boolean) newValue).booleanValue()) {
                PreferencesManager manager = PreferencesManager.Companion.getInstance();
                if (manager != null) {
                    manager.putString("enable_fingerprint", "1");
                }
            } else {
                PreferencesManager manager = PreferencesManager.Companion.getInstance();
                if (manager != null) {
                    manager.remove("enable_fingerprint");
                }
            }
            return true;
        }
        if (Intrinsics.areEqual(preference.getKey(), "prefAutoFillUsername")) {
            if (((Boolean) newValue).booleanValue()) {
                PreferencesManager manager = PreferencesManager.Companion.getInstance();
                if (manager != null) {
                    manager.putString("autofill_username", "1");
                }
            } else {
                PreferencesManager manager = PreferencesManager.Companion.getInstance();
                if (manager != null) {
                    manager.remove("autofill_username");
                }
                // Turning username autofill off also clears the stored username while writing back
                // the current password, so only that half of the saved SSO pair is dropped; the
                // password branch below does the mirror image.
                String password = getCredentials().readSSOUsernameAndPassword().get("password");
                getCredentials().storeSSOUsernameAndPassword(null, password);
            }
            return true;
        }
        if (Intrinsics.areEqual(preference.getKey(), "prefAutoFillPassword")) {
            if (((Boolean) newValue).booleanValue()) {
                PreferencesManager manager = PreferencesManager.Companion.getInstance();
                if (manager != null) {
                    manager.putString("autofill_password", "1");
                }
            } else {
                PreferencesManager manager = PreferencesManager.Companion.getInstance();
                if (manager != null) {
                    manager.remove("autofill_password");
                }
                String username = getCredentials().readSSOUsernameAndPassword().get("username");
                getCredentials().storeSSOUsernameAndPassword(username, null);
            }
            return true;
        }
        // Checked together with the policy flag, so with cookies disallowed a change to this key
        // falls through and returns false; form data below works the same way.
        if (this.allowCookie && Intrinsics.areEqual(preference.getKey(), "prefAcceptCookie")) {
            if (((Boolean) newValue).booleanValue()) {
                PreferencesManager manager = PreferencesManager.Companion.getInstance();
                if (manager != null) {
                    manager.putString("save_cookie", "1");
                }
            } else {
                PreferencesManager manager = PreferencesManager.Companion.getInstance();
                if (manager != null) {
                    manager.remove("save_cookie");
                }
            }
            return true;
        }
        if (this.allowFormData && Intrinsics.areEqual(preference.getKey(), "prefSaveFormData")) {
            if (((Boolean) newValue).booleanValue()) {
                PreferencesManager manager = PreferencesManager.Companion.getInstance();
                if (manager != null) {
                    manager.putString("save_formdata", "1");
                }
            } else {
                PreferencesManager manager = PreferencesManager.Companion.getInstance();
                if (manager != null) {
                    manager.remove("save_formdata");
                }
            }
            return true;
        }
        if (Intrinsics.areEqual(preference.getKey(), "prefOverrideDefaultPage")) {
            if (((Boolean) newValue).booleanValue()) {
                PreferencesManager manager = PreferencesManager.Companion.getInstance();
                if (manager != null) {
                    manager.putString("pref_skip_start_page", "1");
                }
            } else {
                PreferencesManager manager = PreferencesManager.Companion.getInstance();
                if (manager != null) {
                    manager.remove("pref_skip_start_page");
                }
            }
            return true;
        }
        // Only the switched-on case reaches the inner lookup, and both on and off fall through to
        // return false, so this listener never commits the new value.
        if (Intrinsics.areEqual(preference.getKey(), "prefNightModeAdvancedSimple") && ((Boolean) newValue).booleanValue()) {
            Preference selectionPreference = findPreference("advanced_or_simple_night_mode_selection");
            if (selectionPreference != null) {
                selectionPreference.setShouldDisableView((Boolean) newValue);
            }
        }
        return false;
    }

    /**
     * Every click is forwarded to the view model by key and returns false, so the preference's own
     * default click handling still runs; a preference without a key throws at the null check.
     */
    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "preference");
        Timber.tag(TAG).d(preference + " clicked");
        ConfigViewModel configViewModel = getConfigViewModel();
        String key = preference.getKey();
        Intrinsics.checkNotNullExpressionValue(key, "preference.key");
        configViewModel.onPreferenceClicked(key);
        return false;
    }

    /**
     * Observers are registered here rather than in onCreate because they need the view lifecycle
     * owner; the background colour is computed from the view's own context.
     */
    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        view.setBackgroundColor(BrowserUtils.getPreferenceBackgroundColor(context));
        Timber.tag(TAG).d("[onViewCreated] registerViewModels");
        registerViewModels();
    }
}

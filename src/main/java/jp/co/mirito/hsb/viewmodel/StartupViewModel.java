/*
 * Drives the startup flow: it reads the auth seed and PIN length from Credentials and the forced
 * PIN length from BrowsingPolicy, then either signals a jump to the main screen or posts a
 * StartupState for the wizard to show. Each outcome leaves through its own MutableLiveData,
 * exposed read-only through the getters. Because every update uses postValue, the methods can run
 * off the main thread, but a value posted a moment ago may not yet be returned by getValue. Back
 * navigation steps through the wizard states in reverse, and the track methods post analytics
 * events tagged with the SSO domain.
 */
package jp.co.mirito.hsb.viewmodel;

import timber.log.Timber;
import kotlin.jvm.internal.DefaultConstructorMarker;
import android.app.Application;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.mirito.hsb.R;
import jp.co.mirito.hsb.data.remote.PolicyDict;
import jp.co.mirito.hsb.model.interfaces.Credentials;

import unnamed.AnalyticsEvent;
import unnamed.BrowsingPolicy;
import unnamed.SignalEvent;
import unnamed.StartupState;
import unnamed.StringResources;

/** ViewModel for the startup flow */
@StabilityInferred(parameters = 0)
public final class StartupViewModel extends AndroidViewModel {
    /**
     * Holds no state; its public constructor only forwards to the private one and ignores the
     * marker.
     */
    public static final StartupViewModel.Companion companion = new StartupViewModel.Companion((DefaultConstructorMarker)null);
    private final Credentials credentials;
    private final BrowsingPolicy browsingPolicy;
    private final MutableLiveData navigationEvent;
    private final MutableLiveData stateLiveData;
    private final MutableLiveData mainEvent;
    private final MutableLiveData passcodeEvent;
    private final MutableLiveData analyticsEvent;
    public static final String TAG = "StartupVM";
    public static final int $stable;

    public StartupViewModel(Application application, Credentials credentials, BrowsingPolicy browsingPolicy) {
        super(application);
        this.credentials = credentials;
        this.browsingPolicy = browsingPolicy;
        this.navigationEvent = new MutableLiveData();
        this.stateLiveData = new MutableLiveData();
        this.mainEvent = new MutableLiveData();
        this.passcodeEvent = new MutableLiveData();
        this.analyticsEvent = new MutableLiveData();
    }

    // Fills in the default arguments selected by the mask bits.
    public static void setStartupStateDefaults$default(StartupViewModel viewModel, StartupState.StartupStateType state, Integer args, String signal, Boolean backNavigation, int mask, Object marker) {
        // Bit 2 resets args to 0, bit 4 resets signal to null and bit 8 resets backNavigation to
        // false; state is never defaulted. For example 14 resets all three, 12 keeps args, 10
        // keeps signal and 6 keeps backNavigation.
        if ((mask & 2) != 0) {
            args = 0;
        }

        if ((mask & 4) != 0) {
            signal = null;
        }

        if ((mask & 8) != 0) {
            backNavigation = false;
        }

        viewModel.setStartupState(state, args, signal, backNavigation);
    }

    public final void routeToInitialState() {
        CharSequence authSeed = this.credentials.readAuthSeed();
        boolean needsAuth = authSeed == null || authSeed.length() == 0;
        PolicyDict.Entries entries = this.browsingPolicy.getEntryList();
        // With no policy entries the minimum is 0, so a PIN length of 0 or more never triggers the
        // passcode step.
        int minLength = entries != null ? entries.getForcePin() : 0;
        Timber.tag("StartupVM").d("needsAuth minLength: " + minLength + " vs actualLength: " + this.credentials.getPinLength());
        // For example a policy minimum of 6 and a stored PIN of length 4 gives 4 < 6, so the
        // passcode state is chosen.
        boolean needsPassCode = this.credentials.getPinLength() < minLength;
        Timber.tag("StartupVM").d("needsAuth: " + needsAuth + " needsPassCode: " + needsPassCode);
        // A missing auth seed wins over a short PIN, so registration always comes before the
        // passcode step.
        if (needsAuth) {
            setStartupStateDefaults$default(this, StartupState.StartupStateType.STARTUP_STATE, null, null, null, 14, null);
        } else if (needsPassCode) {
            // Mask 12 keeps minLength as args so the passcode screen receives the required length.
            setStartupStateDefaults$default(this, StartupState.StartupStateType.PASSCODE_STATE, minLength, null, null, 12, null);
        } else {
            // Mask 10 keeps the success message in signal while args and backNavigation take their
            // defaults.
            setStartupStateDefaults$default(this, StartupState.StartupStateType.DONE_STATE, null, StringResources.getString(this, R.string.registration_success_message), null, 10, null);
        }

    }

    public final void navigateToMain() {
        this.mainEvent.postValue(new SignalEvent(true));
    }

    public final void handleBackNavigation() {
        // Reads the last value actually delivered; a state posted but not yet dispatched is not
        // seen here.
        StartupState current = (StartupState) this.stateLiveData.getValue();
        if (current != null) {
            // A null state, or any state other than these three, leaves navigation unchanged.
            switch (current.getType()) {
                case SETUP_STATE:
                    // Mask 6 keeps backNavigation true, so the screen can tell a backward step
                    // from a forward one.
                    setStartupStateDefaults$default(this, StartupState.StartupStateType.STARTUP_STATE, null, null, true, 6, null);
                    break;
                case ABOUT_STATE:
                    setStartupStateDefaults$default(this, StartupState.StartupStateType.SETUP_STATE, null, null, true, 6, null);
                    break;
                case REGISTER_STATE:
                    setStartupStateDefaults$default(this, StartupState.StartupStateType.SETUP_STATE, null, null, true, 6, null);
                    break;
                default:
                    break;
            }
        }

    }

    public final LiveData getNavigationEvent() {
        return this.navigationEvent;
    }

    public final LiveData getStateLiveData() {
        return this.stateLiveData;
    }

    public final LiveData getMainEvent() {
        return this.mainEvent;
    }

    public final LiveData getPasscodeEvent() {
        return this.passcodeEvent;
    }

    public final LiveData getAnalyticsEvent() {
        return this.analyticsEvent;
    }

    public final void decideNavigation() {
        CharSequence authSeed = this.credentials.readAuthSeed();
        boolean needsAuth = authSeed == null || authSeed.length() == 0;
        PolicyDict.Entries entries = this.browsingPolicy.getEntryList();
        int minLength = entries != null ? entries.getForcePin() : 0;
        Timber.tag("StartupVM").d("needsAuth minLength: " + minLength + " vs actualLength: " + this.credentials.getPinLength());
        boolean needsPassCode = this.credentials.getPinLength() < minLength;
        // Goes to main only when registered and either the PIN is long enough or the force-close
        // flag is set. For example seed present, PIN length 4, minimum 6 and force-close true
        // gives main; otherwise routeToInitialState re-reads the same values and picks the wizard
        // state.
        if (!needsAuth && (!needsPassCode || this.credentials.getForceCloseWizard())) {
            this.navigateToMain();
        } else {
            this.routeToInitialState();
        }

    }

    public final void ignorePinAndContinue() {
        // Stores the flag before posting, so an observer reacting to the signal already sees it
        // set.
        this.credentials.setIgnorePinForNow(true);
        this.passcodeEvent.postValue(new SignalEvent(true));
    }

    public final void trackPasscodeSetupWizard() {
        String domain = this.credentials.readSSODomain();
        // A null domain is sent as "Blank", so the parameter is never null.
        if (domain == null) {
            domain = "Blank";
        }

        // LinkedHashMap keeps parameters in insertion order.
        Map param = new LinkedHashMap();
        param.put("file_open_tenant", domain);
        AnalyticsEvent event = new AnalyticsEvent("passcode_setup_wizard", param, false);
        this.analyticsEvent.postValue(event);
    }

    public final void trackScanSetupWizard() {
        String domain = this.credentials.readSSODomain();
        if (domain == null) {
            domain = "Blank";
        }

        Map param = new LinkedHashMap();
        param.put("file_open_tenant", domain);
        AnalyticsEvent event = new AnalyticsEvent("scan_setup_wizard", param, false);
        this.analyticsEvent.postValue(event);
    }

    public final void trackStartSetupWizard() {
        String domain = this.credentials.readSSODomain();
        if (domain == null) {
            domain = "Blank";
        }

        Map param = new LinkedHashMap();
        param.put("file_open_tenant", domain);
        AnalyticsEvent event = new AnalyticsEvent("start_setup_wizard", param, false);
        this.analyticsEvent.postValue(event);
    }

    public final void setStartupState(StartupState.StartupStateType state, Integer args, String signal, Boolean backNavigation) {
        Timber.tag("StartupVM").d("[setStartupViewState] state: " + state);
        // Observers get the state on the main thread; if several posts happen before dispatch,
        // only the last one is delivered.
        this.stateLiveData.postValue(new StartupState(state, args, signal, backNavigation, null, 16, null));
    }

    public final void showErrorState(String errorText) {
        // The error text travels in the signal slot; args and backNavigation are left null.
        this.stateLiveData.postValue(new StartupState(StartupState.StartupStateType.ERROR_STATE, null, errorText, null, null, 26, null));
    }

    /**
     * Separate from mainEvent: this stream fires the generic navigation signal, while
     * navigateToMain uses mainEvent.
     */
    public final void emitNavigationEvent() {
        this.navigationEvent.postValue(new SignalEvent(true));
    }

    static {
        $stable = 8;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

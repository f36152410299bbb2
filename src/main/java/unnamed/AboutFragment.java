/*
 * Runs a multi-step wizard screen. Its layout holds eight panels: start, setup, about, register,
 * passcode, processing, done and error. Each show method makes exactly one of them visible and
 * hides the rest. Clicks on buttons and toolbar items never change panels directly; they call the
 * startup or config view model. The panel changes only when the startup view model's state
 * LiveData emits a StartupState, which the state handler maps to the matching show method.
 * Registration errors and refresh events from the config view model are fed back into the startup
 * view model, so they also reach the screen through that one state stream.
 */
package unnamed;

import timber.log.Timber;
import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.airbnb.lottie.LottieAnimationView;

import jp.co.mirito.hsb.R;
import jp.co.mirito.hsb.fragment.FunctionObserver;
import jp.co.mirito.hsb.viewmodel.ConfigViewModel;
import jp.co.mirito.hsb.viewmodel.StartupViewModel;

/**
 * Every view field is null until onCreateView runs, and stays null for any id the layout lacks.
 * That is why every use below checks for null and skips the step instead of failing.
 */
@StabilityInferred(parameters = 0)
public final class AboutFragment extends Fragment {
    /**
     * Tag that the preference-refresh handler passes to Timber.
     */
    private static final String TAG = "AboutFragment";
    /**
     * Holds no state and no members besides its two constructors.
     */
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;

    /**
     * The panels, together with startView below, are toggled as a group by every show method. A
     * new panel must be set to GONE in each of them, or it will stay visible across states.
     */
    private View setupView;
    private View aboutView;
    private View registerView;
    private View passcodeView;
    private View processingView;
    private View doneView;
    private View errorView;
    /**
     * The buttons are only stored here; what each one does is set by the click listeners in
     * onCreateView.
     */
    private Button setupButton;
    private Button aboutButton;
    private Button okButton;
    private Button qrCodeButton;
    private Button screenLockButton;
    private Button doneButton;
    private Button returnButton;
    /**
     * Filled by showPasscodeState and showErrorState. The done message has no field; it is looked
     * up inside doneView on each call.
     */
    private TextView passcodeWarningText;
    private TextView errorText;
    /**
     * Both animations restart from the first frame each time their panel is shown.
     */
    private LottieAnimationView setupAnimation;
    private LottieAnimationView registerAnimation;
    /**
     * The navigation icon and listener are replaced by setToolbarNavigation on every state change.
     */
    private Toolbar toolbar;
    private View startView;
    /**
     * Resolved on the first getValue, not at construction. The store provider returns the host
     * activity's ViewModelStore, so the instance is shared with the activity and its other
     * fragments and outlives this fragment's view. The first access needs the fragment attached,
     * because the providers call requireActivity.
     */
    private final Lazy startupViewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(StartupViewModel.class), new StartupStoreProvider(this), new StartupExtrasProvider(null, this), new StartupFactoryProvider(this));
    /**
     * Built the same way for ConfigViewModel, so the same activity-scoped rules apply to it.
     */
    private final Lazy configViewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(ConfigViewModel.class), new ConfigStoreProvider(this), new ConfigExtrasProvider(null, this), new ConfigFactoryProvider(this));


    private final StartupViewModel getStartupViewModel() {
        return (StartupViewModel) this.startupViewModelLazy.getValue();
    }

    /**
     * Back handling is left entirely to the view model; the fragment changes no panel itself.
     */
    private final void navigateBack() {
        getStartupViewModel().handleBackNavigation();
    }

    /**
     * Listener target that onCreateView installs. setToolbarNavigation replaces it as soon as the
     * first state is shown.
     */
    private static final void onNavigationClick(AboutFragment aboutFragment, View view) {
        aboutFragment.navigateBack();
    }

    /**
     * Asks for the initial state again. The panels are redrawn by the resulting state emission,
     * not by this method.
     */
    private static final void onReturnClick(AboutFragment aboutFragment, View view) {
        aboutFragment.getStartupViewModel().routeToInitialState();
    }

    /**
     * Returns true when the click is consumed. The settings item calls ignorePinAndContinue, and
     * the exit item is consumed with no action. Any other item, or a null item, returns false, so
     * the toolbar's default handling can continue.
     */
    private static final boolean onMenuItemClick(AboutFragment aboutFragment, MenuItem menuItem) {
        if (menuItem != null) {
            if (menuItem.getItemId() == R.id.menu_settings) {
                aboutFragment.getStartupViewModel().ignorePinAndContinue();
                return true;
            }
            // The exit item is consumed without further action
            return menuItem.getItemId() == R.id.menu_exit_wizard;
        }
        return false;
    }

    /**
     * Records the tap first, then requests SETUP_STATE. The setup panel and its animation appear
     * only when the observer receives that state.
     */
    private static final void onSetupClick(AboutFragment aboutFragment, View view) {
        aboutFragment.getStartupViewModel().trackStartSetupWizard();
        // Mask 14 keeps the default values of the last three arguments
        StartupViewModel.setStartupStateDefaults$default(aboutFragment.getStartupViewModel(), StartupState.StartupStateType.SETUP_STATE, null, null, null, 14, null);
    }

    /**
     * Only requests ABOUT_STATE; showAboutState runs when the state observer delivers it.
     */
    private static final void onAboutClick(AboutFragment aboutFragment, View view) {
        StartupViewModel.setStartupStateDefaults$default(aboutFragment.getStartupViewModel(), StartupState.StartupStateType.ABOUT_STATE, null, null, null, 14, null);
    }

    /**
     * Requests REGISTER_STATE, which restarts the register animation once the state is observed.
     */
    private static final void onOkClick(AboutFragment aboutFragment, View view) {
        StartupViewModel.setStartupStateDefaults$default(aboutFragment.getStartupViewModel(), StartupState.StartupStateType.REGISTER_STATE, null, null, null, 14, null);
    }

    /**
     * Records the tap, then sets PROCESSING_STATE, then emits the navigation event. The processing
     * panel is therefore requested before the event goes out.
     */
    private static final void onQrCodeClick(AboutFragment aboutFragment, View view) {
        aboutFragment.getStartupViewModel().trackScanSetupWizard();
        StartupViewModel.setStartupStateDefaults$default(aboutFragment.getStartupViewModel(), StartupState.StartupStateType.PROCESSING_STATE, null, null, null, 14, null);
        aboutFragment.getStartupViewModel().emitNavigationEvent();
    }

    /**
     * Records the tap, then asks the shared config view model to show the PIN dialog. No state is
     * set here, so the visible panel stays as it is until a view model emits.
     */
    private static final void onScreenLockClick(AboutFragment aboutFragment, View view) {
        aboutFragment.getStartupViewModel().trackPasscodeSetupWizard();
        aboutFragment.getConfigViewModel().showPinDialog(false, null);
    }

    /**
     * The next destination is chosen by decideNavigation; no state is set here.
     */
    private static final void onDoneClick(AboutFragment aboutFragment, View view) {
        aboutFragment.getStartupViewModel().decideNavigation();
    }

    /**
     * Registers three observers, all bound to the view lifecycle, so they are removed when the
     * view is destroyed. Between the first and second registration it asks for the initial state.
     * It must run after every view field is assigned, because the handlers read those fields.
     */
    private final void observeViewModels() {
        StartupViewModel startupViewModel = getStartupViewModel();
        LiveData<StartupState> stateLiveData = startupViewModel.getStateLiveData();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        // Maps each StartupState type to one show method. Types not listed fall into the empty
        // default branch and change nothing.
        final class StartupStateHandler extends Lambda implements Function1 {
            StartupStateHandler() {
                super(1);
            }

            public final void onStateChanged(StartupState startupState) {
                AboutFragment aboutFragment;
                String message;
                StartupState.StartupStateType type;
                // A null emission leaves the current panel as it is.
                if (startupState != null) {
                    aboutFragment = AboutFragment.this;
                    type = startupState.getType();
                    switch (type) {
                        case STARTUP_STATE:
                            AboutFragment.applyStartupState(aboutFragment);
                            break;
                        case SETUP_STATE:
                            AboutFragment.applySetupState(aboutFragment);
                            break;
                        case ABOUT_STATE:
                            AboutFragment.applyAboutState(aboutFragment);
                            break;
                        case REGISTER_STATE:
                            AboutFragment.applyRegisterState(aboutFragment);
                            break;
                        case PASSCODE_STATE:
                            // A missing length becomes 0, so the warning is formatted with "0"
                            // instead of failing.
                            Integer passwordLength = startupState.getPasswordLength();
                            AboutFragment.applyPasscodeState(aboutFragment, passwordLength != null ? passwordLength.intValue() : 0);
                            break;
                        case PROCESSING_STATE:
                            AboutFragment.applyProcessingState(aboutFragment);
                            break;
                        case DONE_STATE:
                            // A missing message shows as empty text. For example, a DONE_STATE
                            // with no message clears done_subtext.
                            message = startupState.getMessage();
                            if (message == null) {
                                message = "";
                            }
                            AboutFragment.applyDoneState(aboutFragment, message);
                            break;
                        case ERROR_STATE:
                            // The error text follows the same null-to-empty rule.
                            message = startupState.getMessage();
                            if (message == null) {
                                message = "";
                            }
                            AboutFragment.applyErrorState(aboutFragment, message);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public Object invoke(Object state) {
                onStateChanged((StartupState) state);
                return Unit.INSTANCE;
            }
        }

        // LiveData hands its latest value to a new observer once the view is started. A rebuilt
        // view therefore redraws the current state without a new emission.
        stateLiveData.observe(viewLifecycleOwner, new FunctionObserver(new StartupStateHandler()));
        // Runs each time the view is created, so a rebuilt view resets the wizard to its initial
        // state.
        startupViewModel.routeToInitialState();
        ConfigViewModel configViewModel = getConfigViewModel();
        LiveData<ConfigPrefsState> refreshState = configViewModel.getRefreshState();
        final class ConfigPrefsHandler extends Lambda implements Function1 {
            ConfigPrefsHandler() {
                super(1);
            }

            /**
             * The handled flag is set before acting, so an event that LiveData replays to a later
             * observer is skipped and does not reset the wizard again. A null flag fails the
             * comparison with FALSE, so such an event is never acted on.
             */
            public final void onPrefsChanged(ConfigPrefsState configPrefsState) {
                // Each event is handled only once
                if (Intrinsics.areEqual(configPrefsState.getHandled(), Boolean.FALSE)) {
                    Timber.tag(TAG).d("[registerViewModels] about to run refreshCustomPrefsView");
                    configPrefsState.setHandled(Boolean.TRUE);
                    // Only events that ask for a refresh reset the wizard; the others are just
                    // marked handled.
                    if (configPrefsState.isRefreshRequired()) {
                        AboutFragment.resolveStartupViewModel(AboutFragment.this).routeToInitialState();
                    }
                }
            }

            @Override
            public Object invoke(Object prefsState) {
                onPrefsChanged((ConfigPrefsState) prefsState);
                return Unit.INSTANCE;
            }
        }

        refreshState.observe(getViewLifecycleOwner(), new FunctionObserver(new ConfigPrefsHandler()));
        LiveData<ConfigSubtext> registrationError = configViewModel.getRegistrationError();
        final class ConfigSubtextHandler extends Lambda implements Function1 {
            ConfigSubtextHandler() {
                super(1);
            }

            /**
             * Turns a registration error into ERROR_STATE on the startup view model. The error
             * panel appears only when the state observer receives that state, not here. As in the
             * preference handler, a null handled flag is skipped, and a null message becomes empty
             * text.
             */
            public final void onSubtextChanged(ConfigSubtext configSubtext) {
                // Each event is handled only once
                if (Intrinsics.areEqual(configSubtext.getHandled(), Boolean.FALSE)) {
                    configSubtext.setHandled(Boolean.TRUE);
                    StartupViewModel resolveStartupViewModel = AboutFragment.resolveStartupViewModel(AboutFragment.this);
                    String message = configSubtext.getMessage();
                    if (message == null) {
                        message = "";
                    }
                    resolveStartupViewModel.showErrorState(message);
                }
            }

            @Override
            public Object invoke(Object subtext) {
                onSubtextChanged((ConfigSubtext) subtext);
                return Unit.INSTANCE;
            }
        }

        registrationError.observe(getViewLifecycleOwner(), new FunctionObserver(new ConfigSubtextHandler()));
    }

    /**
     * Passing true installs the back icon and a listener that calls navigateBack. Passing false
     * removes the icon and installs an empty listener. The about, register and setup panels pass
     * true; all other panels pass false.
     */
    private final void setToolbarNavigation(boolean showBack) {
        if (showBack) {
            Toolbar toolbar6 = this.toolbar;
            if (toolbar6 != null) {
                toolbar6.setNavigationIcon(R.drawable.ic_back);
            }
            Toolbar toolbar7 = this.toolbar;
            if (toolbar7 != null) {
                toolbar7.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AboutFragment.this.navigateBack();
                    }
                });
                return;
            }
            return;
        }
        Toolbar toolbar8 = this.toolbar;
        if (toolbar8 != null) {
            toolbar8.setNavigationIcon(null);
        }
        Toolbar toolbar9 = this.toolbar;
        if (toolbar9 != null) {
            // Navigation clicks are ignored while the back icon is hidden
            toolbar9.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Shows only the about panel, with back navigation enabled.
     */
    private final void showAboutState() {
        View view;
        View view2;
        setToolbarNavigation(true);
        View view9 = this.startView;
        if (view9 != null) {
            view9.setVisibility(View.GONE);
        }
        View view10 = this.setupView;
        if (view10 != null) {
            view10.setVisibility(View.GONE);
        }
        View view11 = this.aboutView;
        if (view11 != null) {
            view11.setVisibility(View.VISIBLE);
        }
        View view12 = this.registerView;
        if (view12 != null) {
            view12.setVisibility(View.GONE);
        }
        View view13 = this.passcodeView;
        if (view13 != null) {
            view13.setVisibility(View.GONE);
        }
        View view14 = this.processingView;
        if (view14 != null) {
            view14.setVisibility(View.GONE);
        }
        view = this.doneView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        view2 = this.errorView;
        if (view2 != null) {
            view2.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the done panel and hides the back icon. The message is written into done_subtext,
     * which is looked up inside doneView on each call. It is skipped when doneView is null or has
     * no such child.
     */
    private final void showDoneState(String str) {
        setToolbarNavigation(false);
        View view = this.startView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        View view2 = this.setupView;
        if (view2 != null) {
            view2.setVisibility(View.GONE);
        }
        View view3 = this.aboutView;
        if (view3 != null) {
            view3.setVisibility(View.GONE);
        }
        View view4 = this.registerView;
        if (view4 != null) {
            view4.setVisibility(View.GONE);
        }
        View view5 = this.passcodeView;
        if (view5 != null) {
            view5.setVisibility(View.GONE);
        }
        View view6 = this.processingView;
        if (view6 != null) {
            view6.setVisibility(View.GONE);
        }
        View view7 = this.doneView;
        if (view7 != null) {
            view7.setVisibility(View.VISIBLE);
        }
        View view8 = this.doneView;
        TextView textView = view8 == null ? null : (TextView) view8.findViewById(R.id.done_subtext);
        if (textView != null) {
            textView.setText(str);
        }
        View view9 = this.errorView;
        // The early return skips only the final step, hiding errorView, when that view is null.
        if (view9 == null) {
            return;
        }
        view9.setVisibility(View.GONE);
    }

    /**
     * Shows only the error panel without back navigation, and writes the message into errorText
     * when that view exists.
     */
    private final void showErrorState(String str) {
        setToolbarNavigation(false);
        View view = this.startView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        View view2 = this.setupView;
        if (view2 != null) {
            view2.setVisibility(View.GONE);
        }
        View view3 = this.aboutView;
        if (view3 != null) {
            view3.setVisibility(View.GONE);
        }
        View view4 = this.registerView;
        if (view4 != null) {
            view4.setVisibility(View.GONE);
        }
        View view5 = this.passcodeView;
        if (view5 != null) {
            view5.setVisibility(View.GONE);
        }
        View view6 = this.processingView;
        if (view6 != null) {
            view6.setVisibility(View.GONE);
        }
        View view7 = this.doneView;
        if (view7 != null) {
            view7.setVisibility(View.GONE);
        }
        View view8 = this.errorView;
        if (view8 != null) {
            view8.setVisibility(View.VISIBLE);
        }
        TextView textView = this.errorText;
        if (textView == null) {
            return;
        }
        textView.setText(str);
    }

    /**
     * Shows only the processing panel and hides the back icon. The toolbar offers no way back
     * while processing is shown.
     */
    private final void showProcessingState() {
        setToolbarNavigation(false);
        View view = this.startView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        View view2 = this.setupView;
        if (view2 != null) {
            view2.setVisibility(View.GONE);
        }
        View view3 = this.aboutView;
        if (view3 != null) {
            view3.setVisibility(View.GONE);
        }
        View view4 = this.registerView;
        if (view4 != null) {
            view4.setVisibility(View.GONE);
        }
        View view5 = this.passcodeView;
        if (view5 != null) {
            view5.setVisibility(View.GONE);
        }
        View view6 = this.processingView;
        if (view6 != null) {
            view6.setVisibility(View.VISIBLE);
        }
        View view7 = this.doneView;
        if (view7 != null) {
            view7.setVisibility(View.GONE);
        }
        View view8 = this.errorView;
        if (view8 == null) {
            return;
        }
        view8.setVisibility(View.GONE);
    }

    /**
     * Restarts the register animation first, then shows only the register panel with back
     * navigation.
     */
    private final void showRegisterState() {
        View view;
        View view2;
        // Restart the register animation from its first frame
        LottieAnimationView lottieAnimationView = this.registerAnimation;
        if (lottieAnimationView != null) {
            lottieAnimationView.setProgress(0.0f);
        }
        LottieAnimationView lottieAnimationView2 = this.registerAnimation;
        if (lottieAnimationView2 != null) {
            lottieAnimationView2.clearAnimation();
        }
        LottieAnimationView lottieAnimationView3 = this.registerAnimation;
        if (lottieAnimationView3 != null) {
            lottieAnimationView3.playAnimation();
        }
        setToolbarNavigation(true);
        View view10 = this.startView;
        if (view10 != null) {
            view10.setVisibility(View.GONE);
        }
        View view11 = this.setupView;
        if (view11 != null) {
            view11.setVisibility(View.GONE);
        }
        View view12 = this.aboutView;
        if (view12 != null) {
            view12.setVisibility(View.GONE);
        }
        View view13 = this.registerView;
        if (view13 != null) {
            view13.setVisibility(View.VISIBLE);
        }
        View view14 = this.passcodeView;
        if (view14 != null) {
            view14.setVisibility(View.GONE);
        }
        View view15 = this.processingView;
        if (view15 != null) {
            view15.setVisibility(View.GONE);
        }
        view = this.doneView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        view2 = this.errorView;
        if (view2 != null) {
            view2.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the passcode panel without back navigation. The warning comes from
     * needs_passcode_warning with the length as its format argument; for example, a length of 6 is
     * passed as the string "6".
     */
    private final void showPasscodeState(int passwordLength) {
        setToolbarNavigation(false);
        View view = this.startView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        View view2 = this.setupView;
        if (view2 != null) {
            view2.setVisibility(View.GONE);
        }
        View view3 = this.aboutView;
        if (view3 != null) {
            view3.setVisibility(View.GONE);
        }
        View view4 = this.registerView;
        if (view4 != null) {
            view4.setVisibility(View.GONE);
        }
        View view5 = this.passcodeView;
        if (view5 != null) {
            view5.setVisibility(View.VISIBLE);
        }
        String string = getString(R.string.needs_passcode_warning, String.valueOf(passwordLength));
        TextView textView = this.passcodeWarningText;
        if (textView != null) {
            textView.setText(string);
        }
        View view6 = this.processingView;
        if (view6 != null) {
            view6.setVisibility(View.GONE);
        }
        View view7 = this.doneView;
        if (view7 != null) {
            view7.setVisibility(View.GONE);
        }
        View view8 = this.errorView;
        if (view8 == null) {
            return;
        }
        view8.setVisibility(View.GONE);
    }

    /**
     * Works the same way as showRegisterState, but for the setup panel and setupAnimation.
     */
    private final void showSetupState() {
        View view;
        View view2;
        // Restart the setup animation from its first frame
        LottieAnimationView lottieAnimationView = this.setupAnimation;
        if (lottieAnimationView != null) {
            lottieAnimationView.setProgress(0.0f);
        }
        LottieAnimationView lottieAnimationView2 = this.setupAnimation;
        if (lottieAnimationView2 != null) {
            lottieAnimationView2.clearAnimation();
        }
        LottieAnimationView lottieAnimationView3 = this.setupAnimation;
        if (lottieAnimationView3 != null) {
            lottieAnimationView3.playAnimation();
        }
        setToolbarNavigation(true);
        View view10 = this.startView;
        if (view10 != null) {
            view10.setVisibility(View.GONE);
        }
        View view11 = this.setupView;
        if (view11 != null) {
            view11.setVisibility(View.VISIBLE);
        }
        View view12 = this.aboutView;
        if (view12 != null) {
            view12.setVisibility(View.GONE);
        }
        View view13 = this.registerView;
        if (view13 != null) {
            view13.setVisibility(View.GONE);
        }
        View view14 = this.passcodeView;
        if (view14 != null) {
            view14.setVisibility(View.GONE);
        }
        View view15 = this.processingView;
        if (view15 != null) {
            view15.setVisibility(View.GONE);
        }
        view = this.doneView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        view2 = this.errorView;
        if (view2 != null) {
            view2.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the start panel without back navigation, and slides it from its layout position
     * to an offset of 1 pixel.
     */
    private final void showStartupState() {
        View view;
        View view2;
        setToolbarNavigation(false);
        View view8 = this.startView;
        if (view8 != null) {
            // The offset is reset before animating. Without the reset, a second entry would
            // animate from 1 to 1 and show no movement.
            view8.setTranslationX(0.0f);
        }
        View view9 = this.startView;
        if (view9 != null) {
            view9.setVisibility(View.VISIBLE);
        }
        View view10 = this.startView;
        if (view10 != null) {
            ViewPropertyAnimator animate = view10.animate();
            if (animate != null) {
                animate.translationX(1.0f);
            }
        }
        View view11 = this.setupView;
        if (view11 != null) {
            view11.setVisibility(View.GONE);
        }
        View view12 = this.aboutView;
        if (view12 != null) {
            view12.setVisibility(View.GONE);
        }
        View view13 = this.registerView;
        if (view13 != null) {
            view13.setVisibility(View.GONE);
        }
        View view14 = this.passcodeView;
        if (view14 != null) {
            view14.setVisibility(View.GONE);
        }
        View view15 = this.processingView;
        if (view15 != null) {
            view15.setVisibility(View.GONE);
        }
        view = this.doneView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        view2 = this.errorView;
        if (view2 != null) {
            view2.setVisibility(View.GONE);
        }
    }

    /**
     * The first call creates or fetches the activity-scoped ConfigViewModel. This happens inside
     * observeViewModels while the fragment is attached.
     */
    private final ConfigViewModel getConfigViewModel() {
        return (ConfigViewModel) this.configViewModelLazy.getValue();
    }

    /**
     * Inflates the layout without attaching it to the container, because the fragment manager adds
     * the returned view itself. It then caches every panel, text view and animation, wires the
     * toolbar and the seven buttons, and registers the observers last, since they read those
     * fields.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.start_view, viewGroup, false);
        this.startView = view.findViewById(R.id.viewStart);
        this.setupView = view.findViewById(R.id.view_setup_hsb);
        this.aboutView = view.findViewById(R.id.view_about_hsb);
        this.registerView = view.findViewById(R.id.viewRegister);
        this.passcodeView = view.findViewById(R.id.viewLockPass);
        this.processingView = view.findViewById(R.id.processingView);
        this.doneView = view.findViewById(R.id.doneView);
        this.errorView = view.findViewById(R.id.errorView);
        this.passcodeWarningText = (TextView) view.findViewById(R.id.needs_passcode_warning);
        this.errorText = (TextView) view.findViewById(R.id.error_text);
        this.setupAnimation = (LottieAnimationView) view.findViewById(R.id.setupAnimationView);
        this.registerAnimation = (LottieAnimationView) view.findViewById(R.id.registerAnimationView);
        // The toolbar starts visible, with a back icon and a listener routed through
        // onNavigationClick. setToolbarNavigation replaces both once a state is shown.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.wizard_toolbar);
        this.toolbar = toolbar;
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }
        Toolbar toolbar2 = this.toolbar;
        if (toolbar2 != null) {
            toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    AboutFragment.onNavigationClick(AboutFragment.this, view2);
                }
            });
        }
        Toolbar toolbar3 = this.toolbar;
        if (toolbar3 != null) {
            toolbar3.setVisibility(View.VISIBLE);
        }
        Toolbar toolbar4 = this.toolbar;
        if (toolbar4 != null) {
            // Adds the activity_main menu; clicks on its items go to onMenuItemClick.
            toolbar4.inflateMenu(R.menu.activity_main);
        }
        Toolbar toolbar5 = this.toolbar;
        if (toolbar5 != null) {
            toolbar5.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(MenuItem menuItem) {
                    return AboutFragment.onMenuItemClick(AboutFragment.this, menuItem);
                }
            });
        }
        // Each button is stored and wired only if its id is in the layout. A missing id leaves the
        // field null and the button without a listener.
        Button button = (Button) view.findViewById(R.id.btn_setup);
        this.setupButton = button;
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    AboutFragment.onSetupClick(AboutFragment.this, view2);
                }
            });
        }
        Button button2 = (Button) view.findViewById(R.id.btnAbout);
        this.aboutButton = button2;
        if (button2 != null) {
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    AboutFragment.onAboutClick(AboutFragment.this, view2);
                }
            });
        }
        Button button3 = (Button) view.findViewById(R.id.btnOk);
        this.okButton = button3;
        if (button3 != null) {
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    AboutFragment.onOkClick(AboutFragment.this, view2);
                }
            });
        }
        Button button4 = (Button) view.findViewById(R.id.btn_qrCode);
        this.qrCodeButton = button4;
        if (button4 != null) {
            button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    AboutFragment.onQrCodeClick(AboutFragment.this, view2);
                }
            });
        }
        Button button5 = (Button) view.findViewById(R.id.btn_set_screen_lock);
        this.screenLockButton = button5;
        if (button5 != null) {
            button5.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    AboutFragment.onScreenLockClick(AboutFragment.this, view2);
                }
            });
        }
        Button button6 = (Button) view.findViewById(R.id.btnDone);
        this.doneButton = button6;
        if (button6 != null) {
            button6.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    AboutFragment.onDoneClick(AboutFragment.this, view2);
                }
            });
        }
        Button button7 = (Button) view.findViewById(R.id.btnReturn);
        this.returnButton = button7;
        if (button7 != null) {
            button7.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    AboutFragment.onReturnClick(AboutFragment.this, view2);
                }
            });
        }
        observeViewModels();
        return view;
    }

    /**
     * This method and the static methods after it only forward to the matching private member. The
     * local handler classes in observeViewModels call them.
     */
    public static final StartupViewModel resolveStartupViewModel(AboutFragment aboutFragment) {
        return aboutFragment.getStartupViewModel();
    }

    public static final void applyAboutState(AboutFragment aboutFragment) {
        aboutFragment.showAboutState();
    }

    public static final void applyDoneState(AboutFragment aboutFragment, String str) {
        aboutFragment.showDoneState(str);
    }

    public static final void applyErrorState(AboutFragment aboutFragment, String str) {
        aboutFragment.showErrorState(str);
    }

    public static final void applyProcessingState(AboutFragment aboutFragment) {
        aboutFragment.showProcessingState();
    }

    public static final void applyRegisterState(AboutFragment aboutFragment) {
        aboutFragment.showRegisterState();
    }

    public static final void applyPasscodeState(AboutFragment aboutFragment, int passwordLength) {
        aboutFragment.showPasscodeState(passwordLength);
    }

    public static final void applySetupState(AboutFragment aboutFragment) {
        aboutFragment.showSetupState();
    }

    public static final void applyStartupState(AboutFragment aboutFragment) {
        aboutFragment.showStartupState();
    }

    public static final class Companion {
        /**
         * Takes a marker that is never read and delegates to the private no-argument constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}

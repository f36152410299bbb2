/*
 * Gives a preference fragment Hilt-style injection. A lazily built FragmentComponentManager
 * supplies the component. A context wrapper over the base context is created on first need.
 * onAttach injects once through MyPreferenceFragmentInjector. The fragment must be a
 * MyPreferenceFragment, or the cast in onAttach throws.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceFragmentCompat;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import jp.co.mirito.hsb.fragment.MyPreferenceFragment;

/**
 * PreferenceFragmentCompat that, like the Hilt fragment bases, injects its public fields from the
 * fragment component when attached. Base of MyPreferenceFragment.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat implements GeneratedComponentManager {
    /**
     * volatile, so the unlocked null check in generatedComponent sees a fully constructed manager.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();
    private ContextWrapper contextWrapper;
    private boolean isInjected;
    private boolean disableGetContextFix;

    @Override
    public Context getContext() {
        // After detach, the super context is null and this returns null. If the fix was read as
        // disabled, it instead returns the wrapper kept from before.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    private void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // The flag is read only once, together with the wrapper, from whatever context exists
            // at that moment.
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so that Hilt view models can be created for this fragment.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Makes sure the wrapper exists before injection, even when getContext was never called.
        ensureContextWrapper();
        // Injection runs on the first attach only, and later attaches keep the fields already set.
        if (!isInjected) {
            isInjected = true;
            ((MyPreferenceFragmentInjector) generatedComponent()).injectInto((MyPreferenceFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater over a wrapper so that inflated preference views get the
        // component-aware context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}

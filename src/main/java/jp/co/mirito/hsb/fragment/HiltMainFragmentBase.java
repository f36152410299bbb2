/*
 * Hilt base for the main fragment: on attach it wraps the host context in a component-aware
 * wrapper and injects the subclass once through the generated component. A lazily built,
 * lock-guarded component manager serves both injection and the default view-model factory. Callers
 * of getContext and inflated views receive the wrapped context rather than the raw host, which
 * keeps dependency lookups tied to this fragment.
 */
package jp.co.mirito.hsb.fragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import unnamed.MainFragmentInjector;

/** Type of Base Fragment extended by {@link MainFragment}. */
public abstract class HiltMainFragmentBase extends Fragment
    implements GeneratedComponentManager {
  /**
   * Volatile together with the lock allows double-checked lazy creation; readers outside the lock
   * see null or a complete manager.
   */
  private volatile FragmentComponentManager cachedComponentManager;
  private final Object componentLock = new Object();

  /**
   * Created on the first attach or first non-null getContext call and then reused; later attaches
   * are checked against its activity.
   */
  private ContextWrapper contextWrapper;
  private boolean isInjected;
  /**
   * False until the wrapper exists, which is why getContext returns null before the fragment is
   * first attached.
   */
  private boolean disableGetContextFix;

  HiltMainFragmentBase() {
    isInjected = false;
  }

  @Override
  public Context getContext() {
    // Returns null while the fragment has no base context, unless the flag is set.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  /**
   * Only the first call while the wrapper is null fills both fields; the flag is read from the
   * context present at that time.
   */
  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final FragmentComponentManager componentManager() {
    if (cachedComponentManager == null) {
      synchronized (componentLock) {
        if (cachedComponentManager == null) {
          cachedComponentManager = createComponentManager();
        }
      }
    }
    return cachedComponentManager;
  }

  /**
   * Called at most once per instance, under the lock in componentManager, so overrides must not
   * re-enter componentManager.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  /**
   * Reached from both onAttach overloads; setting the flag first keeps injection to a single run.
   */
  protected void injectFragment() {
    if (isInjected) {
      return;
    }
    isInjected = true;
    ((MainFragmentInjector) generatedComponent()).injectInto((MainFragment) UnsafeCasts.unsafeCast(this));
  }

  /**
   * Super runs first so super.getContext is available to build the wrapper, which injection then
   * relies on.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    injectFragment();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflate views within the component's context wrapper.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    final ContextWrapper _contextWrapper = this.contextWrapper;
    // If a wrapper already exists, its activity must equal the one now attaching, or the state
    // check fails.
    Preconditions.checkState(
        _contextWrapper == null
            || FragmentComponentManager.findActivity(_contextWrapper) == activity,
"onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");
    ensureContextWrapper();
    injectFragment();
  }
}

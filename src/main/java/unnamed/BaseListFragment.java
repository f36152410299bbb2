/*
 * Lazily creates one FragmentComponentManager per fragment with double-checked locking, then uses
 * the component it yields to inject the fragment on its first attach. The component is cast to
 * BookmarkFragmentInjector and the fragment to BookmarkFragment, so any subclass other than a
 * BookmarkFragment throws ClassCastException on attach.
 */
package unnamed;

import android.content.Context;

import androidx.fragment.app.ListFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import jp.co.mirito.hsb.fragment.BookmarkFragment;

/**
 * A ListFragment that also injects its fields from the host activity's fragment component, once,
 * when it is first attached.
 */
public abstract class BaseListFragment extends ListFragment implements GeneratedComponentManager<Object> {
    /**
     * volatile, so the unlocked null check sees a manager that another thread has fully built.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected;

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
    public void onAttach(Context context) {
        super.onAttach(context);
        // The flag keeps a fragment that is attached again from being injected a second time.
        if (!injected) {
            injected = true;
            ((BookmarkFragmentInjector) generatedComponent()).injectInto((BookmarkFragment) UnsafeCasts.unsafeCast(this));
        }
    }
}

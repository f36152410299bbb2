/*
 * The fragment-scoped component. It implements each injector interface's injectInto by forwarding
 * to the matching abstract inject overload, which the component implementation provides. Fragment
 * bases cast generatedComponent() to an injector and call injectInto when they attach. Overload
 * resolution uses the argument's static type, so each bridge reaches the inject method for its own
 * fragment class.
 */
package unnamed;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

import jp.co.mirito.hsb.fragment.BookmarkFragment;
import jp.co.mirito.hsb.fragment.MainBrowserFragment;
import jp.co.mirito.hsb.fragment.MainFragment;
import jp.co.mirito.hsb.fragment.MainWebViewFragment;
import jp.co.mirito.hsb.fragment.MyPreferenceFragment;

public abstract class FragmentComponent implements dagger.hilt.android.components.FragmentComponent, GeneratedComponent,
        DefaultViewModelFactories.FragmentEntryPoint,
        BaseFragmentInjector, BookmarkFragmentInjector, MyPreferenceFragmentInjector, MainFragmentInjector,
        MainWebViewFragmentInjector, MainBrowserFragmentInjector {

    /**
     * There is one abstract inject overload for each injectable fragment class.
     */
    public abstract void inject(BaseFragment fragment);

    public abstract void inject(BookmarkFragment fragment);

    public abstract void inject(MyPreferenceFragment fragment);

    public abstract void inject(MainFragment fragment);

    public abstract void inject(MainWebViewFragment fragment);

    public abstract void inject(MainBrowserFragment fragment);

    @Override
    public void injectInto(BaseFragment fragment) {
        inject(fragment);
    }

    @Override
    public void injectInto(BookmarkFragment fragment) {
        inject(fragment);
    }

    @Override
    public void injectInto(MyPreferenceFragment fragment) {
        inject(fragment);
    }

    @Override
    public void injectInto(MainFragment fragment) {
        inject(fragment);
    }

    @Override
    public void injectInto(MainWebViewFragment fragment) {
        inject(fragment);
    }

    @Override
    public void injectInto(MainBrowserFragment fragment) {
        inject(fragment);
    }
}

package unnamed;

import jp.co.mirito.hsb.fragment.BookmarkFragment;

/**
 * Sets the injected fields of BookmarkFragment; the fragment component injects it through injectInto.
 */
public interface BookmarkFragmentInjector {
    void injectInto(BookmarkFragment instance);

    static void injectHsbCoreData(BookmarkFragment instance, HsbCoreData value) {
        instance.hsbCoreData = value;
    }
}

package unnamed;

/**
 * The view-model key of BookmarkViewModel.
 */
public final class BookmarkViewModelKeyModule {
    public static String provide() {
        return "jp.co.mirito.hsb.viewmodel.BookmarkViewModel";
    }
}

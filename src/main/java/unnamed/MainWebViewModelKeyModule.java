package unnamed;

/**
 * The view-model key of MainWebViewModel.
 */
public final class MainWebViewModelKeyModule {
    public static String provide() {
        return "jp.co.mirito.hsb.viewmodel.MainWebViewModel";
    }
}

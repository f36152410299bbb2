package unnamed;

/**
 * The view-model key of MainViewModel.
 */
public final class MainViewModelKeyModule {
    public static String provide() {
        return "jp.co.mirito.hsb.viewmodel.MainViewModel";
    }
}

package unnamed;

/**
 * The view-model key of StartupViewModel.
 */
public final class StartupViewModelKeyModule {
    public static String provideValue() {
        return "jp.co.mirito.hsb.viewmodel.StartupViewModel";
    }
}

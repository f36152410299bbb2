package unnamed;

/**
 * The view-model key of StartupViewModel.
 */
public final class ValueModule {
    public static String provideValue() {
        return "jp.co.mirito.hsb.viewmodel.StartupViewModel";
    }
}

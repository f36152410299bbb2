package unnamed;

/**
 * The view-model key of MainViewModel.
 */
public final class AnalyticsModule {
    public static String provide() {
        return "jp.co.mirito.hsb.viewmodel.MainViewModel";
    }
}

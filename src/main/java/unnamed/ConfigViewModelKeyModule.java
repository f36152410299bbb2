package unnamed;

/**
 * The view-model key of ConfigViewModel.
 */
public final class ConfigViewModelKeyModule {
    public static String provide() {
        return "jp.co.mirito.hsb.viewmodel.ConfigViewModel";
    }
}

package unnamed;

/**
 * The view-model key of PinViewModel.
 */
public final class PinViewModelKeyModule {
    public static String provide() {
        return "jp.co.mirito.hsb.viewmodel.PinViewModel";
    }
}

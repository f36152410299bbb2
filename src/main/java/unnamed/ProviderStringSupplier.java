package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProviderStringSupplier implements Factory<String> {

    public static String resolveValue() {
        return (String) Preconditions.checkNotNullFromProvides(ValueModule.provideValue());
    }

    @Override
    public String get() {
        // Each call asks ValueModule again; nothing is cached here.
        return resolveValue();
    }
}

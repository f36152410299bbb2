package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StartupViewModelKeyFactory implements Factory<String> {

    public static String resolveValue() {
        return Preconditions.checkNotNullFromProvides(StartupViewModelKeyModule.provideValue());
    }

    @Override
    public String get() {
        // Each call asks StartupViewModelKeyModule again; nothing is cached here.
        return resolveValue();
    }
}

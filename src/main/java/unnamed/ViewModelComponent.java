/*
 * Serves as Hilt's view-model component for this graph and also as the entry point that
 * HiltViewModelFactory asks for view-model maps; only the assisted map is filled in here, and it
 * is empty.
 */
package unnamed;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

import java.util.Collections;
import java.util.Map;

public abstract class ViewModelComponent implements dagger.hilt.android.components.ViewModelComponent, GeneratedComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint {

    @Override
    public abstract Map getHiltViewModelMap();

    // No view model of this graph is assisted.
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
        return Collections.emptyMap();
    }
}

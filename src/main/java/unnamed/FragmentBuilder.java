/*
 * Narrows Hilt's fragment component builder so that fragment() chains back to this type and
 * build() returns FragmentComponent.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;

public interface FragmentBuilder extends FragmentComponentBuilder {
    @Override
    FragmentBuilder fragment(Fragment fragment);

    @Override
    FragmentComponent build();
}

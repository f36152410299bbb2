/*
 * getString only forwards to get, and format hands args to Context.getString, which fills the
 * resource's format placeholders in order; an id missing from the resources throws
 * Resources.NotFoundException.
 */
package unnamed

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel

/**
 * Reads the app's strings from a view model's application.
 */
object StringResources {
    @JvmStatic
    fun get(model: AndroidViewModel, @StringRes id: Int): String =
        model.getApplication<Application>().getString(id)

    @JvmStatic
    fun getString(model: AndroidViewModel, @StringRes id: Int): String = get(model, id)

    @JvmStatic
    fun format(model: AndroidViewModel, @StringRes id: Int, vararg args: Any?): String =
        model.getApplication<Application>().getString(id, *args)
}

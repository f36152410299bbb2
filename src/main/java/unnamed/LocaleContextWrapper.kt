package unnamed

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies the language chosen in the settings (AppConstants.PREF_LANGUAGE_SELECTION, a code of
 * AppConstants.languageCodes such as "ja" or "zh_TW") to a context. Without a choice the context
 * keeps the device's language.
 */
object LocaleContextWrapper {
    @JvmStatic
    fun wrap(context: Context): Context {
        val code = PreferencesManager.getInstance().getString(AppConstants.PREF_LANGUAGE_SELECTION)
        if (code.isNullOrEmpty()) {
            return context
        }
        val parts = code.split("_")
        val locale = if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(parts[0])
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}

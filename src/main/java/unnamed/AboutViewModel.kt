package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The About screen's requests to the activity: the EULA page ("eula") or the licences page
 * ("licenses").
 */
class AboutViewModel(application: Application) : AndroidViewModel(application) {
    private val _pageRequest = MutableLiveData<ConfigSubtext>()
    val pageRequest: LiveData<ConfigSubtext> get() = _pageRequest

    fun showEula() {
        _pageRequest.postValue(ConfigSubtext(PAGE_EULA))
    }

    fun showLicenses() {
        _pageRequest.postValue(ConfigSubtext(PAGE_LICENSES))
    }

    companion object {
        const val PAGE_EULA = "eula"
        const val PAGE_LICENSES = "licenses"
    }
}

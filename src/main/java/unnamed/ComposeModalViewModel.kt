/*
 * Backs a Compose modal that explains the notification permission and reports the user's answer.
 * showNotificationPermissionModal builds a modal whose title is the POST_NOTIFICATIONS permission
 * name, records that the explanation was shown, posts the state and makes the dialog visible.
 * respond later reads that title back from the posted state and emits the granted flag only when
 * it matches. refreshNotificationsEnabled mirrors the helper's current enabled check into both a
 * Compose state and a LiveData.
 */
package unnamed

import timber.log.Timber
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.compose.runtime.MutableState
import jp.co.mirito.hsb.R

class ComposeModalViewModel(application: Application) : AndroidViewModel(application), NotificationModalContract {

    private val modalLiveData = MutableLiveData<ModalState>()
    private val modalResultLiveData = MutableLiveData<Boolean>()
    private val notificationsEnabledLiveData = MutableLiveData<Boolean>()

    override val modelLiveData: LiveData<ModalState>
        get() = modalLiveData

    val modalResult: LiveData<Boolean>
        get() = modalResultLiveData

    val notificationsEnabled: LiveData<Boolean>
        get() = notificationsEnabledLiveData

    /**
     * Compose state that controls the dialog's visibility; showModal sets it directly and
     * synchronously, while the modal state itself arrives through postValue.
     */
    override val dialogVisibleState: MutableState<Boolean> = mutableStateOf(false)
    private val notificationsEnabledState = mutableStateOf(false)

    /**
     * Every modal shown through here also sets the explanation preference, whatever its title.
     */
    private fun showModal(title: String, icon: Int?, options: List<ModalState.ModalOption>) {
        val modalState = ModalState(title, icon, options, false)
        // Remember that the notification explanation has been shown
        PreferencesManager.getInstance().putBoolean("PREF_VALUE_SHOWED_NOTIFICATION_EXPLANATION", true)
        modalLiveData.postValue(modalState)
        dialogVisibleState.value = true
    }

    override fun respond(granted: Boolean, requestCode: Int) {
        // The modal title serves as the identifier; if no modal has been posted this is null,
        // fails the match below, and nothing is emitted.
        val inputIdentifier = modalLiveData.value?.title
        Timber.tag(TAG).d("[handleInputResponse] INPUT CLICKED: identifier --> $inputIdentifier")
        // Only an answer to the POST_NOTIFICATIONS modal emits a result, the granted flag; any
        // other identifier is just logged.
        if (inputIdentifier == POST_NOTIFICATIONS) {
            Timber.tag(TAG).d("[handleInputResponse] INPUT CLICKED: POST_NOTIFICATIONS")
            modalResultLiveData.postValue(granted)
        }
    }

    fun refreshNotificationsEnabled() {
        // The check runs on each call, and the same result is written to both the Compose state
        // and the LiveData.
        val enabled = NotificationHelper.isNotificationsEnabled(getApplication())
        notificationsEnabledState.value = enabled
        notificationsEnabledLiveData.postValue(enabled)
    }

    /**
     * The title is the permission name so that respond can recognise answers to this modal.
     */
    fun showNotificationPermissionModal() {
        showModal(
            title = POST_NOTIFICATIONS,
            icon = R.string.notification_permission_reason,
            options = listOf(
                ModalState.ModalOption(REQUEST_NOTIFICATIONS_YES_TAG, "", R.string.notification_permission_allow, false),
                ModalState.ModalOption(REQUEST_NOTIFICATIONS_NO_TAG, "", R.string.notification_permission_dont_allow, true)
            )
        )
    }

    /**
     * The two tags identify the allow and don't-allow options.
     */
    companion object {
        private const val TAG = "ComposeModalVM"
        private const val REQUEST_NOTIFICATIONS_YES_TAG = "com.hennge.pushotp.viewmodel.REQUEST_NOTIFICATIONS_YES_TAG"
        private const val REQUEST_NOTIFICATIONS_NO_TAG = "com.hennge.pushotp.viewmodel.REQUEST_NOTIFICATIONS_NO_TAG"
    }
}

package unnamed

import androidx.compose.runtime.MutableState
import androidx.lifecycle.LiveData

/**
 * What the notification permission dialog reads: whether it is shown, the model it shows, and
 * where the user's answer goes.
 */
interface NotificationModalContract {
    val dialogVisibleState: MutableState<Boolean>
    val modelLiveData: LiveData<ModalState>

    fun respond(granted: Boolean, requestCode: Int)
}

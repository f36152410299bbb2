/*
 * Chooses the widget from message.type: a dialog with an OK button that only closes it, or a long
 * toast or snackbar with the message text; other types show nothing.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a DisplayMessage as the dialog, toast or snackbar that its type names.
 */
object NoticePresenter {
    @JvmStatic
    fun showMessage(activity: Activity, message: DisplayMessage, anchor: View) {
        when (message.type) {
            DisplayMessage.DisplayType.DIALOG -> AlertDialog.Builder(activity).apply {
                // A null or empty title gives a dialog with no title.
                if (!message.title.isNullOrEmpty()) {
                    setTitle(message.title)
                }
                setMessage(message.message)
                setPositiveButton(android.R.string.ok, null)
            }.show()
            DisplayMessage.DisplayType.TOAST -> Toast.makeText(activity, message.message, Toast.LENGTH_LONG).show()
            // Only this branch uses anchor, which the snackbar attaches to.
            DisplayMessage.DisplayType.SNACK -> Snackbar.make(anchor, message.message, Snackbar.LENGTH_LONG).show()
            else -> {}
        }
    }
}

package unnamed

import android.content.DialogInterface
import androidx.collection.ArrayMap

object PromptSelection {
    /**
     * Answers the prompt with the chosen option: its key (with its text) and the window id.
     */
    @JvmStatic
    fun onSelected(
        stream: PromptStream,
        model: InputResponseHandler,
        dialog: DialogInterface,
        index: Int,
        windowId: String?
    ) {
        val tagMap = ArrayMap<String, Any>()
        stream.options.getOrNull(index)?.let { tagMap[it.key] = it.text }
        if (!windowId.isNullOrBlank()) {
            tagMap["com.hennge.pushotp.viewmodel.WINDOW_ID_TAG"] = windowId
        }
        model.handleInputResponse(true, stream.promptId, tagMap)
        stream.finished = true
        dialog.dismiss()
    }
}

package unnamed

import androidx.collection.ArrayMap

/**
 * Receives the answer to a PromptStream: whether it was confirmed, its prompt id, and the values
 * keyed by option key.
 */
interface InputResponseHandler {
    fun handleInputResponse(statusOk: Boolean, tag: Int, tagMap: ArrayMap<String, Any>?)
}

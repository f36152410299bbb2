/*
 * One prompt to show: type picks the dialog kind, options hold key and text pairs, and promptId
 * identifies the answer.
 */
package unnamed

data class PromptStream(
    val type: PromptType,
    val promptId: Int,
    val windowId: String? = null,
    val messageResId: Int? = null,
    val titleResId: Int? = null,
    val message: String? = null,
    val options: List<PromptOption> = emptyList(),
    val buttonResId: Int? = null,
    val selectedIndex: Int? = null
) {
    /**
     * Outside the constructor, so equals and copy ignore it; a copy starts unfinished.
     */
    var finished: Boolean = false

    enum class PromptType {
        INPUT_DIALOG, BUTTON_SELECT, LIST_SELECT
    }

    data class PromptOption(
        val key: String,
        val text: String,
        val labelResId: Int? = null,
        val inputType: Int? = null
    )
}

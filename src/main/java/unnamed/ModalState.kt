package unnamed

/**
 * The content of a modal dialog: its identifier title, the title text resource, the answer
 * options and whether it was dismissed. requestCode identifies the request the answer belongs to.
 */
class ModalState(
    val title: String,
    val titleRes: Int?,
    val options: List<ModalOption>,
    private var dismissed: Boolean,
    val requestCode: Int = 0,
) {
    class ModalOption(
        val tag: String,
        val text: String,
        val textRes: Int?,
        val isDeny: Boolean,
    )

    fun isDismissed(): Boolean = dismissed

    fun setDismissed(dismissed: Boolean) {
        this.dismissed = dismissed
    }
}

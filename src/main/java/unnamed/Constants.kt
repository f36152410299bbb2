package unnamed

object Constants {
    /**
     * Origins a page may be opened for. An empty origin keeps the app's own user agent; the OAuth
     * origin (index 2) gets the WebView's default one, which the sign-in page accepts.
     */
    @JvmField
    val ORIGINURL_LIST = listOf("", "about:blank", "https://accounts.google.com")
}

package unnamed

/**
 * Server address and the server's page kinds, as the portal and registration read them.
 */
object ServerUrls {
    /** The same setting as AppInfo.getBaseUrl. */
    @JvmStatic
    fun getServerUrl(): String = AppInfo.getBaseUrl()

    /** The server's SSO login page: {server}/hsb/{domain}/login. */
    @JvmStatic
    fun isLoginUrl(url: String?): Boolean =
        url != null && url.startsWith(getServerUrl() + "/hsb/") && url.substringBefore('?').trimEnd('/').endsWith("/login")

    /** Any page of the server's SSO/auth area: {server}/hsb/... */
    @JvmStatic
    fun isAuthUrl(url: String?): Boolean = url != null && url.startsWith(getServerUrl() + "/hsb/")
}

/*
 * Static helpers for a browser: URL-encoding query strings, pulling product tokens out of
 * user-agent strings, and converting to and from JSON with a custom Boolean adapter. It also
 * groups zip entries into a folder tree and formats their paths, writes tab previews and favicons
 * as image files under the rootDir of HsbCoreData, and builds cache paths. It checks
 * client-certificate host allow lists and decides web permissions from a BrowsingPolicy.
 * Night-mode helpers all resolve the mode through getNightModeState, so its preference keys and
 * results drive the theme, tint, colour and WebView force-dark choices. The save methods switch to
 * the IO dispatcher and must be called from a coroutine, and getFaviconCachePath reads back the
 * files that saveFaviconBitmap writes.
 */
package unnamed

import timber.log.Timber
import android.Manifest
import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.webkit.PermissionRequest
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.google.gson.GsonBuilder
import jp.co.mirito.hsb.R
import jp.co.mirito.hsb.helper.BooleanGSONSerializer
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object BrowserUtils {

    /**
     * Tag for every Timber log written by this object.
     */
    private const val TAG = "KotlinUtils"

    /**
     * Builds a URL encoded query string (key=value pairs joined by '&') from the given parameters
     */
    @JvmStatic
    fun buildQueryString(params: Map<out String?, String?>?): String {
        // Pairs follow the map's iteration order, so {"a":"x y","b":"1"} gives "a=x+y&b=1" because
        // URLEncoder turns a space into '+'; a null or empty map gives "".
        val queryBuilder = StringBuilder()
        var isFirst = true
        params?.forEach { (key, value) ->
            if (!isFirst) {
                // isFirst puts '&' only between pairs, never before the first or after the last.
                queryBuilder.append("&")
            }
            isFirst = false
            queryBuilder.append(URLEncoder.encode(key, "UTF-8"))
            queryBuilder.append("=")
            queryBuilder.append(URLEncoder.encode(value, "UTF-8"))
        }

        return queryBuilder.toString()
    }

    /**
     * Returns the text from the first "Chrome" up to the next space or the end of the agent, such
     * as "Chrome/<version>", or "" when the agent has no "Chrome".
     */
    @JvmStatic
    fun extractChromeVersion(agent: String): String {
        if (!agent.contains("Chrome"))
            return ""

        val start = agent.indexOf("Chrome")
        val end = agent.indexOf(" ", start)
        return agent.substring(start, if (end == -1) agent.count() else end)
    }
    @JvmStatic
    fun extractMobileSafariVersion(agent: String): String {
        if (!agent.contains("Mobile Safari"))
            return ""

        val start = agent.indexOf("Mobile Safari")
        // The token itself contains a space, so the search for the end starts at start + 8, inside
        // "Safari" past the space after "Mobile", and the result is "Mobile Safari/<version>"
        // rather than just "Mobile".
        val end = agent.indexOf(" ", start + 8)
        return agent.substring(start, if (end == -1) agent.count() else end)
    }

    /**
     * Works the same way as extractChromeVersion, giving "AppleWebKit/<version>" or "".
     */
    @JvmStatic
    fun extractAppleWebKitVersion(agent: String): String {
        if (!agent.contains("AppleWebKit"))
            return ""
        val start = agent.indexOf("AppleWebKit")
        val end = agent.indexOf(" ", start)
        return agent.substring(start, if (end == -1) agent.count() else end)
    }


    /**
     * Builds a fresh Gson on each call and registers BooleanGSONSerializer for both boxed and
     * primitive Boolean, so every boolean field is written through that adapter.
     */
    @JvmStatic
    fun toJson(src: Any?): String {
        val builder = GsonBuilder()
        builder.registerTypeAdapter(Boolean::class.javaObjectType, BooleanGSONSerializer())
        builder.registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanGSONSerializer())
        return builder.create().toJson(src)
    }

    /**
     * Returns Any? because the target is only known as a Class<*>, so callers must cast the
     * result; booleans are read through BooleanGSONSerializer.
     */
    @JvmStatic
    fun fromJson(value :String, type: Class<*>) : Any? {
        val builder = GsonBuilder()
        builder.registerTypeAdapter(Boolean::class.java, BooleanGSONSerializer())
        builder.registerTypeAdapter(Boolean::class.javaObjectType, BooleanGSONSerializer())
        builder.registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanGSONSerializer())
        return builder.create().fromJson(value, type)
    }



    /**
     * Build a tree structure of zip entries
     *
     * @param inputList the list of zip entries
     */
    @JvmStatic
    fun buildEntryTree(inputList: List<TreeNode>): List<TreeNode> {
        // Only the entries grouped under "root" are returned, in input order. Entries under a
        // first segment that has no folder entry of its own appear in no children list and are not
        // returned. Folders nested in the children lists are the same objects, so they carry their
        // own children too.
        val entryTree: MutableList<TreeNode> = ArrayList()
        val treePos: HashMap<String, MutableList<TreeNode>> = LinkedHashMap()

        // Create a map of entries by their folder, entries without a folder go under "root"
        for (a in 0 until inputList.size) {
            // Examples: "docs/a.txt" and "docs/sub/" group under "docs", while "docs/" and "a.txt"
            // group under "root".
            val topLevel = getFirstPathSegment(inputList[a].entryName)?.ifEmpty { null } ?: "root"
            if (treePos[topLevel].isNullOrEmpty()) {
                treePos[topLevel] = ArrayList()
            }
            treePos[topLevel]?.add(inputList[a])
        }

        // Loop through map keys and assign child entries to each folder (i.e. isFolder, goes into children)
        for ((_, value) in treePos) {
            for (i in value) {
                // Only folder entries get a children list; the children of other entries are left
                // as they were.
                if (i.isFolder) {
                    val parentDir = getParentEntryName(i.entryName)
                    i.children = ArrayList()
                    // A folder's children are a snapshot of the entries below it in the group named
                    // by its first segment, so "docs/" gets every entry grouped under "docs" and
                    // "docs/sub/" only those under "docs/sub/", never itself. Later additions to
                    // that group are not reflected.
                    treePos[parentDir]?.filter { it !== i && it.entryName.startsWith(i.entryName) }?.let { i.children?.addAll(it) }
                }
            }
        }

        // Return the entries found under "root"
        return entryTree.apply {
            treePos["root"]?.let { addAll(it) }
        }
    }

    /**
     * Returns the folder name of an entry, with the entry's own trailing slash dropped,
     * or the entry name itself if there is none
     */
    @JvmStatic
    fun getParentEntryName(entryName: String): String {
        // Gives the first segment, not the immediate parent, so it matches the group keys in
        // buildEntryTree. "docs/sub/b" gives "docs", "a.txt" has no slash and comes back
        // unchanged, and "/x" has a blank first segment and also comes back unchanged.
        val parent = entryName.substringBefore("/", entryName)
        return if (parent.trim().isEmpty()) entryName else parent
    }

    /**
     * Returns the folder key an entry is grouped under, or null for top level entries
     */
    @JvmStatic
    fun getFirstPathSegment(entryName: String): String? {
        var name = entryName
        // drop the trailing slash of folder entries
        if (name.endsWith("/")) {
            // Only one trailing slash is removed, so "docs/" becomes "docs" and is then seen as a
            // top-level name.
            name = name.substring(0, name.lastIndexOf('/'))
        }
        // With no slash left, the fallback "" gives null, as does a leading slash: "/a" yields ""
        // and then null.
        val segment = name.substringBefore("/", "")
        return if (segment.isEmpty()) null else segment
    }


    /**
     * Format a zip entry path, by target client
     */
    @JvmStatic
    fun formatEntryPath(entryName: String, clientIsIos: Boolean?): String {
        // The result is the last name, preceded by one tab per non-empty ancestor segment for iOS
        // clients. "a/b/c.txt" gives "\t\tc.txt" for iOS and "c.txt" otherwise, and a null
        // clientIsIos counts as not iOS.
        val s = entryName.split("/")
        val formattedPath = StringBuilder()
        for (i in s.indices) {
            when {
                i == s.size - 1 -> {
                    formattedPath.append(s[i])
                }

                // Handles folder paths such as "a/b/", whose split ends with "": the name "b" is
                // written here, and the empty last segment then appends nothing.
                i == s.size - 2 && s[s.size - 1].isEmpty() -> {
                    formattedPath.append(s[i])
                }

                // Ancestor segments add no text, only a leading tab for iOS clients.
                s[i].isNotEmpty() -> {
                    if (clientIsIos == true) {
                        formattedPath.insert(0, "\t")
                    }
                }

                else -> {
                    // Empty segments from a leading or doubled slash keep a "/", so "/a" gives
                    // "/a".
                    formattedPath.append("/")
                }
            }
        }
        return formattedPath.toString()
    }


    /////////////////////////////////////////////////////////////////////////////////
    //
    // Web Page related
    //
    //
    ////////////////////////////////////////////////////////////////////////////////


    suspend fun saveTabPreviewJpeg(hsbCoreDataProxy: HsbCoreData, bitmap: Bitmap, selectedTab: BrowserTabData) {
        // Writes to the thumbnail path, named by previewFileName. createNewFile leaves an existing
        // file in place and FileOutputStream truncates it, so an old image is overwritten. Errors
        // are only printed, so callers cannot see a failure.
        withContext(Dispatchers.IO) {
            val path = getTabThumbnailPath(hsbCoreDataProxy, selectedTab)
            val file = File(path)
            try {
                file.parentFile?.mkdirs()
                file.createNewFile()
                FileOutputStream(file).use { fileOutputStream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)
                    fileOutputStream.flush()
                }
                // The bitmap is recycled only after a successful write, and the caller must not
                // draw it afterwards.
                bitmap.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Writes to getTabPreviewPath, named by faviFileName in the same preview_cache folder. For
     * PNG, Bitmap.compress ignores the quality value of 90.
     */
    suspend fun saveTabPreviewPng(hsbCoreDataProxy: HsbCoreData, bitmap: Bitmap, selectedTab: BrowserTabData, fRecycle: Boolean) {
        withContext(Dispatchers.IO) {
            val path = getTabPreviewPath(hsbCoreDataProxy, selectedTab)
            val file = File(path)
            try {
                file.parentFile?.mkdirs()
                file.createNewFile()

                FileOutputStream(file).use { fileOutputStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)
                    fileOutputStream.flush()
                }
                // fRecycle lets a caller keep using the bitmap after it is saved.
                if (fRecycle) {
                    bitmap.recycle()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    suspend fun saveFaviconBitmap(hsbCoreDataProxy: HsbCoreData, aBitmap: Bitmap, url: String, fUseUrl: Boolean){
        withContext(Dispatchers.IO) {
            val path = buildFaviconCachePath(hsbCoreDataProxy, url, fUseUrl)
            val file = File(path)
            try {
                // overwrite any existing file
                if (file.exists()) {
                    // Deletes any existing file first, so an icon is never appended to an old one.
                    file.delete()
                }
                file.parentFile?.mkdirs()
                file.createNewFile()

                FileOutputStream(file).use { fileOutputStream ->
                    aBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)
                    fileOutputStream.flush()
                }
                aBitmap.recycle()
            }
            catch (ex: Exception){
                val helper = Timber.tag(TAG)
                helper.d("[writeFaviBitmapToUrlCache] failed writing to file: $file")
                ex.printStackTrace()
            }
        }
    }


    /**
     * With rootDir "/r" this gives "/r/preview_cache/<faviFileName>".
     */
    fun getTabPreviewPath(hsbCoreData: HsbCoreData, tabData :BrowserTabData) : String {
        return "${hsbCoreData.rootDir}/preview_cache/${tabData.faviFileName}"
    }


    /**
     * File.lastModified returns 0 when the file does not exist.
     */
    fun getFileLastModified(fileName :String) : Long {
        val file = File(fileName)
        return file.lastModified()
    }

    fun getFaviconCachePath(hsbCoreData: HsbCoreData, url :String) : String {
        var path = buildFaviconCachePath(hsbCoreData, url, true)
        // Uses the host-keyed path when the URL-keyed file is missing or empty. That fallback path
        // is returned even if it does not exist either, so callers must check it.
        if (!isNonEmptyFile(path)){
            // fall back to the host based file name
            path = buildFaviconCachePath(hsbCoreData, url, false)
        }
        return path
    }

    fun isNonEmptyFile(fileName :String) : Boolean {
        val file = File(fileName)
        return (file.exists() && file.length() > 0)
    }

    private fun buildFaviconCachePath(hsbCoreDataProxy: HsbCoreData, url :String, fUseUrl :Boolean) : String {
        var name: String
        if (fUseUrl){
            // String.hashCode can be negative, giving names like "favi_-7_icon.png", and two URLs
            // with equal hashes share one file.
            name = "favi_${url.hashCode()}_icon.png"
        }
        else {
            try {
                val host = URL(url).host
                name = "favi_${host.hashCode()}_icon.png"
            } catch (ex: Exception) {
                val helper = Timber.tag(TAG)
                helper.e("[getUrlFaviCacheLocation] failed to get host name, reverting to full url. ", ex)
                // A URL that cannot be parsed gets the same full-URL name as fUseUrl = true.
                // Otherwise every page of one host shares a single icon file.
                name = "favi_${url.hashCode()}_icon.png"
            }
        }
        return "${hsbCoreDataProxy.rootDir}/favi_cache/${name}"
    }

    fun getTabThumbnailPath(hsbCoreData: HsbCoreData, tabData :BrowserTabData) : String {
        return "${hsbCoreData.rootDir}/preview_cache/${tabData.previewFileName}"
    }

    fun getZipCachePath(hsbCoreData: HsbCoreData, fileUrl :String) : String {
        // The same URL always maps to the same "file<hash>.zip"; the hash may be negative.
        return buildZipCachePath(hsbCoreData, "file${fileUrl.hashCode()}.zip")
    }

    fun getPdfCachePath(hsbCoreData: HsbCoreData, fileUrl: String): String {
        return buildPdfCachePath(hsbCoreData, "file${fileUrl.hashCode()}.pdf")
    }

    private fun buildPdfCachePath(hsbCoreDataProxy: HsbCoreData, fileName: String): String {
        return "${hsbCoreDataProxy.rootDir}/pdfcache/${fileName}"
    }

    private fun buildZipCachePath(hsbCoreDataProxy: HsbCoreData, fileName: String) : String {
        return "${hsbCoreDataProxy.rootDir}/zipcache/${fileName}"
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //
    // Web Settings
    //
    //
    ///////////////////////////////////////////////////////////////////////////

    @JvmStatic
    fun checkUrlCertEnabled(context: Context, browsingPolicy :BrowsingPolicy, targetHost :String): Boolean {

        // The resource array is copied into a new list, so adding policy entries leaves the
        // resources untouched.
        val certWhitelistFiltersArray = context.resources.getStringArray(R.array.cert_whitelist_filters)
        var acceptedHostnames: ArrayList<String> = arrayListOf(*certWhitelistFiltersArray)

        if (browsingPolicy.entryList?.hdcAllowList != null){
            val dynamicHdcList = ArrayList<String>()
            try {
                browsingPolicy.entryList?.hdcAllowList?.let {
                    dynamicHdcList.addAll(it)
                }
            }
            catch (ex: Exception){
                ex.printStackTrace()
            }
            if (dynamicHdcList.isNotEmpty()) {
                val size = dynamicHdcList.count()
                for (z in 0 until size) {
                    try {
                        acceptedHostnames.add(dynamicHdcList[z])
                    } catch (ex: Exception) {
                        val helper = Timber.tag(TAG)
                        helper.e("[checkUrlCertEnabled] Failed to add item to allowList", ex)
                    }
                }
            }
        }
        // The base entries from resources are always checked, with any policy hdcAllowList entries
        // added after them.
        return ClientCertificateHelper.isHostWhitelisted(acceptedHostnames, targetHost)
    }



    /**
     * Acts only when WebView supports FORCE_DARK and the resolved state is night. In day or unset
     * state the existing force-dark setting is left unchanged.
     */
    @JvmStatic
    fun applyForceDark(webView :WebView) {
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            val nightModeFlags = BrowserUtils.getNightModeState(webView.context)
            val webNightModeFlag = BrowserUtils.getWebNightModeFlags()
            val helper = Timber.tag(TAG)
            helper.i("nightModeFlags ${nightModeFlags} webNightModeFlags $webNightModeFlag")
            if (nightModeFlags != AppConstants.NIGHT_MODE_SET) {
                // do nothing
            } else {
                when (webNightModeFlag) {
                    AppConstants.NIGHT_WEB_USE_APP_SETTING -> {
                        WebSettingsCompat.setForceDark(webView.settings, WebSettingsCompat.FORCE_DARK_ON)
                    }
                    AppConstants.NIGHT_WEB_FORCE_DAY -> {
                        WebSettingsCompat.setForceDark(webView.settings, WebSettingsCompat.FORCE_DARK_OFF)
                    }
                }
            }
        }
    }



    ////////////////////////////////////////////////////////////////////////////
    //
    //
    // Web Permission stuff
    //
    //
    ///////////////////////////////////////////////////////////////////////////

    @JvmStatic
    fun hasLocationPermission(request: PermissionRequestInfo, browsingPolicy: BrowsingPolicy) : Boolean {
        var isLocationPerm = request.permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
        isLocationPerm = isLocationPerm || request.permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)

        // A null entryList or null allowGps denies; a request needs either the coarse or the fine
        // permission plus allowGps.
        val hasPolicyEnabled = (browsingPolicy.entryList?.allowGps == true)
        return isLocationPerm && hasPolicyEnabled
    }

    @JvmStatic
    fun canGrantMediaCapture(request: PermissionRequest, browsingPolicy: BrowsingPolicy) : Boolean {
        val permissions = request.resources
        val isCamera = permissions.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        val isAudio = permissions.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        val hasPolicyEnabled = (browsingPolicy.entryList?.allowCamera == true) // the camera policy also covers audio
        // Other resources in the same request do not change the result.
        return (isCamera || isAudio) && hasPolicyEnabled
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Themes & Ui state
    //
    ///////////////////////////////////////////////////////////////////////////////////////


    /**
     * Evaluate night mode state from various sources
     * in order of priority, returns:
     * 1 for day-mode
     * 0 for night-mode
     * -1 for unspecified
     */

    @JvmStatic
    fun getNightModeState(context: Context): Int {
        val preferencesManager = PreferencesManager.getInstance()
        // A preference of "DAY_MODE" or "NIGHT_MODE" wins over the system. A missing manager or
        // key falls back to visModeAll[0], and any other value defers to UiModeManager.
        when (preferencesManager?.getString("night_mode_selection") ?: AppConstants.visModeAll[0]) {
            "DAY_MODE" -> {
                return AppConstants.DAY_MODE_SET
            }
            "NIGHT_MODE" -> {
                return AppConstants.NIGHT_MODE_SET
            }
            else -> {
                val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                // System modes other than yes or no, such as MODE_NIGHT_AUTO, give
                // NIGHT_DAY_NOT_SET.
                return when (uiModeManager.nightMode) {
                    UiModeManager.MODE_NIGHT_YES -> {
                        AppConstants.NIGHT_MODE_SET
                    }
                    UiModeManager.MODE_NIGHT_NO -> {
                        AppConstants.DAY_MODE_SET
                    }
                    else -> {
                        AppConstants.NIGHT_DAY_NOT_SET
                    }
                }
            }
        }
    }

    @JvmStatic
    fun isNightMode(context: Context) : Boolean {
        // An unset state counts as not night.
        val mode = getNightModeState(context)
        return mode == AppConstants.NIGHT_MODE_SET
    }

    /**
     * Returns the fill_content color depending on night-mode preference
     */
    @JvmStatic
    fun getPreferenceBackgroundColor(context: Context) : Int {
        val mode = getNightModeState(context)
        // An unset state uses the light colour.
        val fillContentColor = if (mode == AppConstants.NIGHT_MODE_SET)
            ContextCompat.getColor(context, R.color.preference_background_dark)
        else
            ContextCompat.getColor(context, R.color.preference_background_light)

        return fillContentColor
    }

    @JvmStatic
    fun handleNightModeTint(context: Context, drawable: Drawable) {
        val flag = getNightModeState(context)
        val helper = Timber.tag(TAG)
        helper.i("[handleNightModeTint] flag = $flag")
        when (flag) {
            // An unset state is tinted white like night, and any other value leaves the tint
            // unchanged.
            AppConstants.NIGHT_MODE_SET, AppConstants.NIGHT_DAY_NOT_SET -> {
                drawable.setTint(Color.WHITE)
            }
            AppConstants.DAY_MODE_SET -> {
                drawable.setTint(Color.BLACK)
            }
        }
    }

    /**
     * Lookup preference for night-mode web app
     *
     */
    @JvmStatic
    fun getWebNightModeFlags() : Int {
        val preferencesManager = PreferencesManager.getInstance()
        // String.toBoolean accepts "true" in any case; a missing value or manager means simple
        // mode.
        val isAdvanced = preferencesManager?.getString("advanced_or_simple_night_mode_selection")?.toBoolean() ?: false
        val advancedMode = PreferencesManager.getInstance()?.getString("advanced_night_mode_selection") ?: 'a'

        // advancedMode may be the Char 'a', which never equals a String. Traced: advanced with
        // "NIGHT_MODE" or with no value gives NIGHT_WEB_USE_APP_SETTING, while advanced with
        // "DAY_MODE", or simple mode, gives NIGHT_WEB_FORCE_DAY.
        var adoptOverride = if (isAdvanced && advancedMode != "DAY_MODE") {
            true
        }
        else if (isAdvanced && advancedMode == "USE_SYSTEM") {
            true
        }
        else {
            // simple mode ignores the advanced mode and forces the light theme
            false
        }
        return if (adoptOverride)
            AppConstants.NIGHT_WEB_USE_APP_SETTING
        else AppConstants.NIGHT_WEB_FORCE_DAY
    }

    /**
     * Theme could change depending on preference and change/configuration
     *
     */
    @JvmStatic
    fun applyActivityTheme(activity: Activity, nightTheme: Int, dayTheme: Int): Int {
        // Activity.setTheme only affects views inflated after it, so this must run before
        // setContentView. The returned state is what checkNeedsNightmodeReset later compares
        // against.
        val preferencesManager = PreferencesManager.getInstance()
        val pTheme = preferencesManager?.getString("night_mode_selection") ?: AppConstants.visModeAll[0]

        if (pTheme == "NIGHT_MODE") {
            activity.setTheme(nightTheme)
            return AppConstants.NIGHT_MODE_SET
        }
        else if (pTheme == "DAY_MODE"){
            activity.setTheme(dayTheme)
            return AppConstants.DAY_MODE_SET
        }
        else { /* default setting follows the system */
            // Re-reads the preference, which is neither value here, so the state comes from
            // UiModeManager.
            val systemNightModeFlag = getNightModeState(activity)

            if (systemNightModeFlag == AppConstants.DAY_MODE_SET) {
                activity.setTheme(dayTheme)
                return AppConstants.DAY_MODE_SET
            } else if (systemNightModeFlag == AppConstants.NIGHT_MODE_SET) {
                activity.setTheme(nightTheme)
                return AppConstants.NIGHT_MODE_SET
            }
        }
        // Reached only when the system mode is unset; no theme is applied then.
        return AppConstants.NIGHT_DAY_NOT_SET
    }

    @JvmStatic
    fun checkNeedsNightmodeReset( storedNightMode :Int, activity :Activity) : Boolean {
        // Returns true when the stored value from applyActivityTheme no longer matches, such as
        // stored NIGHT_MODE_SET after the preference has changed to "DAY_MODE".
        val nightModeFlags = BrowserUtils.getNightModeState(activity)
        val helper = Timber.tag(TAG)
        helper.d("[checkNeedsNightmodeReset] nightMode: $nightModeFlags storedNightMode: $storedNightMode")
        return (storedNightMode != nightModeFlags)
    }

    @JvmStatic
     fun resolveThemeAttributeData(context: Context, attributeId: Int): Int {
        // Helper function to resolve theme attribute by id.
        val value = TypedValue()
        // resolveRefs = true follows references to the final value. The Boolean result is ignored,
        // so an attribute missing from the theme yields the default data of 0.
        context.theme.resolveAttribute(attributeId, value, true)
        return value.data
    }


}

package jp.co.mirito.hsb.util

import java.io.File

/**
 * Removes the app's cached files under its files directory (the root the app's caches live in:
 * preview_cache, favi_cache, pdfcache, zipcache and pdfblobcache).
 */
object CacheCleaner {
    private const val DAY_MS = 24L * 60 * 60 * 1000

    /**
     * Downloaded documents kept for viewing (PDF and zip copies) are dropped after a day.
     */
    @JvmStatic
    fun removeStaleFiles(path: String) {
        deleteOlderThan(File(path, "pdfcache"), DAY_MS)
        deleteOlderThan(File(path, "zipcache"), DAY_MS)
    }

    /**
     * Tab previews and favicons not refreshed for a week are dropped.
     */
    @JvmStatic
    fun removeOldEntries(path: String) {
        deleteOlderThan(File(path, "preview_cache"), 7 * DAY_MS)
        deleteOlderThan(File(path, "favi_cache"), 7 * DAY_MS)
    }

    /**
     * Anything left in the cache folders for 30 days has expired.
     */
    @JvmStatic
    fun removeExpired(path: String) {
        for (name in listOf("preview_cache", "favi_cache", "pdfcache", "zipcache", "pdfblobcache")) {
            deleteOlderThan(File(path, name), 30 * DAY_MS)
        }
    }

    private fun deleteOlderThan(dir: File, ageMs: Long) {
        val limit = System.currentTimeMillis() - ageMs
        dir.listFiles()?.forEach { file ->
            if (file.lastModified() < limit) {
                file.deleteRecursively()
            }
        }
    }
}

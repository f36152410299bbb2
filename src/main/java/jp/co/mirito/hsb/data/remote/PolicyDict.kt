/*
 * Holds the policy sent by the server as Gson-mapped data classes. PolicyDict carries an id, a
 * version and an Entries block of switches, URLs, lists and bookmarks, with an optional EntryExtra
 * holding further URL rules. Kotlin defaults fill any field the caller leaves out, so an Entries
 * built without arguments has copy, paste, cookies and HTTPS forcing off but username and password
 * remembering on. ExtraUrl.matches checks a java.net.URI against one scheme, host and path rule.
 */
package jp.co.mirito.hsb.data.remote

import com.google.gson.annotations.SerializedName
import java.net.URI

/**
 * サーバから配信されるポリシーデータクラス
 */
data class PolicyDict(
    @SerializedName("hsbId")
    var hsbId: String? = null,
    @SerializedName("version")
    val version: String? = null,
    @SerializedName("entries")
    val entries: Entries? = null

) {
    /**
     * ポリシー情報
     */
    data class Entries(
        // コピーを許可するか
        @SerializedName("allow_copy")
        val allowCopy: Boolean = false,
        // ペーストを許可するか
        @SerializedName("allow_paste")
        val allowPaste: Boolean = false,
        // ロングタップのメニューを表示するか
        @SerializedName("allow_long_press")
        val allowLongPress: Boolean = false,
        // アプリ終了時にクリップボードを削除するか
        @SerializedName("clear_clipboard")
        val clearClipboard: Boolean = false,
        // ユーザー名を記憶させるか
        @SerializedName("remember_username")
        val rememberUsername: Boolean = true,
        // パスワードを記憶させるか
        @SerializedName("remember_password")
        val rememberPassword: Boolean = true,
        // Force PINの設定
        @SerializedName("force_pin")
        val forcePin: Int = 0,
        // スタートページのURL
        @SerializedName("start_url")
        val startUrl: String = "",
        // クッキーの有効化
        @SerializedName("allow_cookie")
        val allowCookie: Boolean = false,
        // フォームデータの有効化
        @SerializedName("allow_formdata")
        val allowFormdata: Boolean = false,
        // ブックマーク
        @SerializedName("bookmarks")
        var bookmarks: List<Bookmark>? = null,
        // iOSのブラックリスト
        @SerializedName("ios_blacklist")
        val iOSBlacklist: List<String>? = null,
        // Androidのブラックリスト
        @SerializedName("android_blacklist")
        val androidBlacklist: List<String>? = null,
        // ios_window_open_whitelist
        @SerializedName("ios_window_open_whitelist")
        val iosWindowOpenWhitelist: List<String>? = null,
        // hdc_allowlist
        @SerializedName("hdc_allowlist")
        val hdcAllowList: List<String>? = null,
        // https処理を強制するかどうか
        @SerializedName("force_https")
        val forceHttps: Boolean = false,
        // シングルサインオンをスキップするかどうか
        @SerializedName("skip_sso")
        val skipSSO: Boolean = false,
        // ドキュメントビューアのURL
        @SerializedName("document_viewer_url")
        val documentViewerUrl: String? = null,
        // ドキュメントビューアの対象パターン
        @SerializedName("document_viewer_target_patterns")
        val documentViewerTargetPatterns: List<String>? = null,
        // カメラの許可
        @SerializedName("allow_camera")
        var allowCamera: Boolean? = false,
        // gps
        @SerializedName("allow_gps")
        var allowGps: Boolean? = false,
        // 追加ポリシー
        @SerializedName("extra")
        val extra: EntryExtra? = null
    )

    /**
     * Further policy values. androidCybertrustUrls is the only parameter without a default, so
     * Kotlin code building this class has to pass it, even as null.
     */
    data class EntryExtra(
        @SerializedName("R")
        val R: String? = null,

        @SerializedName("cybertrust_urls")
        val cybertrustUrls: List<ExtraUrl>? = null,

        @SerializedName("android_cybertrust_urls")
        val androidCybertrustUrls: List<ExtraUrl>?,

        @SerializedName("disable_reauth")
        val disableReauth: Boolean? = null,

        @SerializedName("H")
        val H: String? = null
    )

    /**
     * 追加url
     */
    data class ExtraUrl(
        // スキーマ
        @SerializedName("scheme")
        val scheme: String? = null,
        // ホスト名
        @SerializedName("host")
        val host: String? = null,
        // パス
        @SerializedName("path")
        val path: String? = null
    ) {
        /**
         * URLが同一かチェック
         */
        fun matches(uri: URI): Boolean {
            val isMatchedScheme =
                uri.scheme.let { if (it.isNullOrEmpty()) true else it == scheme }
            // Exact equality, so Example.com does not match a rule for example.com, and a null
            // host in the rule matches only URIs that have no host.
            val isMatchedHost = uri.host == host
            // Compares the whole path with no prefix test, so a rule for /a rejects both /a/ and
            // /a/b.
            val isMathPath = uri.path == path
            // All three parts must match, and no part of a rule acts as a wildcard.
            return isMatchedScheme && isMatchedHost && isMathPath
        }
    }

    /**
     * Title and url are non-null with no defaults, so Kotlin callers must supply both, while
     * iconHint is mutable and may stay null.
     */
    data class Bookmark(
        // タイトル
        @SerializedName("title")
        val title: String,
        // URL
        @SerializedName("url")
        val url: String,
        // アイコンヒント
        @SerializedName("icon_hint")
        var iconHint: String? = null
    )
}

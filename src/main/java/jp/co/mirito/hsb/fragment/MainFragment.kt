/*
 * Hosts the portal in a WebView and wires it to the shared MainViewModel. onCreateView builds the
 * view, installs a process-wide cookie handler, and extends the default user agent. It also sets
 * up chrome and web clients, loads the start page, then registers LiveData observers and the menu.
 * On the login page, onPageFinished fills saved credentials into the form and attaches a submit
 * hook. That hook reports the typed values back through a marked alert, which onJsAlert stores. A
 * client certificate request is held in a field until the certForHostsEvent observer answers it,
 * and onDestroyView tears the WebView down and clears that state.
 */
package jp.co.mirito.hsb.fragment

import timber.log.Timber
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import dagger.hilt.android.AndroidEntryPoint
import java.net.CookieHandler
import java.net.URI
import java.net.URISyntaxException
import javax.inject.Inject
import jp.co.mirito.hsb.R
import jp.co.mirito.hsb.model.interfaces.Credentials
import jp.co.mirito.hsb.viewmodel.MainViewModel
import unnamed.BrowserUtils
import unnamed.CookieStore
import unnamed.ServerUrls
import unnamed.HsbCoreData
import unnamed.PackageInfoHelper
import unnamed.PreferencesManager
import unnamed.WebViewHelper
import unnamed.JsEscaper

/**
 * メイン画面
 * 内部にWebViewを配置しオンラインポータルを表示する
 */
@AndroidEntryPoint
class MainFragment : HiltMainFragmentBase() {

    companion object {
        /**
         * Used as the Timber tag for every log in this class except one message in
         * shouldOverrideUrlLoading, which uses "MainVM".
         */
        private val logTag = MainFragment::class.java.simpleName
    }

    /**
     * Scoped to the activity, so this fragment shares the same MainViewModel instance with the
     * activity and any other fragment using activityViewModels.
     */
    private val viewModel: MainViewModel by activityViewModels()

    @Inject
    lateinit var credentials: Credentials

    @Inject
    lateinit var hsbCoreData: HsbCoreData

    /**
     * Both views are assigned in onCreateView and set back to null in onDestroyView, so every use
     * goes through a safe call.
     */
    private var loadingView: View? = null
    private var webView: WebView? = null


    /**
     * クライアント証明書を要求する時生成されるリクエストオブジェクトを保持する
     */
    private var clientCertRequest: ClientCertRequest? = null

    /**
     * The same instance is installed with CookieHandler.setDefault, which replaces the handler for
     * the whole process each time the view is created.
     */
    private var cookieHandler: CookieStore? = null

    private fun clearCache() {
        Timber.tag(logTag).d("Clearing cache")
        // Passing true removes disk files as well as memory cache; called once at view creation
        // and again in onResume when hsbCoreData asks for it.
        webView?.clearCache(true)
    }

    /**
     * HSB IDデバイス認証の結果を処理する
     * ・HSB IDデバイス認証が完了すれば、ポータルURLをWebView内に表示する
     * ・非同期処理中にエラーが発生した場合はログを残して終了する
     * @param successOrErrorMessage: IDデバイス登録に成功した場合はポータルURL、失敗した場合はエラーメッセージ
     */
    private fun handleHsbIdAuthResult(successOrErrorMessage: List<String>) {
        when (successOrErrorMessage.size) {
            1 -> {
                // エラーが発生した場合はエラーメッセージを通知する
                viewModel.postMessage(successOrErrorMessage[0])
                Timber.tag(logTag).d("Async result error message: ${successOrErrorMessage[0]}")
            }
            2 -> {
                // ポータルURLが渡された場合はそのURLをWebView内に表示する
                val url = successOrErrorMessage[0]
                Timber.tag(logTag).d("[handleHSBIdAuthResult] url: $url")
                webView?.loadUrl(url)
            }
            else -> {
                // 想定外の状態
                Timber.tag(logTag).e("Unexpected error occurred during asynchronous callback")
            }
        }
    }

    /**
     * ローディング用Viewの表示状態を設定する
     */
    private fun setProgressVisibility(visible: Boolean) {
        if (visible) {
            loadingView?.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the loading view's layout space, so hiding it does not shift the
            // WebView.
            loadingView?.visibility = View.INVISIBLE
        }
    }

    /**
     * ViewModelにあるLiveDataの変更を受けるためにObserverを登録する
     */
    private fun registerViewModels() {
        Timber.tag(logTag).d("[registerViewModels] BEGIN")

        // Observers are bound to viewLifecycleOwner, so they are removed in onDestroyView and
        // registered again on the next onCreateView.
        viewModel.also { vm ->
            Timber.tag(logTag).d("[registerViewModels] HAS VIEW MODEL")
            vm.refreshDeviceAuth()
            vm.webviewUrlEvent.observe(viewLifecycleOwner) {
                Timber.tag(logTag).d("[UrlChannel] BEFORE new URL: ${it.url()}")
                val handled = it.handled()
                // LiveData redelivers its last value to a new observer, for example after the view
                // is recreated; the handled flag makes each event act only once.
                if (handled == false) {
                    it.setHandled(true)
                    Timber.tag(logTag).d("[UrlChannel] AFTER new URL: ${it.url()}")
                    it.url()?.let { url -> webView?.loadUrl(url) }
                }
            }

            vm.performHtmlCallbackEvent.observe(viewLifecycleOwner) {
                if (it.handled() == false) {
                    it.setHandled(true)
                    Timber.tag(logTag).d("getHSBIdAuthData().observe() messageList: ${it.messages()}")
                    handleHsbIdAuthResult(it.messages())
                }
            }

            vm.progressEvent.observe(viewLifecycleOwner) { event ->
                if (event.handled() == false) {
                    event.setHandled(true)
                    // event.value() is the desired visibility, so true shows and false hides the
                    // loading view.
                    setProgressVisibility(event.value())
                }
            }

            vm.certForHostsEvent.observe(viewLifecycleOwner) { certEvent ->
                // 処理されていないイベントのみ処理する
                if (certEvent.handled() == false) {
                    certEvent.setHandled(true)

                    clientCertRequest?.let {
                        // remember() == true declines the held request with ignore(); any other
                        // value, including null, proceeds with the supplied key and chain.
                        if (certEvent.remember() == true) {
                            it.ignore()
                        } else {
                            // 証明書と秘密鍵を指定して認証を実行する
                            val privateKey = certEvent.privateKey()
                            val certificateChain = certEvent.certificateChain()
                            it.proceed(privateKey, certificateChain)
                        }
                    }
                }
            }

            // There is no handled check here, so every delivery, including a redelivery to a new
            // observer, reruns the user agent setup.
            vm.loginEvent.observe(viewLifecycleOwner) {
                webView?.also { web ->
                    WebViewHelper.setupUserAgent(web.context, web, "", credentials, hsbCoreData)
                }
            }

        }
    }

    /**
     * メニューを追加する。
     */
    @Suppress("DEPRECATION")
    private fun setupMenuProvider() {
        // Tied to viewLifecycleOwner at RESUMED: the menu is present only while the fragment is
        // resumed and is removed when the view is destroyed.
        this.requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // The selected item's id is passed straight to setRetryCount, and returning true
                // consumes every item.
                viewModel.setRetryCount(menuItem.itemId)
                return true
            }
        }, this.viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts each fragment instance with no pending client certificate request.
        clientCertRequest = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_main, container, false)
        // バージョンNameを取得
        val versionName: String = try {
            val packageInfo = context?.let { PackageInfoHelper.getPackageInfo(it) }
            if (packageInfo != null) packageInfo.versionName else ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
        loadingView = view.findViewById(R.id.view1)
        // The cast throws if the layout's webview1 is not a WebView.
        webView = view.findViewById<View>(R.id.webview1) as WebView

        cookieHandler = CookieStore()
        // クッキーマネージャー
        CookieHandler.setDefault(cookieHandler)

        webView?.let { webView ->

            // スクロールバーは表示されないようにする
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
            // JavaScriptを有効にする
            webView.settings.setJavaScriptEnabled(true)
            // 標準のWebViewのUser-Agentを取得
            val mua = webView.settings.userAgentString
            // The unmodified default user agent is saved before the app suffix is added. A
            // NullPointerException from the setter is only printed.
            mua?.let {
                try {
                    hsbCoreData.setUserAgent(it)
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
            // User-agentを変更
            // 末尾にアプリ名/バージョンを付ける(それ以外は変更しない)
            webView.settings.setUserAgentString("$mua HDESecureBrowser/$versionName")
            clearCache()
            // 拡張WebChromeClientをセット
            webView.setWebChromeClient(object : WebChromeClient() {
                override fun onConsoleMessage(message: ConsoleMessage): Boolean {
                    Timber.tag(logTag)
                        .d("[jsConsole] " + message.message() + " -- From line "
                                + message.lineNumber() + " of "
                                + message.sourceId())
                    // Returning true marks the console message as handled after logging it.
                    return true
                }

                override fun onJsAlert(
                    view: WebView, url: String,
                    message: String, result: JsResult,
                ): Boolean {

                    // Only alerts raised by the submit hook from onPageFinished carry this marker,
                    // in the form user@@HSBJSALERT@@password.
                    if (message.contains("@@HSBJSALERT@@")) {
                        try {
                            // Limit 2 splits at the first marker only. For example,
                            // "a@@HSBJSALERT@@b@@HSBJSALERT@@c" gives ["a", "b@@HSBJSALERT@@c"].
                            val splitted = Regex("@@HSBJSALERT@@").split(message, 2)
                            Timber.tag(logTag).d(splitted[0])
                            // Storing requires the login URL and two parts. It is skipped only
                            // when both parts are the literal "undefined", which is what the
                            // concatenation yields when neither field has a value.
                            if (ServerUrls.isLoginUrl(url) &&
                                splitted.size == 2 &&
                                (splitted[0] != "undefined" || splitted[1] != "undefined")
                            ) {

                                credentials.storeSSOUsernameAndPassword(
                                    splitted[0],
                                    splitted[1]
                                )
                            }
                            // True suppresses the dialog, and the finally block confirms the
                            // result on every path, including exceptions, so the page's script is
                            // not left waiting.
                            return true
                        } finally {
                            result.confirm()
                        }
                    }
                    // Alerts without the marker get the default WebChromeClient handling.
                    return super.onJsAlert(view, url, message, result)
                }


                override fun onShowFileChooser(
                    webView: WebView,
                    filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: WebChromeClient.FileChooserParams,
                ): Boolean {
                    // Uploads are refused: the user is told, and null is returned to the callback
                    // so the chooser request completes with no files.
                    viewModel.postMessage(getString(R.string.msg_no_upload_file))
                    filePathCallback.onReceiveValue(null)
                    return true
                }
            })
            webView.setWebViewClient(object : WebViewClient() {


                override fun onPageFinished(view: WebView, url: String) {

                    val cookieManager = CookieStore.getCookieManager()
                    // The cookie is looked up only to log whether one exists; the log shows
                    // "<redacted>" or "null".
                    val cookie = cookieManager?.getCookie(url)

                    // クッキーの値そのものはログに残さない
                    Timber.tag(logTag).d("onPageLoadStopped url: $url cookie -->${cookie?.let { "<redacted>" }}")
                    /**
                     * javascriptを実行する
                     */
                    if (ServerUrls.isLoginUrl(url)) {
                        val usernameAndPassword = credentials.readSSOUsernameAndPassword()
                        // Either key may be absent, and each value stays null in that case.
                        var username = usernameAndPassword["username"]
                        var password = usernameAndPassword["password"]

                        // Escaped because each value is inserted into a single-quoted JavaScript
                        // string below.
                        username?.let { username = JsEscaper.escape(it) }
                        password?.let { password = JsEscaper.escape(it) }

                        // Each flag counts as on whenever any string is stored, even an empty one;
                        // only a missing value turns it off.
                        val autofillUsernameFlag = PreferencesManager.getInstance()
                            ?.getString("autofill_username")
                        val autofillPasswordFlag = PreferencesManager.getInstance()
                            ?.getString("autofill_password")

                        val nonEmptyUsername = autofillUsernameFlag != null
                        val nonEmptyPassword = autofillPasswordFlag != null
                        Timber.tag(logTag).d("username = $username")

                        // username
                        if (username != null && nonEmptyUsername) {
                            // The username is written only if the login_user field is not
                            // disabled.
                            val usernameJs = String.format(
                                "{ \$('#login_user').val('%s'); }",
                                username,
                            )
                            view.evaluateJavascript(
                                "javascript:if (document.getElementById('login_user')" +
                                        ".disabled == false) " + usernameJs,
                                null
                            )
                        }

                        // password
                        if (password != null && nonEmptyPassword) {
                            // When the username is filled too, the password goes in only if the
                            // field still holds that same username. Otherwise it is written
                            // unconditionally.
                            val passwordJs =
                                if (username != null && nonEmptyUsername) {
                                    (
                                            String.format(
                                                "javascript:if (\$('#login_user').val() == '%s')",
                                                username
                                            )
                                                    + String.format(
                                                "{ \$('#login_pwd').val('%s'); }",
                                                password
                                            )
                                            )
                                } else {
                                    String.format(
                                        "javascript:\$('#login_pwd').val('%s');",
                                        password
                                    )
                                }
                            view.evaluateJavascript(
                                passwordJs, null
                            )
                        }
                        // Reinstalled on every finished load of the login page. The handler alerts
                        // the user value, the marker and the password, and returns true so the
                        // form still submits.
                        val submitJs =
                            "javascript:\$('#login_form').submit(function() " +
                                    "{ alert(\$('#login_user').val() + '@@HSBJSALERT@@' + " +
                                    "\$('#login_pwd').val()); return true;});"
                        view.evaluateJavascript(submitJs, null)
                    }
                }

                /**
                 * WebView内の画面遷移で呼び出される
                 * このメソッド:がtrueを返すとユーザがクリックしたリンク先へのレンダリングは行わず
                 * falseを返すとリンク先ページのレンダリングを行う
                 */
                @Suppress("deprecation")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    Timber.tag(logTag).d("shouldOverrideUrlLoading url: $url")
                    // The block check runs before parsing, so blocked navigation is cancelled even
                    // for malformed URLs.
                    if (hsbCoreData.shouldBlockNavigation()) {
                        return true
                    }
                    val uri: URI = try {
                        URI(url)
                    } catch (exception: URISyntaxException) {
                        Timber.tag(logTag).w("URISyntaxException for url: $url")
                        // URLs that fail to parse are cancelled rather than loaded.
                        return true
                    }
                    if (ServerUrls.isAuthUrl(url)) {
                        // Any auth URL clears the pending PIN check before the custom scheme is
                        // inspected.
                        viewModel.setPendingPinCheck(false)
                    }
                    if (uri.scheme.equals("shobosso-msg")) {
                        // Only the exact query "auth_success" counts as success. Any other query,
                        // including none, is treated as failure and restarts device
                        // authentication.
                        if (uri.query == "auth_success") {
                            Timber.tag(logTag).d("auth_success returned")

                            viewModel.setPendingPinCheck(true)
                            Timber.tag("MainVM")
                                .d("shouldOverrideUrlLoading called. executePostSSOInteraction running")

                            viewModel.clearCookiesAndCheck()

                        } else {
                            Timber.tag(logTag).d("auth_failure returned")

                            // 失敗したのでメッセージを通知する
                            viewModel.postMessage(getString(R.string.msg_auth_failure))
                            // 失敗したので viewModel.beginDeviceAuth()を呼び出す

                            viewModel.beginDeviceAuth()
                        }

                        // This scheme is always consumed, so the WebView never tries to load it.
                        return true
                    } else if (uri.scheme.equals("javascript")) {
                    }

                    // Returning false lets the WebView load the URL itself.
                    return false
                }

                override fun onReceivedClientCertRequest(
                    view: WebView,
                    handler: ClientCertRequest
                ) {
                    Timber.tag(logTag).d("Client Certificate Request is received")
                    // The request stays unanswered until the certForHostsEvent observer calls
                    // proceed() or ignore() on it.
                    clientCertRequest = handler
                    // Hands the requesting host and port to the ViewModel.
                    viewModel.postProxyHost(handler.host, handler.port)
                }

                override fun onRenderProcessGone(
                    view: WebView?,
                    detail: RenderProcessGoneDetail?
                ): Boolean {
                    Timber.tag(logTag).d("[onRenderProcessGone] crashed webview. ")
                    // Only logs, then returns the base class result.
                    return super.onRenderProcessGone(view, detail)
                }
            })
            // Applied before any page loads, so the first page already gets the setting.
            BrowserUtils.applyForceDark(webView)
            // This injects once at creation. Later injections come from loginEvent.
            this.webView?.let {
                WebViewHelper.setupUserAgent(webView.context, it, "", credentials, hsbCoreData)
            }
            // 指定されたURLをロード開始する
            webView.loadUrl(getString(R.string.startpage_url))
        }
        // Runs after the WebView is created, because the observers load URLs into it and
        // reconfigure it.
        registerViewModels()
        setupMenuProvider()
        return view
    }

    override fun onDestroyView() {
        // Detaches the chrome client, stops loading and clears state before destroy(). Nulling the
        // field afterwards keeps later code from touching the destroyed view.
        webView?.also { webView ->
            webView.setWebChromeClient(null)
            // false clears only the in-memory cache, leaving disk files.
            webView.clearCache(false)
            webView.removeAllViews()
            webView.stopLoading()
            webView.tag = null
            webView.clearHistory()
            webView.destroy()
            this.webView = null
        }
        loadingView = null
        // A pending certificate request is dropped here without being proceeded or ignored.
        clientCertRequest = null
        super.onDestroyView()
    }

    override fun onResume() {
        // Cache clearing on resume depends on a flag held in hsbCoreData.
        if (hsbCoreData.shouldClearCache()) {
            clearCache()
        }
        // resumeTimers resumes JavaScript timers for all WebViews in the process, not just this
        // one.
        webView?.resumeTimers()
        super.onResume()
    }
}

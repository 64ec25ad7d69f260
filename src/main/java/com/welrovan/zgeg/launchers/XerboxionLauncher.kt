/*
 * Hosts a web app bundled in the assets in a full-screen WebView and gives its scripts a bridge
 * that lists and launches installed apps. initialize must come first, because the Bridge methods
 * read the manager and activity it sets. LauncherUI builds an asset loader that maps every path on
 * the local domain to a file under assets/xerboxion/, hands it to AssetWebViewClient and keeps the
 * WebView in a field. onBackPressed and cleanup share that field.
 */
package com.welrovan.zgeg.launchers

import android.webkit.JavascriptInterface
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import androidx.webkit.WebViewAssetLoader

import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.AppRepository
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig

import org.json.JSONArray
import org.json.JSONObject
import kotlinx.coroutines.runBlocking

/**
 * Shows the web app bundled under assets/xerboxion/ in a full-screen WebView, served through
 * WebViewAssetLoader at https://xerboxion.local.
 */
class XerboxionLauncher : LauncherBase {

    /**
     * listApps reads this only when appManager is non-null, and initialize sets both together, so
     * it is never read before it is set.
     */
    private lateinit var activity: ComponentActivity
    private var appManager: AppManager? = null

    /**
     * The factory sets this and cleanup clears it, and while it is null onBackPressed leaves the
     * back press to the host.
     */
    private var webView: WebView? = null

    override fun initialize(activity: ComponentActivity) {
        this.activity = activity
        this.appManager = AppManager(activity)
    }

    @Composable
    override fun LauncherUI() {
        // factory runs only when the view is first created, so the loader, settings and first page
        // load are not redone on each recomposition.
        AndroidView(
            factory = { ctx ->
                val handler = WebViewAssetLoader.PathHandler { path ->
                    val rel = path.trimStart('/').ifEmpty { "index.html" }
                    // An empty path maps to index.html, so "/" opens xerboxion/index.html. Any
                    // failure to open the asset returns null, and the request is left unhandled.
                    val stream = try {
                        ctx.assets.open("xerboxion/$rel")
                    } catch (e: Exception) {
                        return@PathHandler null
                    }

                    // Mime derived from extension only.
                    val mime = when {
                        // Cases are tested in order and case-sensitively, so "app.JS" falls
                        // through to application/octet-stream.
                        rel.endsWith(".html") -> "text/html"
                        rel.endsWith(".js") || rel.endsWith(".mjs") -> "application/javascript"
                        rel.endsWith(".json") || rel.endsWith(".webmanifest") -> "application/json"
                        rel.endsWith(".css") -> "text/css"
                        rel.endsWith(".png") -> "image/png"
                        rel.endsWith(".jpg") || rel.endsWith(".jpeg") -> "image/jpeg"
                        rel.endsWith(".svg") -> "image/svg+xml"
                        rel.endsWith(".webp") -> "image/webp"
                        rel.endsWith(".woff2") -> "font/woff2"
                        rel.endsWith(".wasm") -> "application/wasm"
                        else -> "application/octet-stream"
                    }

                    WebResourceResponse(mime, "utf-8", stream)
                }

                val assetLoader = WebViewAssetLoader.Builder()
                    .setDomain("xerboxion.local")
                    .addPathHandler("/", handler)
                    .build()

                WebView(ctx).also { wv ->
                    webView = wv

                    with(wv.settings) {
                        javaScriptEnabled = true
                        domStorageEnabled = true
                        databaseEnabled = true
                        mediaPlaybackRequiresUserGesture = false
                        cacheMode = WebSettings.LOAD_DEFAULT
                    }

                    // It is added before loadUrl so that window.Android already exists when the
                    // first page's scripts run.
                    wv.addJavascriptInterface(Bridge(), "Android")
                    wv.webViewClient = AssetWebViewClient(assetLoader)

                    // Served by the asset loader registered for xerboxion.local.
                    wv.loadUrl("https://xerboxion.local/index.html")
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }

    /**
     * Returns true when the press moved back in the page history, and false to pass the press on.
     */
    override fun onBackPressed(): Boolean {
        val wv = webView ?: return false
        return if (wv.canGoBack()) {
            wv.goBack()
            true
        } else {
            false
        }
    }

    override fun cleanup() {
        // The field is cleared after destroy so that onBackPressed never touches a destroyed view.
        webView?.destroy()
        webView = null
    }

    /**
     * A new LauncherConfig is built on each read of this property.
     */
    override val config: LauncherConfig
        get() = LauncherConfig(
            name = "Xerboxion",
            backgroundColor = Color(0xFF05060C),
            edgeToEdge = true
        )

    // Exposed to page scripts as window.Android.
    inner class Bridge {
        // Returns a JSON array string such as [{"package":"…","name":"…"}], and returns "[]" when
        // there is no appManager.
        @JavascriptInterface
        fun listApps(): String {
            val arr = JSONArray()
            // The page may ask before the repository is loaded; initialize returns at once after
            // the first load.
            if (appManager != null) runBlocking { AppRepository.initialize(activity.applicationContext) }
            appManager?.getUserApps()?.forEach {
                arr.put(JSONObject().put("package", it.packageName).put("name", it.name))
            }
            return arr.toString()
        }

        @JavascriptInterface
        fun launch(pkg: String): Boolean {
            // Returns false when appManager is null, otherwise the result of launchApp.
            return appManager?.launchApp(pkg) ?: false
        }

        // Page scripts can call this to check that the bridge is present.
        @JavascriptInterface
        fun available(): Boolean = true
    }
}

package com.welrovan.zgeg.launchers

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.webkit.WebViewAssetLoader

/**
 * Routes requests through [WebViewAssetLoader]; anything it does not map loads normally.
 */
class AssetWebViewClient(private val loader: WebViewAssetLoader) : WebViewClient() {

    /**
     * Returns null for URLs the loader does not map, so the WebView loads them itself.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        return loader.shouldInterceptRequest(request.url)
    }
}

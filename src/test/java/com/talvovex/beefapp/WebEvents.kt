package com.talvovex.beefapp

import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebViewClient

// Robolectric's WebView loads nothing: the tests hand the WebViewClient the events a real load gives.

fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    // Redirects are simulated only by a request URL that differs from the page URL.
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/**
 * The status must be one the constructor accepts: 100 to 299 or 400 to 599.
 */
fun response(status: Int) = WebResourceResponse("text/html", "utf-8", status, "status", emptyMap(), null)

val netError = object : WebResourceError() {
    // A failed host lookup is what a load without a reachable network typically reports.
    override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
    override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
}

package com.talvovex.beefapp

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

class MyWebClient(
    private val webView: WebView,
    private val content: View,
    private val error: View,
    private val loader: View
) : WebViewClient() {

    private var hadError = false

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // showError's blank page keeps the error; any other main-frame load starts clean.
        if (hadError && url == "about:blank") return
        hadError = false
        content.visibility = View.INVISIBLE
        error.visibility = View.GONE
        loader.visibility = View.VISIBLE
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, resourceError: WebResourceError) {
        // Subresource failures are ignored so that only a failed main document swaps in the error
        // view.
        if (!request.isForMainFrame) return
        hadError = true
        showError()
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        if (!request.isForMainFrame) return
        // Only 4xx and 5xx statuses count as failures.
        if (errorResponse.statusCode >= 400) {
            hadError = true
            showError()
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        loader.visibility = View.GONE
        // onPageFinished also fires after an error, so the content stays hidden once an error is
        // recorded.
        if (!hadError) {
            // Реальная успешная загрузка: показываем WebView, прячем стаб
            content.visibility = View.VISIBLE
            error.visibility = View.GONE
        }
    }

    private fun showError() {
        // Ошибка: прячем WebView и показываем только наш стаб
        loader.visibility = View.GONE
        content.visibility = View.GONE
        error.visibility = View.VISIBLE

        // полностью гасим webview
        webView.stopLoading()
        // Blanking the page clears the failed content.
        webView.loadUrl("about:blank")
    }
}

package com.talvovex.beefapp

import android.view.View
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyWebClientTest {
    private val context = RuntimeEnvironment.getApplication()
    private val webView = WebView(context)
    private val content = View(context)
    private val error = View(context)
    private val loader = View(context)
    private val client = MyWebClient(webView, content, error, loader)
    private val page = "https://example.test"

    /** Visibilities of content, error and loader. */
    private fun shown() = listOf(content.visibility, error.visibility, loader.visibility)
    /**
     * While loading, the content is hidden but keeps its layout, and the loader shows.
     */
    private val loading = listOf(View.INVISIBLE, View.GONE, View.VISIBLE)
    private val loaded = listOf(View.VISIBLE, View.GONE, View.GONE)
    private val failed = listOf(View.GONE, View.VISIBLE, View.GONE)

    @Test
    fun showsLoaderThenContentOrError() {
        client.onPageStarted(webView, page, null)
        assertEquals(loading, shown())

        // Subresource failures and statuses below 400 change nothing.
        client.onReceivedError(webView, request("$page/a.png", mainFrame = false), netError)
        client.onReceivedHttpError(webView, request("$page/a.js", mainFrame = false), response(404))
        client.onReceivedHttpError(webView, request(page), response(204))
        assertEquals(loading, shown())
        client.onPageFinished(webView, page)
        assertEquals(loaded, shown())

        client.onPageStarted(webView, page, null)
        client.onReceivedError(webView, request(page), netError)
        assertEquals(failed, shown())
        // A main-frame failure replaces the page with about:blank.
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        // That blank load's own start and finish must leave the error shown.
        client.onPageStarted(webView, "about:blank", null)
        client.onPageFinished(webView, "about:blank")
        assertEquals(failed, shown())

        // A new load starts clean; a main-frame 4xx fails it too.
        client.onPageStarted(webView, page, null)
        client.onPageFinished(webView, page)
        assertEquals(loaded, shown())
        // Reloads the page so lastLoadedUrl is no longer about:blank and the check below sees a
        // fresh blank load.
        webView.loadUrl(page)
        client.onReceivedHttpError(webView, request(page), response(404))
        assertEquals(failed, shown())
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
    }
}

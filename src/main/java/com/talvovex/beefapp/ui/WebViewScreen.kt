/*
 * Shows a web page inside Compose, with a black full-screen overlay on top: a spinner while
 * loading, and an error message with a retry button when the main page fails. A single WebView is
 * kept for the composable's lifetime and destroyed when it leaves composition. Its client records
 * main-frame HTTP and network errors as pending while the page loads. Only onPageFinished turns
 * them into the Loading, Error or Success state that picks the overlay.
 */
package com.talvovex.beefapp.ui

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun WebPage(url: String, modifier: Modifier = Modifier) {
    // Keyed on url, so a new url starts again at Loading, while the WebView below is not keyed and
    // is reused for it.
    var state by remember(url) { mutableStateOf(WebState.Loading) }
    val context = LocalContext.current

    val webView = remember {
        WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
        }
    }

    // The Unit key means the WebView is destroyed only once, when the composable leaves
    // composition.
    DisposableEffect(Unit) { onDispose { webView.destroy() } }

    // Set once page content becomes visible. A recorded error only shows the overlay if this is
    // still false, so a 404 page that renders its own body ends in Success.
    var committed by remember { mutableStateOf(false) }
    var pendingHttpError by remember { mutableStateOf<PendingHttpError?>(null) }
    var pendingNetError by remember { mutableStateOf<PendingNetError?>(null) }

    val client = remember {
        object : WebViewClient() {
            override fun onPageStarted(view: WebView, pageUrl: String?, favicon: Bitmap?) {
                committed = false
                pendingHttpError = null
                pendingNetError = null
                state = WebState.Loading
            }

            override fun onPageCommitVisible(view: WebView, pageUrl: String?) {
                committed = true
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                response: WebResourceResponse
            ) {
                // Errors from images, scripts and other subresources are ignored.
                if (!request.isForMainFrame) return
                val code = response.statusCode
                if (code >= 400) {
                    // сохраняем и решим по итогам finished
                    pendingHttpError = PendingHttpError(request.url.toString(), code)
                }
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                if (!request.isForMainFrame) return
                // сохраняем и решим по итогам finished
                pendingNetError = PendingNetError(
                    url = request.url.toString(),
                    desc = error.description?.toString().orEmpty()
                )
            }

            override fun onPageFinished(view: WebView, pageUrl: String?) {
                // Errors are matched against the URL the WebView ends on, so an error recorded for
                // a different URL during the load does not count.
                val current = view.url.orEmpty()

                val httpErr = pendingHttpError
                val netErr = pendingNetError

                // Example: onReceivedError stores url X, no commit happens, and view.url is X, so
                // shouldError is true and state becomes Error. If commit had fired, it would be
                // Success.
                val shouldError =
                    (!committed) && (
                            (httpErr != null && httpErr.url == current) ||
                                    (netErr != null && netErr.url == current)
                            )

                state = if (shouldError) WebState.Error else WebState.Success
            }
        }
    }

    // применяем клиент к уже существующему WebView
    SideEffect {
        // The identity check avoids setting the client again on every recomposition.
        if (webView.webViewClient !== client) webView.webViewClient = client
    }

    // Runs again whenever url changes, loading it into the same WebView.
    LaunchedEffect(url) {
        webView.loadUrl(url)
    }

    Box(modifier.fillMaxSize()) {
        // The factory returns the remembered instance rather than building a new view.
        AndroidView(factory = { webView }, modifier = Modifier.fillMaxSize())

        when (state) {
            WebState.Loading -> FullscreenOverlayLoading()
            WebState.Error -> FullscreenOverlayError(
                onRetry = {
                    // вернуть Loading и перезагрузить
                    state = WebState.Loading
                    webView.reload()
                }
            )
            WebState.Success -> Unit
        }
    }
}

/**
 * The opaque black background hides the partly loaded page beneath.
 */
@Composable
private fun FullscreenOverlayLoading() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}

/**
 * Uses the same opaque cover as the loading overlay, so a failed page stays hidden until retry
 * succeeds.
 */
@Composable
private fun FullscreenOverlayError(onRetry: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Ошибка загрузки", color = Color.White)
            Spacer(Modifier.height(12.dp))
            Button(onClick = onRetry) { Text("Повторить") }
        }
    }
}

package com.talvovex.beefapp

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.TextLayoutResult
import androidx.core.view.allViews
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var controller: ActivityController<Activity>
    private val activity get() = controller.get()
    private val views get() = activity.window.decorView.allViews
    /**
     * single() fails the test if the screen holds no WebView or more than one.
     */
    private val webView get() = views.filterIsInstance<WebView>().single()
    private val client: WebViewClient get() = shadowOf(webView).webViewClient
    /**
     * Order matters: the message first, then the retry button's label, as the semantics tree lists
     * them.
     */
    private val error = listOf("Ошибка загрузки", "Повторить")

    // The spinner asks for frames forever: paused, frames come only when the test steps the looper.
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    /** Starts the app as a phone's launcher does: the launcher activity that the manifest names. */
    private fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // Fails here if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // does.
        controller = Robolectric.buildActivity(type, intent).setup()
        idle()
    }

    /**
     * Advances the paused clock by 100 ms and runs what falls due, so the endless spinner cannot
     * keep the looper busy.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Merging puts a button's label on the clickable node itself, so a node found by its text
     * carries OnClick.
     */
    private fun nodes() = views.filterIsInstance<RootForTest>().single().semanticsOwner
        .getAllSemanticsNodes(mergingEnabled = true)

    private fun SemanticsNode.texts() = config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text }

    private fun texts() = nodes().flatMap { it.texts() }

    private fun loading() = nodes().any { SemanticsProperties.ProgressBarRangeInfo in it.config }

    /**
     * The WebView draws no semantics text, so any text on screen means the error or offline stub
     * is up.
     */
    private fun pageShown() = !loading() && texts().isEmpty()

    /** One load of the page as the WebView reports it, with [events] between start and finish. */
    private fun load(events: WebViewClient.(url: String) -> Unit = {}) {
        // Fails if the activity never called loadUrl.
        val url = webView.url!!
        client.onPageStarted(webView, url, null)
        client.events(url)
        client.onPageFinished(webView, url)
        idle()
    }

    @Test
    fun launcherStartsPageLoading() {
        launch()
        assertTrue(loading())
        assertEquals("aHR0cHM6Ly9zaG9ydHVybC5hdC9YOGg0Wg==.", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun loadedPageIsShown() {
        launch()
        load()
        assertTrue(pageShown())
    }

    @Test
    fun failedMainDocumentShowsError() {
        launch()
        load { onReceivedError(webView, request(it), netError) }
        assertEquals(error, texts())
        // The message is drawn over black, so it must be light.
        val layout = mutableListOf<TextLayoutResult>()
        // The action fills the list with the layout of the message text, which carries its
        // resolved colour.
        nodes().single { it.texts() == error.take(1) }.config[SemanticsActions.GetTextLayoutResult].action!!(layout)
        assertTrue(layout.single().layoutInput.style.color.luminance() > 0.5f)
        // A main-frame HTTP status of 400 or more fails the load just as a network error does.
        load { onReceivedHttpError(webView, request(it), response(500)) }
        assertEquals(error, texts())
    }

    @Test
    fun onlyAFailureOfTheShownUncommittedMainDocumentCounts() {
        launch()
        // Each load below must leave the page shown: a subframe 404, a status below 400, a failure
        // of another URL, a failure after the page committed, and a failure followed by a fresh
        // start.
        load { onReceivedHttpError(webView, request(it, mainFrame = false), response(404)) }
        assertTrue(pageShown())
        load { onReceivedHttpError(webView, request(it), response(204)) }
        assertTrue(pageShown())
        load {
            onReceivedHttpError(webView, request("http://redirect.test/"), response(404))
            onReceivedError(webView, request("http://redirect.test/"), netError)
        }
        assertTrue(pageShown())
        load {
            onReceivedError(webView, request(it), netError)
            onPageCommitVisible(webView, it)
        }
        assertTrue(pageShown())
        load {
            onReceivedError(webView, request(it), netError)
            onPageStarted(webView, it, null)
        }
        assertTrue(pageShown())
    }

    @Test
    fun retryReloadsTheSameWebView() {
        launch()
        val shown = webView
        load { onReceivedError(webView, request(it), netError) }
        // The retry is pressed through its semantics action, as accessibility would.
        nodes().single { "Повторить" in it.texts() }.config[SemanticsActions.OnClick].action!!()
        idle()
        assertTrue(loading())
        assertSame(shown, webView)
        // A retry must reload once, not create another WebView.
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun webViewIsDestroyedWithTheActivity() {
        launch()
        val shown = webView
        controller.destroy()
        idle() // Compose's dispatcher outlives the test: what destroying queued must run now.
        assertTrue(shadowOf(shown).wasDestroyCalled())
    }

    @Test
    fun offlineShowsStubCentred() {
        val app = RuntimeEnvironment.getApplication()
        // No active network is what the app reads as offline.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        launch()
        assertTrue(views.none { it is WebView })
        val stub = nodes().single { it.texts().isNotEmpty() }
        assertEquals(listOf("Проверьте интернет соединение"), stub.texts())
        // The first node is the root, so its centre is the screen's centre; 1 px of rounding is
        // allowed.
        val root = nodes().first().boundsInRoot.center
        assertEquals(root.x, stub.boundsInRoot.center.x, 1f)
        assertEquals(root.y, stub.boundsInRoot.center.y, 1f)
    }
}

package com.talvovex.beefapp

import android.net.ConnectivityManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.talvovex.beefapp.ui.WebPage

/**
 * The launcher activity: the web page when the device has a network connection, else [Stub].
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val connectivity = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo?.isConnected == true
        setContent { if (online) WebPage(URL) else Stub() }
    }
}

/**
 * Fallback screen shown instead of the web content, centred over the full available area.
 */
@Composable
fun Stub() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text("Проверьте интернет соединение")
    }
}

private const val URL = "aHR0cHM6Ly9zaG9ydHVybC5hdC9YOGg0Wg==."

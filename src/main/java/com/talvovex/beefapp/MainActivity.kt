package com.talvovex.beefapp

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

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

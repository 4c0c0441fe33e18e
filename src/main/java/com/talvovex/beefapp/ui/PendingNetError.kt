package com.talvovex.beefapp.ui

/**
 * Pairs a failing URL with its network error description.
 */
private data class PendingNetError(val url: String, val desc: String)

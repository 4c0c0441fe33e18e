package com.talvovex.beefapp.ui

/**
 * Pairs a failing URL with its network error description.
 */
internal data class PendingNetError(val url: String, val desc: String)

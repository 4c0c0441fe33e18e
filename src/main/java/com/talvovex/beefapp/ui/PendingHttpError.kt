package com.talvovex.beefapp.ui

/**
 * Pairs a failing URL with its HTTP status code.
 */
internal data class PendingHttpError(val url: String, val code: Int)

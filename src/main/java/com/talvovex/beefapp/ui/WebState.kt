package com.talvovex.beefapp.ui

/**
 * The three display states for the page: loading, shown, or failed.
 */
internal enum class WebState { Loading, Success, Error }

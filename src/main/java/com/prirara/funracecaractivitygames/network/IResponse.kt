package com.prirara.funracecaractivitygames.network

/**
 * Result of a call made through CallApi. endPoint is the tag the caller passed to callService,
 * so one listener can tell several requests apart.
 */
interface IResponse {
    /** HTTP 2xx; body is the response body as text. */
    fun onSuccess(body: String?, endPoint: String?)

    /** Any other HTTP status; error is the error body, or the status message when it is empty. */
    fun onError(error: String?, endPoint: String?)

    /** No HTTP response at all (no network, timeout, unreadable body). */
    fun onFailed(e: Throwable?, endPoint: String?)
}

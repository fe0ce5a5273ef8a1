/*
 * Checks CallApi against a local NanoHTTPD server on fixed loopback ports. The first test lets the
 * splash start fetch the house ads and reads back what it kept through SharedPrefManager. The
 * second calls IApiInterface directly and records which IResponse callback each answer reaches,
 * and with which tag. Each server is started before its assertions and stopped in finally, so a
 * failing assertion does not leave its port bound for a later test.
 */
package com.prirara.funracecaractivitygames

import com.prirara.funracecaractivitygames.models.AppAd
import com.prirara.funracecaractivitygames.network.CallApi
import com.prirara.funracecaractivitygames.network.IApiInterface
import com.prirara.funracecaractivitygames.network.IResponse
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import fi.iki.elonen.NanoHTTPD
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit

/** network.CallApi: how an answer reaches the screen that asked. */
@RunWith(RobolectricTestRunner::class)
class CallApiTest {
    /** Answers /appads-android.php with [ads] (200) and anything else with 404 "no such file". */
    private fun server(port: Int, ads: String) = object : NanoHTTPD("127.0.0.1", port) {
        override fun serve(session: IHTTPSession): Response =
            if (session.uri == "/appads-android.php") newFixedLengthResponse(Response.Status.OK, "application/json", ads)
            else newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such file")
    }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, false) }

    @Test
    fun splash_keepsTheHouseAdsOfOtherApps_fromTheAdsServer() {
        val app = AppDriver.app
        // The list holds one entry whose Bundleid is this app's own package and one for another
        // app; the test expects only the second to be stored under app_ads.
        val ads = """[{"Bundleid":"${app.packageName}","url":"https://own.example/"},
            {"Bundleid":"com.other.app","url":"https://other.example/","imagelink":"https://other.example/a.png"}]"""
        val adsServer = server(18090, ads) // the app's ads address in tests
        try {
            AppDriver.launch()
            val prefs = SharedPrefManager.getInstance(app)
            // The ads arrive through a background call, so the test waits up to five seconds of
            // real time for a non-empty stored list before reading it back.
            assertTrue(AppDriver.idleUntil(5000) { !prefs.getCollectionFromSharedPref("app_ads", AppAd::class.java).isNullOrEmpty() })
            val kept = prefs.getCollectionFromSharedPref("app_ads", AppAd::class.java)!!
            assertEquals(listOf("com.other.app" to "https://other.example/"), kept.map { it.bundleId to it.url })
        } finally {
            adsServer.stop()
        }
    }

    @Test
    fun callApi_routes200ToSuccess_404ToError_andARefusedConnectionToFailed() {
        val got = mutableListOf<String>()
        val screen = object : IResponse {
            override fun onSuccess(body: String?, endPoint: String?) { got += "success $endPoint $body" }
            override fun onError(error: String?, endPoint: String?) { got += "error $endPoint $error" }
            override fun onFailed(e: Throwable?, endPoint: String?) { got += "failed $endPoint" }
        }
        val port = 18097
        val api = Retrofit.Builder().baseUrl("http://127.0.0.1:$port/").build().create(IApiInterface::class.java)
        // Each call clears the log, waits for the first callback, then idles 200 ms more so that a
        // second callback would also land; single() then fails on none and on two.
        fun call(c: retrofit2.Call<okhttp3.ResponseBody>, tag: String): String {
            got.clear()
            CallApi(AppDriver.app, screen).callService(c, tag)
            assertTrue(AppDriver.idleUntil(10000) { got.isNotEmpty() })
            AppDriver.idle(200)
            return got.single()
        }
        val local = server(port, "[]")
        try {
            assertEquals("success ads []", call(api.appAds, "ads"))
            // Any path other than the ads file gets 404, so the body "no such file" must reach
            // onError together with the tag "versions".
            assertEquals("error versions no such file", call(api.getModuleVersions("http://127.0.0.1:$port/v.json"), "versions"))
        } finally {
            local.stop()
        }
        // Runs after the server stopped, so the connection to the port is refused and there is no
        // HTTP status at all: onFailed is expected here, not onError.
        assertEquals("failed ads", call(api.appAds, "ads"))
    }
}

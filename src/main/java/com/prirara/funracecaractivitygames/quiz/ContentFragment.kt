/*
 * Shows a URL in a WebView inside a fragment, next to a local MyHTTPD server started on localhost,
 * port 8081, over an Assets/html directory. newInstance puts the URL in the arguments, and
 * onCreate reads it back. onViewCreated then starts the server, builds and attaches the WebView,
 * and loads the URL. Page progress sets isHtmlToLoad, which a three-second handler task checks to
 * reload once. onDestroyView stops the server and clears that task, so it relies on startServer
 * having run first.
 */
package com.prirara.funracecaractivitygames.quiz

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.customViews.NonLeakingWebView
import com.prirara.funracecaractivitygames.helper.AssetsHelper
import com.prirara.funracecaractivitygames.utility.NanohttpdLocalServer.MyHTTPD

import java.io.File

/**
 * Key under which newInstance stores the URL and onCreate reads it.
 */
private const val ARG_URI = "param2"

class ContentFragment : Fragment() {
    var mWebView: NonLeakingWebView? = null
    val LOCAL_HOST = "localhost"
    val PORT = 8081
    /**
     * True while the latest reported progress is below 100; read by the delayed reload in
     * loadHTML.
     */
    var isHtmlToLoad = false
    var currentProgress = 0
    private var uri: String? = null
    private var server: MyHTTPD? = null
    lateinit var mainHandler: Handler
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            uri = it.getString(ARG_URI)
            Log.d("ContentPath", "Current path: $uri")
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_content, container, false)
    }

    override fun onDestroyView() {
        // Both server and the lateinit mainHandler are only assigned in startServer. Clearing all
        // callbacks drops any pending reload, so it cannot run against a WebView whose view is
        // gone.
        server!!.stop()
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onPause() {
        System.gc()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startServer()
    }

    private fun startServer() {
        // The directory path is joined as a plain string, so it only resolves correctly if
        // fileDirectoryPath ends with a separator.
        val serverDir = File(
            AssetsHelper(context!!).fileDirectoryPath() + "Assets/html/"
        )
        try {
            server = MyHTTPD(LOCAL_HOST, PORT, serverDir, false)
            server!!.start()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        mainHandler = Handler()
        mWebView = NonLeakingWebView(context!!)
        // If the view or the container is missing, the WebView stays unattached but loadHTML still
        // loads into it.
        view?.findViewById<FrameLayout>(R.id.container_webview)?.addView(mWebView)
        loadHTML()
    }

    private fun loadHTML() {
        mWebView?.let { webView ->
            webView.settings.builtInZoomControls = true
            webView.settings.loadWithOverviewMode = true
            webView.settings.loadsImagesAutomatically = true
            webView.settings.javaScriptEnabled = true
            webView.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY
            webView.webChromeClient = WebChromeController()
            webView.settings.setAppCacheEnabled(true)
            webView.getSettings().setUserAgentString("Mozilla/5.0 Chrome/61.0.3163.98 (Windows; U; Windows NT 6.1; en-GB; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)")
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true)
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false)
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.webViewClient = WebViewController()
            webView.loadUrl(uri)
            // Reload once if the page is still loading after three seconds
            mainHandler.postDelayed({
                // If no progress was reported by now, the flag is still false and nothing reloads;
                // at 100 it is false too.
                if (isHtmlToLoad) webView.loadUrl(uri)
            }, 3000)
        }
        // Uses a hardware layer from KitKat (API 19) up and a software layer below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) mWebView?.setLayerType(
            View.LAYER_TYPE_HARDWARE,
            null
        )
        else mWebView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    companion object {
        @JvmStatic
        fun newInstance(uri: String) =
            ContentFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URI, uri)
                }
            }
    }

    inner class WebViewController : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            // Every navigation is loaded in this same WebView, and returning true marks it as
            // handled by the app.
            view.loadUrl(url)
            return true
        }
    }

    inner class WebChromeController : WebChromeClient() {
        override fun onProgressChanged(
            view: WebView?,
            newProgress: Int
        ) {
            Log.i("progress" + uri, newProgress.toString())
            // For example, progress 80 sets the flag true and 100 sets it false, so only the
            // latest value counts.
            isHtmlToLoad = newProgress < 100
            super.onProgressChanged(view, newProgress)
        }
    }

}

package com.prirara.funracecaractivitygames.utility.NanohttpdLocalServer

import android.util.Log

import fi.iki.elonen.SimpleWebServer

import java.io.File
import java.io.IOException

/**
 * Local static file server: serves [wwwroot] at http://[host]:[port]/ with MIME types, index
 * files, ranges and 404s (SimpleWebServer does the serving).
 *
 * Several pages of a pager each create and start their own instance on the same port. The first
 * start binds the port; later starts on that port share the running server instead of failing,
 * and the server stops only when the last instance that started it is stopped. stop() on an
 * instance that never started is harmless.
 */
class MyHTTPD(host: String, private val mPort: Int, wwwroot: File, quiet: Boolean) :
    SimpleWebServer(host, mPort, wwwroot, quiet) {

    /** True while this instance counts as a user of the server on its port. */
    private var mIsUser = false

    @Throws(IOException::class)
    override fun start(timeout: Int, daemon: Boolean) {
        synchronized(sLock) {
            // A repeated start on the same instance returns at once, so one instance is never
            // counted twice.
            if (mIsUser) return
            val running = sServers[mPort]
            // isAlive is false once the listener has ended, so a server that died on its own is
            // replaced by this instance.
            if (running == null || !running.isAlive) {
                // A server that died on its own is released before its port is bound again.
                running?.stopServer()
                // Throws (e.g. BindException) when another process holds the port.
                super.start(timeout, daemon)
                // Registered only after a successful bind; if super.start throws, neither map
                // changes and mIsUser stays false.
                sServers[mPort] = this
                Log.d(TAG, "Serving on port $mPort")
            }
            // The binding instance counts too; e.g. two pages on one port leave the count at 2,
            // and the second stop() ends the server.
            sUsers[mPort] = (sUsers[mPort] ?: 0) + 1
            mIsUser = true
        }
    }

    override fun stop() {
        synchronized(sLock) {
            if (!mIsUser) {
                // Never started, or its start failed: only release what that attempt opened.
                stopServer()
                return
            }
            mIsUser = false
            // A missing count is treated as 1, so it drops to 0 and this instance releases the
            // server.
            val users = (sUsers[mPort] ?: 1) - 1
            if (users > 0) {
                sUsers[mPort] = users
                return
            }
            sUsers.remove(mPort)
            // The server stopped is the instance that bound the port, which need not be this one.
            sServers.remove(mPort)?.stopServer()
            Log.d(TAG, "Stopped serving on port $mPort")
        }
    }

    /**
     * Goes straight to SimpleWebServer.stop(), skipping the user counting in stop().
     */
    private fun stopServer() {
        super.stop()
    }

    companion object {
        private const val TAG = "MyHTTPD"
        private val sLock = Any()
        private val sServers = HashMap<Int, MyHTTPD>()
        private val sUsers = HashMap<Int, Int>()
    }
}

// Stand-in for Anko commons' doAsync/onComplete (org.jetbrains.anko, not served by any registry).
// Only what the app calls: `doAsync { ...; onComplete { ... } }` on an Activity or a helper object.
// The block runs on a background executor; onComplete runs its lambda on the main thread,
// and only while the receiver has not been garbage collected.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** Receiver of a doAsync block: holds a weak reference to the object doAsync was called on. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor: ExecutorService by lazy {
    Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors())
}

private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs [task] on a background thread. An exception thrown by the task is logged and
 * otherwise swallowed (the callers rely on that: a failing block simply never reaches onComplete).
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            Log.e("AnkoAsync", "doAsync task failed", t)
        }
    }
}

/**
 * Runs [f] on the main thread with the original receiver, or does nothing if that receiver is
 * gone. Returns false when the receiver was already collected.
 */
fun <T> AnkoAsyncContext<T>.onComplete(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref)
    } else {
        mainHandler.post { f(ref) }
    }
    return true
}

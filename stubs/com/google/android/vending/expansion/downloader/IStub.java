// Stand-in for the APK-expansion downloader library's IStub
// (com.google.android.vending.expansion.downloader, not served by any registry): the client-side
// endpoint SplashActivity connects in onStart and disconnects in onStop.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}

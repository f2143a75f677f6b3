// Stand-in for the GeTui push SDK's PushService (the push service is not served): the service the
// app declares for the SDK; it does no work of its own here.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

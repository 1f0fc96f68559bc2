/*
 * Service callbacks a host service forwards to a delegate; successful return values go back to
 * Android unchanged.
 */
package com.ks.client.ads;

import android.content.Intent;
import android.os.IBinder;

/**
 * @see android.app.Service
 */

interface ServiceDelegate {

    IBinder bind(Intent intent);

    boolean unbind(Intent intent);

    void rebind(Intent intent);


    int startCommand(Intent intent, int flags, int startId);

    void create();


    void destroy();

}

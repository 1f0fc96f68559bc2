/*
 * Lifecycle callbacks an activity hands to a delegate; in create, the parent argument receives the
 * host's forwarder to its own super methods.
 */
package com.ks.client.ads;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

interface ActivityDelegate {
    void create(Bundle savedInstanceState, ActivityDelegate parent);

    void destroy();

    void start();

    void stop();

    void pause();

    void resume();

    void activityResult(int requestCode, int resultCode, Intent data);

    boolean keyDown(int keyCode, KeyEvent event);

    void backPressed();

}

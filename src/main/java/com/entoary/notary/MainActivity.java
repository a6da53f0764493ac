/*
 * Hosts the navigator plugin. onCreate builds the plugin around the activity's own messenger and
 * attaches the activity, every activity result is passed on to the plugin, and onDestroy detaches
 * it.
 */
package com.entoary.notary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import h.b.e.a.d_2;
import notary.location.NavigatorPlugin;

public class MainActivity extends Activity {
    /**
     * Public and final so that tests can reach the channel handlers registered on it.
     */
    public final d_2 messenger = new d_2();
    public NavigatorPlugin plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plugin = new NavigatorPlugin(messenger);
        plugin.attachActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        plugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        plugin.detachActivity();
        super.onDestroy();
    }
}

/*
 * Stand-in for Qt for Android's QtActivity, the host activity that starts the app's Qt (C++) side.
 * Qt isn't served by any registry; this plain Activity only lets QtAdMobActivity run.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;

public class QtActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

/*
 * Shows an internal ad's text full screen and reports the ad closed when the user leaves it.
 */
package com.obvizo.v2.ads.module.ads.internal;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class InternalAdActivity extends Activity {
    static final String EXTRA_CONTENT = "content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView content = new TextView(this);
        content.setText(getIntent().getStringExtra(EXTRA_CONTENT));
        setContentView(content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips destruction caused by a configuration change, where the activity is recreated
        // rather than closed.
        if (isFinishing()) {
            InternalAdHandler.onClosed();
        }
    }
}

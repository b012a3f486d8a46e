/*
 * Bare Activity whose onCreate only calls the superclass: it sets no layout and does no other
 * work.
 */
package com.xy.superbooster.ui;

import android.app.Activity;
import android.os.Bundle;

public class ShortCutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

package com.xy.superbooster.ui.external;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the popups that open over other apps (boost, Wi-Fi, real-time protection and uninstall
 * reminders). They are started by ExternalActivityLauncher from the application context, each
 * sets up its own dialog-style window.
 */
public class BaseExternalActivity extends FragmentActivity {
}

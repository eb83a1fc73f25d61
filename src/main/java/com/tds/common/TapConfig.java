/*
 * Keeps only the application Context of the Context it is given, so passing an Activity does not
 * hold on to that Activity.
 */
package com.tds.common;

import android.content.Context;

/**
 * The SDK's config, set by the host app through TapCommon.setTapConfig.
 */
public class TapConfig {
    public final Context appContext;

    public TapConfig(Context context) {
        this.appContext = context.getApplicationContext();
    }
}

// Stand-in for the com.bu_ish utils library's TipToast (not served by the registry): a short Toast
// shown through the application context, always on the main thread.
package com.bu_ish.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class TipToast {
    private static Context appContext;
    private static Handler mainHandler;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void show(String text) {
        if (appContext == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(() -> Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show());
        }
    }
}

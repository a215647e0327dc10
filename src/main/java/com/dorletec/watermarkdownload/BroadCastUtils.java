/*
 * Sets the given action on the caller's intent, replacing any earlier action, then broadcasts that
 * intent through the context.
 */
package com.dorletec.watermarkdownload;

import android.content.Context;
import android.content.Intent;

public class BroadCastUtils {
    public static void sendIntentBroadCask(Context context, Intent intent, String action) {
        intent.setAction(action);
        context.sendBroadcast(intent);
    }
}

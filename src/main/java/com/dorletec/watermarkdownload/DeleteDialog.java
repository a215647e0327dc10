package com.dorletec.watermarkdownload;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * One dialog per context showing the given layout; its callers bind the buttons on every show.
 */
public class DeleteDialog extends Dialog {

    private static DeleteDialog mInstance;

    private final Context mContext;

    private DeleteDialog(Context context, int layoutId) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
    }

    public static DeleteDialog getInstance(Context context, int layoutId) {
        // A new context builds a new dialog. The same context gets the old one back, and its
        // layoutId is then ignored.
        if (mInstance == null || mInstance.mContext != context) {
            mInstance = new DeleteDialog(context, layoutId);
        }
        return mInstance;
    }
}

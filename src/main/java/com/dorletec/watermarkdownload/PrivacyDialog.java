package com.dorletec.watermarkdownload;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * First-run dialog asking to agree to the user agreement and the privacy policy.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        // Back and outside taps do not close it; only code can dismiss it.
        setCancelable(false);
    }
}

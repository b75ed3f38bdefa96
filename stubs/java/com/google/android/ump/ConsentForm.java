/*
 * Plain stand-in for the User Messaging Platform (com.google.android.ump): there is no consent
 * server here, so consent is not required and no consent form is available.
 */
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    void show(Activity activity, OnConsentFormDismissedListener dismissedListener);
}

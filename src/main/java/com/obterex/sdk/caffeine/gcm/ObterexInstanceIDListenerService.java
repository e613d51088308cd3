/*
 * Re-runs ObterexRegisterIntentService on each instance-ID token refresh, so a new token is
 * fetched and uploaded, but only after ObterexGcmHelper has been initialized.
 */
package com.obterex.sdk.caffeine.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class ObterexInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        if (ObterexGcmHelper.getInstance().isHelperInitialized()){
            Intent intent = new Intent(this, ObterexRegisterIntentService.class);
            startService(intent);
        }
    }
}

package com.dm.apps.weatheralerts.dp.alert.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmRestartReceiver extends BroadcastReceiver {

    private Context mContext = null;

    /**
     * Enqueues the load service, which reschedules every saved alarm. Any failure is only printed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        /** This method is called when the BroadcastReceiver is receiving an Intent broadcast.  */
        try {
            LoadAlarmsService.launchLoadAlarmsService(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows stored alarms in a list screen that has a back button and an add button. SetView builds
 * the views, opens the database for writing, and creates the interstitial manager. On API 23 and
 * above it also asks for the draw-over-apps permission and finishes the screen if the user
 * cancels. Every onResume reloads the alarms, deletes those with a null label and cancels their
 * scheduled alarm, then attaches a new AlarmsAdapter. Adding an alarm sets the shared AppConstants
 * state before AddEditAlarmActivity opens, and the database opened in SetView is closed in
 * onDestroy.
 */
package com.dm.apps.weatheralerts.dp.alert;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dm.apps.weatheralerts.dp.EUGeneralHelper;
import com.dm.apps.weatheralerts.dp.R;
import com.dm.apps.weatheralerts.dp.alert.adapter.AlarmsAdapter;
import com.dm.apps.weatheralerts.dp.alert.data.DatabaseHelper;
import com.dm.apps.weatheralerts.dp.alert.model.Alarm;
import com.dm.apps.weatheralerts.dp.alert.service.AlarmReceiver;
import com.dm.apps.weatheralerts.dp.alert.service.LoadAlarmsService;
import com.dm.apps.weatheralerts.dp.alert.util.AlarmUtils;
import com.dm.apps.weatheralerts.dp.alert.view.EmptyRecyclerView;
import com.dm.apps.weatheralerts.dp.appads.AdNetworkClass;
import com.dm.apps.weatheralerts.dp.appads.MyInterstitialAdsManager;

import java.util.ArrayList;

public class AlarmListActivity extends AppCompatActivity {

    Animation viewpush;
    ArrayList<Alarm> array_alarm_list = new ArrayList<>();

    ImageView back_img;
    DatabaseHelper db_helper;
    private AlarmsAdapter alarm_list_adapter;
    EmptyRecyclerView rv_alarmlist;
    TextView txt_empty_view;
    /**
     * Set to the current instance in SetView each time the screen is created.
     */
    public static Activity app_alarm_list_activity;
    RelativeLayout Add_Alarm;
    MyInterstitialAdsManager interstitialAdManager;
    /**
     * Matched in onActivityResult to pick out the result of the overlay-settings screen.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SetView();
    }

    private void SetView() {

        setContentView(R.layout.activity_alarm_list);
        app_alarm_list_activity = this;
        LoadInterstitialAd();
        viewpush = AnimationUtils.loadAnimation(this, R.anim.view_push);
        db_helper = new DatabaseHelper(this);
        // Opened once here and closed in onDestroy; BindAlarmlist reuses this open helper on every
        // resume.
        db_helper.openToWrite();
        checkPermission();
        back_img = findViewById(R.id.back_img);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(viewpush);
                onBackPressed();
            }
        });
        rv_alarmlist = findViewById(R.id.alarm_list_recycleview);
        txt_empty_view = findViewById(R.id.empty_view);
        Add_Alarm = findViewById(R.id.ic_alarm_add);
        Add_Alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Add_Alarm.startAnimation(viewpush);

                AlarmUtils.checkAlarmPermissions( AlarmListActivity.this);
                // The mode and a blank Alarm are placed in shared static fields, so they already
                // hold add-mode state when AddEditAlarmActivity starts.
                AppConstants.alarm_activity = AppConstants.ADD_ALARM_CALL;
                AppConstants.editable_Alarm = new Alarm();
                AddEditAlarmScreen();

            }
        });


    }

    public void checkPermission() {
        // Settings.canDrawOverlays only exists from API 23, so on older versions no check or
        // dialog happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                AlertDialog.Builder alert = new AlertDialog.Builder(AlarmListActivity.this);
                alert.setTitle(getString(R.string.info_background_permissions_title));
                alert.setMessage(getString(R.string.info_background_permissions_body));
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        // The result arrives in onActivityResult, which calls checkPermission
                        // again while the permission is still missing. The dialog therefore keeps
                        // returning until the user grants it or cancels.
                        startActivityForResult(myIntent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling closes this screen instead of showing the list without the
                        // permission.
                        finish();
                    }
                });


                alert.create().show();
            }
        }
    }

    private void BindAlarmlist() {

        // Replaces the whole list with a fresh load from the database on every resume.
        array_alarm_list = db_helper.getAlarms();
        // An alarm with a null label is removed from the list only when deleteAlarm returns 1;
        // otherwise it stays. The i-- step keeps the loop from skipping the element that shifts
        // down into slot i. For example, with 3 alarms and slot 1 deleted, the size becomes 2 and
        // i drops back to 0, so the next pass checks the former slot 2, which is now at index 1.
        for (int i = 0; i < array_alarm_list.size(); i++) {
            if (array_alarm_list.get(i).getLabel() == null) {

                if ( db_helper.deleteAlarm(array_alarm_list.get(i))==1) {
                    AlarmReceiver.cancelReminderAlarm(this, array_alarm_list.get(i));
                    // Launched again after each successful deletion, so several purged alarms
                    // start the service several times.
                    LoadAlarmsService.launchLoadAlarmsService(this);
                    array_alarm_list.remove(i);
                    i--;
                }
            }

        }


        // A new adapter is created on every resume rather than the existing one being updated.
        alarm_list_adapter = new AlarmsAdapter(this, array_alarm_list);
        rv_alarmlist.setEmptyView(txt_empty_view);
        rv_alarmlist.setAdapter(alarm_list_adapter);
        rv_alarmlist.setLayoutManager(new LinearLayoutManager(this));
        rv_alarmlist.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                // You don't have permission
                checkPermission();
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs before onResume, so the service is launched before BindAlarmlist reloads
        // the list.
        LoadAlarmsService.launchLoadAlarmsService(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        BindAlarmlist();
        // Despite its name, AdMobConsent only loads the banner into ad_layout.
        AdMobConsent();
    }

    @Override
    protected void onDestroy() {
        db_helper.close();
        super.onDestroy();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {

        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() {
        // A successful interstitial leads to BackScreen; a failed one does nothing in this
        // handler.
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The manager is assigned in SetView, so it is non-null once onCreate has run. In either
        // branch, super.onBackPressed still runs afterwards, and the transition is then set to 0,
        // 0.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Sets the shared open-ad flag before finishing, and disables the exit animation by
        // passing 0, 0.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }

    private void AddEditAlarmScreen() {
        startActivity(new Intent(this, AddEditAlarmActivity.class));
    }

}

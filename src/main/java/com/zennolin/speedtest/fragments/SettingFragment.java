/*
 * Settings screen that lets the user pick a speed unit, see internal and external IP addresses,
 * and turn on a repeating background speed check at a chosen interval. Unit choice, interval and
 * on/off state live in SharedPreferenceManager: refreshData, startAt10 and the switch listener
 * write them, and setSpeedTestRoutine reads them back. Turning the switch on starts
 * SpeedIntentService once and schedules a repeating RTC_WAKEUP alarm to AlarmReceiver through the
 * single pendingIntent built at the end of initializeUI. Turning it off cancels that alarm and
 * notification 1. The switch and radio group are synced to the stored flag only when a
 * BROAD_SETTING broadcast arrives, and the receiver for it is registered in onResume and removed
 * in onPause.
 */
package com.zennolin.speedtest.fragments;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.adshandler.AHandler;

import com.zennolin.speedtest.R;
import com.zennolin.speedtest.activities.PageActivity;
import com.zennolin.speedtest.managers.SharedPreferenceManager;
import com.zennolin.speedtest.models.AlarmReceiver;
import com.zennolin.speedtest.services.SpeedIntentService;
import com.zennolin.speedtest.utils.AppConstants;
import com.zennolin.speedtest.utils.AppUtil;
import com.zennolin.speedtest.utils.ConnectionUtil;
import com.zennolin.speedtest.utils.SpeedTestSingleTon;

public class SettingFragment extends Fragment {

    private TextView tvSettingExternalIPTitle, tvSettingInternalIPTitle, tvSettingDisplaySpeed, tvSettingHostedBy,
            tvSettingCurrentServer, tvSettingChangeServerTitle, tvSettingHostedKM, tvSettingExternalIPValue, tvSettingInternalIPValue;
    private ImageView imageViewKmps, imageViewMbps;
    private RelativeLayout rlSettingCurrentServerLayout, rlSettingChangeServerLayout;
    private Context context;
    /**
     * Written by GetIPAddress on its worker thread and read in onPostExecute on the main thread;
     * each stays null until the lookup finishes.
     */
    private String internalIP;
    private String externalIP;
    /**
     * Created once with the fragment, so the same receiver instance is registered in onResume and
     * unregistered in onPause.
     */
    private RefreshSetting setting = new RefreshSetting();
    private AHandler aHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_setting, container, false);
        context = getActivity();
        aHandler = new AHandler();
        PageActivity.isBeginTest = false;

        initializeUI(mView);

        // The IP lookup runs only when a connection is reported; otherwise both IP fields keep
        // their layout text and only a toast is shown.
        if (SpeedTestSingleTon.isInternetConnected(getActivity())) {
            new GetIPAddress().execute();
        } else {
            Toast.makeText(getActivity(), "No network Connection!", Toast.LENGTH_SHORT).show();
        }
        //Manually refresh setting every time coming this page
        if (SharedPreferenceManager.getSpeedUnit(getActivity()).equalsIgnoreCase("Kbps"))
            refreshData(true);
        else
            refreshData(false);
        System.out.println("ResultFragment.onPause...Setting...");
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private Switch switchSpeedCheck;
    private RadioGroup mRadioAlarmScheduler;
    RadioButton mRadioBtn2Min;
    RadioButton mRadioBtn5Min;
    RadioButton mRadioBtn10Min;
    RadioButton mRadioBtn30Min;
    RadioButton mRadioBtn1Hour;
    private static int SPLASH_TIME_OUT = 5000;
    /**
     * Interval in minutes; starts at 30 and is overwritten from the radio choice or the stored
     * preference before startAt10 turns it into milliseconds.
     */
    private int intervalTime = 30;
    /**
     * Broadcast to AlarmReceiver with request code 0; the same object is used to schedule and to
     * cancel, so both refer to one alarm.
     */
    private PendingIntent pendingIntent;

    private void initializeUI(View mView) {
        mRadioAlarmScheduler = mView.findViewById(R.id.radioGroupBtn);
        switchSpeedCheck = mView.findViewById(R.id.switchSpeedCheck);
        // The switch starts off before its listener is attached. setSpeedTestRoutine turns it on
        // through the listener when the stored flag is active, which schedules the alarm.
        switchSpeedCheck.setChecked(false);

        rlSettingCurrentServerLayout = mView.findViewById(R.id.rlSettingCurrentServerLayout);
        rlSettingChangeServerLayout = mView.findViewById(R.id.rlSettingChangeServerLayout);
        tvSettingDisplaySpeed = mView.findViewById(R.id.tvSettingCurrentServer);
        tvSettingExternalIPTitle = mView.findViewById(R.id.tvSettingExternalIPTitle);
        tvSettingExternalIPValue = mView.findViewById(R.id.tvSettingExternalIPValue);
        tvSettingInternalIPTitle = mView.findViewById(R.id.tvSettingInternalIPTitle);
        tvSettingInternalIPValue = mView.findViewById(R.id.tvSettingInternalIPValue);
        tvSettingChangeServerTitle = mView.findViewById(R.id.tvSettingChangeServerTitle);
        tvSettingHostedBy = mView.findViewById(R.id.tvSettingHostedBy);
        tvSettingHostedKM = mView.findViewById(R.id.tvSettingHostedKM);

        tvSettingChangeServerTitle.setTypeface(SpeedTestSingleTon.getInstance(getActivity()).getDSDIGITypeFace());
        tvSettingExternalIPTitle.setTypeface(SpeedTestSingleTon.getInstance(context).OpenSansSemiboldTypeFace());
        tvSettingExternalIPValue.setTypeface(SpeedTestSingleTon.getInstance(context).OpenSansSemiboldTypeFace());
        tvSettingInternalIPTitle.setTypeface(SpeedTestSingleTon.getInstance(context).OpenSansSemiboldTypeFace());
        tvSettingInternalIPValue.setTypeface(SpeedTestSingleTon.getInstance(context).OpenSansSemiboldTypeFace());
        tvSettingHostedBy.setTypeface(SpeedTestSingleTon.getInstance(context).OpenSansSemiboldTypeFace());
        tvSettingHostedKM.setTypeface(SpeedTestSingleTon.getInstance(context).OpenSansSemiboldTypeFace());

        imageViewKmps = mView.findViewById(R.id.imageViewKmps);
        imageViewMbps = mView.findViewById(R.id.imageViewMbps);

        mRadioBtn2Min = mView.findViewById(R.id.radioBtn2min);
        mRadioBtn5Min = mView.findViewById(R.id.radioBtn5min);
        mRadioBtn10Min = mView.findViewById(R.id.radioBtn10min);
        mRadioBtn30Min = mView.findViewById(R.id.radioBtn30min);
        mRadioBtn1Hour = mView.findViewById(R.id.radioBtn1hour);

        // Fires only when the checked id actually changes, which includes programmatic checks made
        // by setIntervalRadioButtonChecked.
        mRadioAlarmScheduler.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // SpeedIntentService is started on every change, before the new interval is even
                // known.
                startAlarm();
                System.out.println("SettingFragment.onCheckedChanged..." + checkedId);

                switch (checkedId) {
                    case R.id.radioBtn2min:
                        intervalTime = 2;
                        // startAt10 stores intervalTime, so this comparison skips rescheduling and
                        // the toast when a button is checked only to mirror the preference, e.g.
                        // stored 5 with radioBtn5min checked by the switch listener.
                        if (SharedPreferenceManager.getInterval(getActivity()) != intervalTime) {
                            startAt10();
                            Toast.makeText(getActivity(), "" + getString(R.string.update_speed_in_every_2_minutes), Toast.LENGTH_SHORT).show();
                        }
                        aHandler.showFullAds(getActivity(), false);
                        break;
                    case R.id.radioBtn5min:
                        intervalTime = 5;
                        if (SharedPreferenceManager.getInterval(getActivity()) != intervalTime) {
                            startAt10();
                            Toast.makeText(getActivity(), "" + getString(R.string.update_speed_in_every_5_minutes), Toast.LENGTH_SHORT).show();
                        }
                        aHandler.showFullAds(getActivity(), false);
                        break;
                    case R.id.radioBtn10min:
                        intervalTime = 10;
                        if (SharedPreferenceManager.getInterval(getActivity()) != intervalTime) {
                            startAt10();
                            Toast.makeText(getActivity(), "" + getString(R.string.update_speed_in_every_10_minutes), Toast.LENGTH_SHORT).show();
                        }
                        aHandler.showFullAds(getActivity(), false);
                        break;
                    case R.id.radioBtn30min:
                        intervalTime = 30;
                        if (SharedPreferenceManager.getInterval(getActivity()) != intervalTime) {
                            startAt10();
                            Toast.makeText(getActivity(), "" + getString(R.string.update_speed_in_every_30_minutes), Toast.LENGTH_SHORT).show();
                        }
                        aHandler.showFullAds(getActivity(), false);
                        break;
                    case R.id.radioBtn1hour:
                        intervalTime = 60;
                        if (SharedPreferenceManager.getInterval(getActivity()) != intervalTime) {
                            startAt10();
                            Toast.makeText(getActivity(), "" + getString(R.string.update_speed_in_every_1_hours), Toast.LENGTH_SHORT).show();
                        }
                        aHandler.showFullAds(getActivity(), false);
                        break;
                }
                Log.i("SpeedTest", "Call Full Ads");
            }
        });

        switchSpeedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Runs for both on and off, including toggles made by setSpeedTestRoutine.
                aHandler.showFullAds(getActivity(), false);

                if (isChecked) {
                    startAlarm();
                    // Reads the stored minutes and checks the matching button; since that value
                    // equals the preference, the radio listener does not reschedule, leaving the
                    // single startAt10 call below to do it. A stored value outside 2, 5, 10, 30
                    // and 60 checks no button but is still scheduled.
                    intervalTime = SharedPreferenceManager.getInterval(getActivity());
                    setIntervalRadioButtonChecked(intervalTime);
                    startAt10();
                    mRadioAlarmScheduler.setVisibility(View.VISIBLE);
                    // The flag is written after scheduling, so setSpeedTestRoutine sees it active
                    // on the next BROAD_SETTING broadcast.
                    SharedPreferenceManager.setIsIntervalActive(true, getActivity());
                } else {
                    // Clears the flag, then cancels the repeating alarm and notification id 1, and
                    // hides the interval choices.
                    SharedPreferenceManager.setIsIntervalActive(false, getActivity());
                    cancel();
                    removeNotification();
                    mRadioAlarmScheduler.setVisibility(View.GONE);
                }
            }
        });

        imageViewKmps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData(true);
            }
        });

        imageViewMbps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData(false);
            }
        });

        // Built after the listeners are attached; they only run on later user input or a
        // broadcast, by which time this PendingIntent exists.
        Intent alarmIntent = new Intent(getActivity(), AlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, alarmIntent, 0);
    }

    /**
     * Updates both toggle images so one shows as selected and persists the unit string.
     * onCreateView reads it back case-insensitively, so any stored value other than Kbps lands on
     * Mbps and is rewritten as Mbps.
     */
    private void refreshData(boolean isKbps) {
        if (isKbps) {
            imageViewMbps.setImageResource(R.drawable.mbps_un);
            imageViewKmps.setImageResource(R.drawable.kbps_s);
            SharedPreferenceManager.setSpeedUnit("Kbps", getActivity());
        } else {
            imageViewMbps.setImageResource(R.drawable.mbps_s);
            imageViewKmps.setImageResource(R.drawable.kbps_un);
            SharedPreferenceManager.setSpeedUnit("Mbps", getActivity());
        }
    }

    /**
     * Fetches the device's internal address and the external address returned by a public IP-echo
     * service, off the main thread.
     */
    private class GetIPAddress extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Get internal and external IP addresses.
            internalIP = AppUtil.getInternalIPAddress();
            externalIP = ConnectionUtil.getData("http://checkip.amazonaws.com");
            // The result travels through the fields, not the return value, so onPostExecute
            // ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Concatenation with an empty string shows a missing address as the text null.
            tvSettingExternalIPValue.setText(externalIP + "");
            tvSettingInternalIPValue.setText(internalIP + "");
        }
    }

    /**
     * Registered only while the fragment is resumed, so broadcasts sent while it is paused are not
     * seen here.
     */
    public class RefreshSetting extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Test", "---setting broadcast:");
            setSpeedTestRoutine();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (setting != null) {
            // Removes the registration added in onResume, keeping one registration per pause and
            // resume cycle.
            getActivity().unregisterReceiver(setting);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBroadCast();
    }

    private void registerBroadCast() {
        IntentFilter intentFilter = new IntentFilter(AppConstants.BROAD_SETTING);
        getActivity().registerReceiver(setting, intentFilter);
    }

    /**
     * Mirrors the stored flag into the UI. CompoundButton calls its listener only when the state
     * changes, so checking an already-on switch does not reschedule. Turning it on from off runs
     * the on branch and schedules the alarm, and turning it off from on cancels it.
     */
    private void setSpeedTestRoutine() {
        if (SharedPreferenceManager.getIsIntervalActive(getActivity())) {
            intervalTime = SharedPreferenceManager.getInterval(getActivity());
            // The radio button is checked before the switch, so the group already shows the stored
            // interval when the switch listener runs.
            setIntervalRadioButtonChecked(intervalTime);
            switchSpeedCheck.setChecked(true);
            mRadioAlarmScheduler.setVisibility(View.VISIBLE);
        } else {
            switchSpeedCheck.setChecked(false);
            mRadioAlarmScheduler.setVisibility(View.GONE);
        }
    }

    /**
     * Maps stored minutes to the matching button; any other value leaves the group's current
     * selection untouched.
     */
    private void setIntervalRadioButtonChecked(int itervalTimeInPref) {
        switch (itervalTimeInPref) {
            case 2:
                mRadioBtn2Min.setChecked(true);
                break;
            case 5:
                mRadioBtn5Min.setChecked(true);
                break;
            case 10:
                mRadioBtn10Min.setChecked(true);
                break;
            case 30:
                mRadioBtn30Min.setChecked(true);
                break;
            case 60:
                mRadioBtn1Hour.setChecked(true);
                break;
        }
    }

    public void cancel() {
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
        // Cancels any alarm whose PendingIntent matches pendingIntent, which is the one set by
        // startAt10.
        alarmManager.cancel(pendingIntent);
    }

    private void removeNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(ns);
        // Removes this app's notification posted with id 1.
        nMgr.cancel(1);
    }

    public void startAt10() {
        System.out.println("SettingFragment.startAt10....." + intervalTime);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
        // Minutes to milliseconds: 2 gives 120000 and 60 gives 3600000.
        int interval = intervalTime * 60000;
        // Persisting here is what lets the radio listener's comparison skip a second schedule for
        // the same interval.
        SharedPreferenceManager.setInterval(intervalTime, getActivity());
        // First trigger is now, then once per interval; setRepeating with the same PendingIntent
        // replaces any earlier schedule rather than adding another.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
    }

    public void startAlarm() {
        // Starts SpeedIntentService once right away, passing the localized update-succeeded text
        // under the refresh key.
        Intent intent = new Intent(context, SpeedIntentService.class);
        String refresh = context.getString(R.string.updatedsuccessfully);
        intent.putExtra("refresh", "" + refresh);
        context.startService(intent);
    }
}

/*
 * Shows a sleep record screen with day, week and month views, swapping three fragments in one
 * container from a segmented tab bar. onCreate reads a stored sleep target, builds the tabs, and
 * restores or adds the day fragment. Tab selection and changeExercisData both hide every known
 * fragment, then show the chosen one or add it on first use, so the views never stack. Fragments
 * are looked up again by tag after recreation. The activity pushes itself onto MyActivityManager
 * when created and pops itself from it on back.
 */
package com.melrenia.wearhealth.home.sleep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.utils.JavaUtil;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyTime;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

public class SleepRecordActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * A null field means that fragment has not been added yet, or was not found by tag after
     * recreation; hideFragments and the switches rely on that.
     */
    SleepDayRecordFragment sleepDayRecordFragment;
    SleepWeekRecordFragment sleepWeekRecordFragment;
    SleepMonthRecordFragment sleepMonthRecordFragment;
    FragmentManager fragmentManager;
    private MyActivityManager myActivityManager;
    private TextView public_head_title;
    private LinearLayout public_regiht;
    private TextView tv_title;
    private ImageButton btn_back;
    private ImageButton btn_menu;
    private SegmentTabLayout my_segment_record_item_date;
    /**
     * The order of day, week and month must match switch cases 0, 1 and 2 in the tab listener and
     * changeExercisData.
     */
    private String[] segmentTittle;
    /**
     * Set in onCreate from the stored target or the default, and overwritten in onActivityResult.
     */
    private String sleepTargetHour;
    private String sleepTargetMin;

    private String sleepTarget;
    private static int sleepTargetRequest = 2;// 目标
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_record);
        fragmentManager = getSupportFragmentManager();
        myActivityManager = MyActivityManager.getInstance();
        myActivityManager.pushOneActivity(this);
        context = this;
        // The default is an empty string, so an unset preference goes to the 8 h 30 min default
        // branch below.
        sleepTarget = SharedPreferencesUitls.getStringData(this, "todaySleepTarget", "");
        LogUtil.i("睡眠目标：", sleepTarget);
        if (JavaUtil.isNone(sleepTarget)) {
            sleepTargetHour = "8";
            sleepTargetMin = "30";
        } else {
            // Hour and minute strings are split out of the stored target by MyTime.
            sleepTargetHour = MyTime.getTotalMinOfHour(sleepTarget);
            sleepTargetMin = MyTime.getTotalMinOfMin(sleepTarget);
        }
        segmentTittle = new String[]{getString(R.string.day), getString(R.string.week), getString(R.string.month)};
        initView();
        // After recreation the FragmentManager restores fragments under the tags they were added
        // with, so finding them here keeps them from being added again.
        sleepDayRecordFragment = (SleepDayRecordFragment) fragmentManager.findFragmentByTag("sleepDayRecordFragment");
        sleepWeekRecordFragment = (SleepWeekRecordFragment) fragmentManager.findFragmentByTag("sleepWeekRecordFragment");
        sleepMonthRecordFragment = (SleepMonthRecordFragment) fragmentManager.findFragmentByTag("sleepMonthRecordFragment");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hides any restored week or month fragment so that only the day fragment stays visible.
        hideFragments(transaction);
        // On a fresh start no fragment is found, so the day fragment is added here; after a restore
        // the existing one is shown. Either way it is visible before any tab is chosen.
        if (sleepDayRecordFragment != null)
            transaction.show(sleepDayRecordFragment);
        else {
            sleepDayRecordFragment = new SleepDayRecordFragment();
            transaction.add(R.id.rl_sleep_container, sleepDayRecordFragment, "sleepDayRecordFragment");
        }

        // Does not throw if state is already saved, but the transaction may then be lost.
        transaction.commitAllowingStateLoss();

        my_segment_record_item_date = (SegmentTabLayout) findViewById(R.id.my_segment_record_item_date);
        my_segment_record_item_date.setTabData(segmentTittle);
        my_segment_record_item_date.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Each selection builds a new transaction: it hides everything, then shows or adds
                // one fragment.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                hideFragments(transaction);
                switch (position) {
                    case 0:
                        if (sleepDayRecordFragment != null)
                            transaction.show(sleepDayRecordFragment);
                        else {
                            sleepDayRecordFragment = new SleepDayRecordFragment();
                            transaction.add(R.id.rl_sleep_container, sleepDayRecordFragment, "sleepDayRecordFragment");
                        }
                        break;
                    case 1:
                        if (sleepWeekRecordFragment != null)
                            transaction.show(sleepWeekRecordFragment);
                        else {
                            // The week fragment is created on its first selection. It reuses the
                            // same tag so the lookup in onCreate finds it after recreation.
                            sleepWeekRecordFragment = new SleepWeekRecordFragment();
                            transaction.add(R.id.rl_sleep_container, sleepWeekRecordFragment, "sleepWeekRecordFragment");
                        }
                        break;
                    case 2:
                        if (sleepMonthRecordFragment != null)
                            transaction.show(sleepMonthRecordFragment);
                        else {
                            sleepMonthRecordFragment = new SleepMonthRecordFragment();
                            transaction.add(R.id.rl_sleep_container, sleepMonthRecordFragment, "sleepMonthRecordFragment");
                        }
                        break;

                }
                transaction.commitAllowingStateLoss();
            }

            // Reselecting the current tab changes nothing, so the shown fragment stays as it is.
            @Override
            public void onTabReselect(int position) {

            }
        });

        // Highlights the day tab to match the day fragment shown above.
        my_segment_record_item_date.setCurrentTab(0);
    }

    /**
     * 初始化
     */
    private void initView() {
        public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.title_sleep));
        // Header back button; onClick dispatches on the view id.
        findViewById(R.id.public_head_back).setOnClickListener(this);
        public_regiht = (LinearLayout) findViewById(R.id.public_regiht);
        public_regiht.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:// 返回事件
                // Removes the activity through the same manager it was pushed to in onCreate.
                myActivityManager.popOneActivity(this);
                break;
        }
    }

    /**
     * Repeats the tab switch for package callers but does not move the tab highlight. For example,
     * the first changeExercisData(1) hides the day fragment and adds week; a second call just
     * shows week.
     */
    void changeExercisData(int changeDataID) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (changeDataID) {
            case 0:
                if (sleepDayRecordFragment != null)
                    transaction.show(sleepDayRecordFragment);
                else {
                    sleepDayRecordFragment = new SleepDayRecordFragment();
                    transaction.add(R.id.rl_sleep_container, sleepDayRecordFragment, "sleepDayRecordFragment");
                }
                break;
            case 1:
                if (sleepWeekRecordFragment != null)
                    transaction.show(sleepWeekRecordFragment);
                else {
                    sleepWeekRecordFragment = new SleepWeekRecordFragment();
                    transaction.add(R.id.rl_sleep_container, sleepWeekRecordFragment, "sleepWeekRecordFragment");
                }
                break;
            case 2:
                if (sleepMonthRecordFragment != null)
                    transaction.show(sleepMonthRecordFragment);
                else {
                    sleepMonthRecordFragment = new SleepMonthRecordFragment();
                    transaction.add(R.id.rl_sleep_container, sleepMonthRecordFragment, "sleepMonthRecordFragment");
                }
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    // 隐藏所有的Fragment,避免fragment的重叠
    private void hideFragments(FragmentTransaction transaction) {

        // Week and month stay null until first chosen, so each fragment is checked before hiding.
        if (sleepDayRecordFragment != null) {
            transaction.hide(sleepDayRecordFragment);
        }

        if (sleepWeekRecordFragment != null) {
            transaction.hide(sleepWeekRecordFragment);
        }

        if (sleepMonthRecordFragment != null) {
            transaction.hide(sleepMonthRecordFragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any result with RESULT_OK overwrites both fields. A
        // missing extra comes back as null from getStringExtra.
        if (resultCode == RESULT_OK) {
            sleepTargetHour = data.getStringExtra("target_sleep_hour");
            sleepTargetMin = data.getStringExtra("target_sleep_min");
        }
    }
}

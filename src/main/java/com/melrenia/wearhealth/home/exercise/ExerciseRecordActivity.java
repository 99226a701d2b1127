/*
 * Shows exercise records as day, week and month pages by switching among three fragments in one
 * container: every existing fragment is hidden, then the chosen one is shown or, on first use,
 * created and added under its tag. The fragments are held in fields and found again by tag after a
 * restore, so a restored page is reused rather than added a second time. Pages change from the
 * segment bar's listener or from three buttons through changeExercisData, which also moves the
 * bar. The step target is loaded from shared preferences, passed to the target screen, and a
 * returned value is handed to the registered listener.
 */
package com.melrenia.wearhealth.home.exercise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.setting.TargetStepActivity;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

public class ExerciseRecordActivity extends FragmentActivity implements View.OnClickListener {
    private SegmentTabLayout new_segment_record_item_date;
    /**
     * Starts as the stored "c_ydmb" preference, or the empty string when none is stored, and is
     * replaced by each accepted result from the target screen.
     */
    private String stepTarget;
    /**
     * Request code given to startActivityForResult when the target screen is opened.
     */
    private static int EXERCISE_TARGET_REQUEST = 0x00C8;
    private Intent intent;
    private Context context;
    private String[] segmentTittle;

    private TextView public_head_title;
    private LinearLayout public_regiht;

    private MyActivityManager myActivityManager;

    /**
     * The three page fields stay null until their fragment is found by tag or added, and
     * hideFragments treats null as "not in the manager".
     */
    FragmentManager fragmentManager;
    RecordDayFragment recordDayFragment;
    RecordWeekFragment recordWeekFragment;
    RecordMonthFragment recordMonthFragment;

    /**
     * Receives the new step target after the target screen returns; there is one slot, filled
     * through setStepTargetChangeListener.
     */
    StepTargetChangeListener stepTargetChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_record);
        fragmentManager = getSupportFragmentManager();
        myActivityManager = MyActivityManager.getInstance();
        // Pushing onto the shared activity stack here is what lets the back button remove this
        // activity with popOneActivity.
        myActivityManager.pushOneActivity(this);
        context = this;
        stepTarget = SharedPreferencesUitls.getStringData(this, "c_ydmb", "");
        // The order of these titles must match the positions 0, 1 and 2 used by the tab listener
        // and changeExercisData.
        segmentTittle = new String[]{getString(R.string.day),
                getString(R.string.week), getString(R.string.month)};
        // Must run after segmentTittle is built, because initView passes it to setTabData.
        initView();
        // These tags must match the ones used in every add call, or a restored fragment would be
        // missed and a duplicate added.
        recordDayFragment = (RecordDayFragment) fragmentManager.findFragmentByTag("recordDayFragment");
        recordWeekFragment = (RecordWeekFragment) fragmentManager.findFragmentByTag("recordWeekFragment");
        recordMonthFragment = (RecordMonthFragment) fragmentManager.findFragmentByTag("recordMonthFragment");

        // The day fragment is added here unless a restore has already brought it back.
        // Either way it is the first page shown.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding first leaves only the fragment shown or added below visible.
        hideFragments(transaction);
        if (null != recordDayFragment) {
            transaction.show(recordDayFragment);
        } else {
            recordDayFragment = new RecordDayFragment();
            transaction.add(R.id.frame_excise_container, recordDayFragment, "recordDayFragment");
        }
        // Commits even if the state has already been saved, at the cost that this change may not
        // survive a later restore.
        transaction.commitAllowingStateLoss();
    }

    private void initView() {
        public_head_title = findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.title_sport));
        //返回
        findViewById(R.id.public_head_back).setOnClickListener(this);
        //目标
        public_regiht = findViewById(R.id.public_regiht);
        public_regiht.setOnClickListener(this);

        //3种记录
        findViewById(R.id.exercise_my_day).setOnClickListener(this);
        findViewById(R.id.exercise_my_week).setOnClickListener(this);
        findViewById(R.id.exercise_my_month).setOnClickListener(this);

        new_segment_record_item_date = findViewById(R.id.new_segment_record_item_date);
        new_segment_record_item_date.setTabData(segmentTittle);
        new_segment_record_item_date.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                hideFragments(transaction);
                // A position outside 0 to 2 matches no case, so the commit only hides every page.
                switch (position) {
                    case 0:
                        if (null != recordDayFragment) {
                            transaction.show(recordDayFragment);
                        } else {
                            recordDayFragment = new RecordDayFragment();
                            transaction.add(R.id.frame_excise_container, recordDayFragment, "recordDayFragment");
                        }
                        break;
                    case 1:
                        if (null != recordWeekFragment) {
                            transaction.show(recordWeekFragment);
                        } else {
                            recordWeekFragment = new RecordWeekFragment();
                            transaction.add(R.id.frame_excise_container, recordWeekFragment, "recordWeekFragment");
                        }
                        break;
                    case 2:
                        if (null != recordMonthFragment) {
                            transaction.show(recordMonthFragment);
                        } else {
                            recordMonthFragment = new RecordMonthFragment();
                            transaction.add(R.id.frame_excise_container, recordMonthFragment, "recordMonthFragment");
                        }
                        break;
                }
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // Starts the bar on the day tab, the same page onCreate shows.
        new_segment_record_item_date.setCurrentTab(0);
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        // The back button leaves through the activity stack; the target button opens the target
        // screen; the other three switch pages.
        switch (v.getId()) {
            case R.id.public_head_back:
                myActivityManager.popOneActivity(this);
                break;
            case R.id.public_regiht:
                intent = new Intent(context, TargetStepActivity.class);
                // Sends the current target, which may be the empty default, under the key
                // "target_steps".
                intent.putExtra("target_steps", stepTarget);
                startActivityForResult(intent, EXERCISE_TARGET_REQUEST);
                break;
            case R.id.exercise_my_day:
                changeExercisData(0);
                break;
            case R.id.exercise_my_week:
                changeExercisData(1);
                break;
            case R.id.exercise_my_month:
                changeExercisData(2);
                break;
        }
    }

    /**
     * Does the same page switch as the tab listener and also moves the segment bar, so the bar and
     * the shown page agree when a button is used.
     */
    void changeExercisData(int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (position) {
            case 0:
                if (null != recordDayFragment) {
                    transaction.show(recordDayFragment);
                } else {
                    recordDayFragment = new RecordDayFragment();
                    transaction.add(R.id.frame_excise_container, recordDayFragment, "recordDayFragment");
                }
                new_segment_record_item_date.setCurrentTab(position);
                break;
            case 1:
                if (null != recordWeekFragment) {
                    transaction.show(recordWeekFragment);
                } else {
                    recordWeekFragment = new RecordWeekFragment();
                    transaction.add(R.id.frame_excise_container, recordWeekFragment, "recordWeekFragment");
                }
                new_segment_record_item_date.setCurrentTab(position);
                break;
            case 2:
                if (null != recordMonthFragment) {
                    transaction.show(recordMonthFragment);
                } else {
                    recordMonthFragment = new RecordMonthFragment();
                    transaction.add(R.id.frame_excise_container, recordMonthFragment, "recordMonthFragment");
                }
                new_segment_record_item_date.setCurrentTab(position);
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds a hide step to the given transaction for each fragment created so far; the caller
     * decides what to show and must commit.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (null != recordDayFragment) {
            transaction.hide(recordDayFragment);
        }
        if (null != recordWeekFragment) {
            transaction.hide(recordWeekFragment);
        }
        if (null != recordMonthFragment) {
            transaction.hide(recordMonthFragment);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled screen, keeps the previous target and
        // notifies nobody.
        if (Activity.RESULT_OK == resultCode) {
            //将返回的结果拿到并发送给底部页面
            stepTarget = data.getStringExtra("stepTarget");
            stepTargetChangeListener.StepTargetChange(stepTarget);
        }
    }

    /**
     * Implemented by whichever page needs to react when the step target changes.
     */
    public interface StepTargetChangeListener {
        void StepTargetChange(String stepTarget);
    }

    /**
     * Replaces any listener set before; only the latest one is called from onActivityResult.
     */
    public void setStepTargetChangeListener(StepTargetChangeListener stepTargetChangeListener) {
        this.stepTargetChangeListener = stepTargetChangeListener;
    }
}

/*
 * Shows a detail page for one sport session, built entirely from string extras with no map. The UI
 * type extra chooses which rows appear. "0" shows steps, "1" shows calories, and "2" shows steps,
 * calories and distance. The sport type picks the header icon. Duration and start time fill the
 * rest, and the start date becomes the title.
 */
package com.melrenia.wearhealth.sport;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.MyTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 运动详情界面
 */
public class NewLocusActivity extends Activity implements View.OnClickListener {

    private Context context;
    private BleDeviceTools mBleDeviceTools;

    private MyActivityManager manager;

    private TextView public_head_title;

    private ImageView new_locus_img_type;
    private LinearLayout new_locus_lin_step;
    private TextView new_locus_text_step;
    private LinearLayout new_locus_lin_discance;
    private TextView new_locus_text_discance;
    private TextView new_locus_text_discance_unit;
    private LinearLayout new_locus_lin_kcal;
    private TextView new_locus_text_kacal;
    private TextView new_locus_text_duration;
    private TextView new_locus_text_start_time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_locus);
        context = this;
        mBleDeviceTools = new BleDeviceTools(context);

        manager = MyActivityManager.getInstance();
        // Registered with the shared activity stack so the back button can pop it in onClick.
        manager.pushOneActivity(this);

        initView();
        initData();
    }

    /**
     * 控件初始化
     */
    void initView() {
        findViewById(R.id.public_head_back).setOnClickListener(this);

        public_head_title = (TextView) findViewById(R.id.public_head_title);


        new_locus_img_type = (ImageView) findViewById(R.id.new_locus_img_type);
        new_locus_lin_step = (LinearLayout) findViewById(R.id.new_locus_lin_step);
        new_locus_text_step = (TextView) findViewById(R.id.new_locus_text_step);
        new_locus_lin_discance = (LinearLayout) findViewById(R.id.new_locus_lin_discance);
        new_locus_text_discance = (TextView) findViewById(R.id.new_locus_text_discance);
        new_locus_text_discance_unit = (TextView) findViewById(R.id.new_locus_text_discance_unit);
        new_locus_lin_kcal = (LinearLayout) findViewById(R.id.new_locus_lin_kcal);
        new_locus_text_kacal = (TextView) findViewById(R.id.new_locus_text_kacal);
        new_locus_text_duration = (TextView) findViewById(R.id.new_locus_text_duration);
        new_locus_text_start_time = (TextView) findViewById(R.id.new_locus_text_start_time);


    }

    /**
     * 获取数据
     */
    void initData() {

        String new_sport_ui_type = getIntent().getStringExtra("NewIntentSportUiType");//新运动类型 UI类型
        String sport_type = getIntent().getStringExtra("NewIntentSportSportType");//运动类型
        String sport_step = getIntent().getStringExtra("NewIntentSportStep");//运动步数
        String sport_kcal = getIntent().getStringExtra("NewIntentSportKcal");//运动热量
        String sport_discance = getIntent().getStringExtra("NewIntentSportDiscance");//运动距离
        String sport_duration = getIntent().getStringExtra("NewIntentSportDuration");//运动时长
        String sport_start_time = getIntent().getStringExtra("NewIntentSportStartTime");//运动开始时间

        // All three rows start hidden, so only those the UI type asks for are shown. An unknown UI
        // type leaves all three hidden, but still sets the icon, duration and start time.
        new_locus_lin_step.setVisibility(View.GONE);
        new_locus_lin_kcal.setVisibility(View.GONE);
        new_locus_lin_discance.setVisibility(View.GONE);

        // When the UI type is missing or empty, nothing from the extras is displayed and the
        // layout defaults remain.
        if(new_sport_ui_type!=null&&!new_sport_ui_type.equals("")){
            if(sport_type!=null&&!sport_type.equals("")){
                Drawable drawable=getSportTypeImg(context,sport_type);
                new_locus_img_type.setBackgroundDrawable(drawable);
            }
            if(new_sport_ui_type.equals("0")){//步数
                new_locus_lin_step.setVisibility(View.VISIBLE);
                if(sport_step!=null&&!sport_step.equals("")){
                    new_locus_text_step.setText(sport_step);
                }
            }else if(new_sport_ui_type.equals("1")){//热量

                new_locus_lin_kcal.setVisibility(View.VISIBLE);
                if(sport_kcal!=null&&!sport_kcal.equals("")){
                    new_locus_text_kacal.setText(sport_kcal);
                }
            }else if(new_sport_ui_type.equals("2")){//步数、距离、热量

                new_locus_lin_step.setVisibility(View.VISIBLE);
                if(sport_step!=null&&!sport_step.equals("")){
                    new_locus_text_step.setText(sport_step);
                }
                new_locus_lin_kcal.setVisibility(View.VISIBLE);
                if(sport_kcal!=null&&!sport_kcal.equals("")){
                    new_locus_text_kacal.setText(sport_kcal);
                }
                new_locus_lin_discance.setVisibility(View.VISIBLE);
                if(sport_discance!=null&&!sport_discance.equals("")){
                    // Turns a comma decimal separator into a point so Float.valueOf can parse it.
                    String sport_distance=sport_discance.replace(",",".");

                    String distance="";
                    if(mBleDeviceTools.get_device_unit()==1) {//公制
                        // Metric divides by 1000 and adds 0.005 before formatting to two places,
                        // e.g. 1234 gives 1.239. The imperial branch below adds nothing:
                        // 1234/1000/1.61 ≈ 0.766.
                        distance=BengXinUtils.GetFormat(2, Float.valueOf(sport_distance)/1000+0.005f);
                        new_locus_text_discance_unit.setText(getString(R.string.sport_distance_unit));
                    }else {//英制
                        distance=BengXinUtils.GetFormat(2, Float.valueOf(sport_distance)/1000/1.61f);
                        new_locus_text_discance_unit.setText(getString(R.string.unit_mi));
                    }
                    // Any comma in the formatted result is turned into a point before display.
                    String sport_distance2=distance.replace(",",".");

                    new_locus_text_discance.setText(sport_distance2);
                }
            }

            if(sport_duration!=null&&!sport_duration.equals("")){//运动时长
                new_locus_text_duration.setText(sport_duration);
            }
            if(sport_start_time!=null&&!sport_start_time.equals("")){//开始时间
                // The full start time goes through MyTime.getMyData. The title shows only its date
                // part.
                new_locus_text_start_time.setText(MyTime.getMyData(sport_start_time));
                public_head_title.setText(getMyLocusDate(sport_start_time));
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.public_head_back:
                manager.popOneActivity(this);
                break;
        }
    }

    /**
     * Maps type strings "0" to "9" to their icons. Any other value keeps the type-0 icon. The
     * caller guarantees type is non-null and non-empty.
     */
    Drawable getSportTypeImg(Context context,String type){
        Resources resources = context.getResources();
        Drawable drawable = resources.getDrawable(R.drawable.icon_new_sport_type_title_0);
        if(type.equals("0")){
            drawable = resources.getDrawable(R.drawable.icon_new_sport_type_title_0);
        }else if(type.equals("1")){
            drawable = resources.getDrawable(R.drawable.icon_new_sport_type_title_1);
        }else if(type.equals("2")){
            drawable = resources.getDrawable(R.drawable.icon_new_sport_type_title_2);
        }else if(type.equals("3")){
            drawable = resources.getDrawable(R.drawable.icon_new_sport_type_title_3);
        }else if(type.equals("4")){
            drawable = resources.getDrawable(R.drawable.icon_new_sport_type_title_4);
        }else if(type.equals("5")){
            drawable = resources.getDrawable(R.drawable.icon_new_sport_type_title_5);
        }else if(type.equals("6")){
            drawable = resources.getDrawable(R.drawable.icon_new_sport_type_title_6);
        }else if(type.equals("7")){
            drawable = resources.getDrawable(R.drawable.icon_new_sport_type_title_7);
        }else if(type.equals("8")){
            drawable = resources.getDrawable(R.drawable.icon_new_sport_type_title_8);
        }else if(type.equals("9")){
            drawable = resources.getDrawable(R.drawable.icon_new_sport_type_title_9);
        }
        return drawable;
    }


    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and returns only the "yyyy-MM-dd" part. Both formatters use the
     * default locale and time zone.
     */
    public  static String getMyLocusDate(String date){
        SimpleDateFormat datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date2=null;
        try {
            date2 = datetime.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String time = new SimpleDateFormat("yyyy-MM-dd").format(date2);
        return time;
    }
}

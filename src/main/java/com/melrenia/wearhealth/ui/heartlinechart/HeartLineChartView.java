/*
 * Draws a heart-rate style line chart from string values, with three labelled scale lines, colored
 * segments and a tappable point that shows its value in a popup. The constructor's init sets a
 * default data set and title, derives the Y labels from the data and creates the paints. onMeasure
 * then sizes everything in units of xScale and yScale and styles the paints. onDraw recomputes the
 * point coordinates and draws the lines, the selected point, the title and the time labels, while
 * the touch handler stores the selected index that the next draw reads. After setData, fresh must
 * be called so the labels are rebuilt from the new values.
 */
package com.melrenia.wearhealth.ui.heartlinechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melrenia.wearhealth.R;

import java.util.Arrays;

public class HeartLineChartView extends View {

    private Paint mBackColorPaint; // 控件背景颜色画笔

    private Paint mScaleLinePaint; // 控件刻度线画笔

    private Paint mScaleValuePaint; // 控件刻度数值画笔

    private Paint mDataLinePaint; // 控件数据线画笔

    private Paint mXzhouPaint; // 控件横轴画笔

    private float startPointX; // 纵轴、数值0 的 X 坐标

    private float startPointY; // 最高刻度点的 Y 坐标

    private float xLength; // X 轴的长度，px

    private float yLength; // Y 轴的长度，px

    private float xScale; // X 轴的每份长度 px

    private float yScale; // Y 轴的每份长度 px

    private float coordTextSize; // 坐标值字体大小

    private String title; // 控件标题

    private String[] data; // 总的数据值

    private String[] yLabel; // 坐标值

    private String[] TimeLabel; // X轴坐标值 时间

    String MyColorXzhou = "#99000000"; // 横轴灰色

    /**
     * Holds one x,y pair in px per data entry, rebuilt by getDataRoords on every draw and read by
     * the touch hit test and the popup; it must have data.length rows, which init and setData
     * ensure.
     */
    private float[][] mDataCoords;

    /**
     * Scratch rectangle shared by every text measurement, so each getTextBounds call overwrites
     * the previous result.
     */
    Rect bounds = new Rect();

    private boolean isClick;

    /**
     * Index of the selected point, or -1 when the last touch hit none.
     */
    private int clickIndex = -1;

    /**
     * The single popup currently shown; it is dismissed before a replacement is built.
     */
    private PopupWindow mPopWin;

    /**
     * The only constructor takes attributes, so the view comes from a layout; init runs before any
     * measure pass, so initParams finds its paints already created.
     */
    public HeartLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化工作
     */
    private void init() {
        setBackgroundColor(Color.WHITE);
        // 用户在布局中没有设置data时
        if (data == null) {
            // The default values keep the chart drawable before setData is called; the coordinate
            // array is sized to match only here, because setData allocates its own.
            data = new String[]{"100", "80", "75", "85", "69", "120", "115"};
            mDataCoords = new float[data.length][2];
        }
        // 用户在布局中没有设置title时
        if (title == null) {
            title = "Title";
        }
        // 生成 Y 轴的坐标刻度值
        yLabel = createYLabel();
        // 初始化各画笔
        mDataLinePaint = new Paint();

        mXzhouPaint = new Paint();

        mScaleLinePaint = new Paint();

        mScaleValuePaint = new Paint();

        mBackColorPaint = new Paint();

        mDataLinePaint.setAntiAlias(true);
        mXzhouPaint.setAntiAlias(true);
        mScaleLinePaint.setAntiAlias(true);
        mScaleValuePaint.setAntiAlias(true);
        mBackColorPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Geometry follows the measured size, so it is recomputed on each measure pass.
        initParams();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制 Y 轴及其刻度值
        // 绘制 X 轴及其刻度值
        drawXAxisAndYScaleValue(canvas);
        // 绘制数据的折线及连接线
        drawDataLines(canvas);
        // 绘制数据值点
        drawDataPoints(canvas);
        // 绘制标题
        drawTitle(canvas);
    }

    /**
     * 绘制X 轴及其刻度值 绘制Y 轴及其刻度值
     *
     * @param canvas
     */
    private void drawXAxisAndYScaleValue(Canvas canvas) {
        // With five labels, i runs from 0 to 5 and only even i draw anything. That gives lines at
        // 1, 3 and 5 yScale below the top, with labels yLabel[4], [2] and [0] from top down, so
        // the largest value is on top. The line at 5 yScale is originY in getDataRoords, where a
        // value equal to yLabel[0] is plotted.
        for (int i = 0; i < yLabel.length + 1; i++) {
            if (i < yLabel.length) {
                if (i % 2 == 0) {// 刻度值
                    mScaleValuePaint.getTextBounds(yLabel[yLabel.length - 1 - i], 0, yLabel[yLabel.length - 1 - i].length(), bounds);
                    // The x position xScale/2 - xScale/4 puts each label a quarter of an xScale
                    // from the left edge; subtracting half the text height lifts it above its
                    // line.
                    canvas.drawText(yLabel[yLabel.length - 1 - i], startPointX - xScale / (yLabel.length - 1), startPointY  + yScale * (i + 0.5f) - bounds.height() / 2, mScaleValuePaint);

                }
            }

            // Each line reaches a third of an xScale past both ends of the plotted span.
            if (i % 2 == 0) {
                // 绘制Y 轴刻度线
                 canvas.drawLine(startPointX - xScale / 3, startPointY + (i + 0.5f) * yScale, startPointX + xLength + xScale / 3
                     , startPointY + (i + 0.5f) * yScale, mScaleLinePaint);
            }
        }
    }

    /**
     * 绘制数据的折线区域
     *
     * @param canvas
     */
    private void drawDataLines(Canvas canvas) {
        // Coordinates are refreshed here, before drawDataPoints and the touch handler use them.
        getDataRoords();
        boolean IsZeroTime = false;
        // Each segment takes the color of the band its end value falls in; entries must be
        // whole-number text for Integer.valueOf.
        for (int i = 0; i < data.length - 1; i++) {
            int number = Integer.valueOf(data[i + 1]);
            // The flag makes the segment leaving a value of 0 or less also use color0; for 90, 0,
            // 85, both segments touching the 0 are drawn in color0.
            if(IsZeroTime)
            {
                // 上一段数值为 0
                mDataLinePaint.setColor(getResources().getColor(R.color.my_chartview_color0));
                IsZeroTime = false;
            }
            else{
                if(number <=  0)
                {
                    mDataLinePaint.setColor(getResources().getColor(R.color.my_chartview_color0));
                    IsZeroTime = true;
                }
                else if(number > 0 && number < 80)
                {
                    mDataLinePaint.setColor(getResources().getColor(R.color.my_chartview_color1));
                    IsZeroTime = false;
                }
                else if (number >= 80 && number < 100)
                {
                    mDataLinePaint.setColor(getResources().getColor(R.color.my_chartview_color2));
                    IsZeroTime = false;
                }
                else if (number >= 100 && number < 120)
                {
                    mDataLinePaint.setColor(getResources().getColor(R.color.my_chartview_color3));
                    IsZeroTime = false;
                }
                else if (number >= 120)
                {
                    mDataLinePaint.setColor(getResources().getColor(R.color.my_chartview_color4));
                    IsZeroTime = false;
                }
            }
            // 绘制数据的折线区域
            canvas.drawLine(mDataCoords[i][0], mDataCoords[i][1], mDataCoords[i + 1][0], mDataCoords[i + 1][1], mDataLinePaint);
        }
    }

    /**
     * 绘制数据值点
     *
     * @param canvas
     */
    private void drawDataPoints(Canvas canvas) {
        // A band-colored disc of radius xScale/10, then a white disc of half that radius, leaves a
        // ring around the selected point.
        if (isClick && clickIndex > -1) {
            int number = Integer.valueOf(data[clickIndex]);
            // Replacing the title here makes this same draw show the selected point's time label,
            // because drawTitle runs next; TimeLabel needs an entry for every data index.
            setTitle(TimeLabel[clickIndex]);
            mDataLinePaint.setColor(getColorLevel(number));
            canvas.drawCircle(mDataCoords[clickIndex][0], mDataCoords[clickIndex][1], xScale / 10, mDataLinePaint);
            mDataLinePaint.setColor(Color.WHITE);
            canvas.drawCircle(mDataCoords[clickIndex][0], mDataCoords[clickIndex][1], xScale / 20, mDataLinePaint);
            // The band color is restored because drawTitle draws with this paint, so the title
            // takes the selected point's color, or otherwise the last segment's color.
            mDataLinePaint.setColor(getColorLevel(number));
        }
    }

    /**
     * 绘制标题
     *
     * @param canvas
     */
    private void drawTitle(Canvas canvas) {
        // The title baseline is at 6.5 yScale, below the lowest scale line at 5 yScale and within
        // the 7.2 yScale height.
        mDataLinePaint.getTextBounds(title, 0, title.length(), bounds);
        // 标题水平居中
        canvas.drawText(title, (getWidth() - bounds.width()) / 2, startPointY + yLength+ yScale / 2, mDataLinePaint);

        // 绘制底部为时间的坐标值
        mXzhouPaint.getTextBounds("00:00", 0, "00:00".length(), bounds);
        // The three time labels are fixed text at the left, center and right, placed two text
        // heights below the lowest scale line whatever the data holds.
        canvas.drawText("00:00",xScale*0.3f, startPointY + yLength-yScale + bounds.height() * 2, mXzhouPaint);
        mXzhouPaint.getTextBounds("12:00", 0, "12:00".length(), bounds);
        canvas.drawText("12:00", (getWidth() - bounds.width()) / 2, startPointY + yLength-yScale + bounds.height() * 2, mXzhouPaint);
        mXzhouPaint.getTextBounds("23:59", 0, "23:59".length(), bounds);
        canvas.drawText("23:59",(getWidth() - bounds.width())-xScale*0.3f, startPointY + yLength-yScale + bounds.height() * 2, mXzhouPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Points are tested in order, and every miss before the first hit dismisses the popup and
        // clears the selection. The first hit within half an xScale and half a yScale selects that
        // point and consumes the event. Every event action is handled the same way, so dragging
        // moves the selection.
        for (int i = 0; i < data.length; i++) {
            float currentX = mDataCoords[i][0];
            float currentY = mDataCoords[i][1];
            float left = Math.abs(x - currentX);
            float top = Math.abs(y - currentY);
            if (left < xScale / 2 && top < yScale / 2) {
                isClick = true;
                clickIndex = i;
                invalidate();
                showDetails(clickIndex);
                return true;
            } else {
                hideDetails();
                clickIndex = -1;
                invalidate();
            }
        }
        // When no point is hit, the selection stays cleared and the base View decides whether the
        // event is consumed.
        return super.onTouchEvent(event);
    }

    /**
     * 显示详情
     *
     * @param position
     */
    private void showDetails(int position) {
        if (mPopWin != null) {
            mPopWin.dismiss();
        }
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundResource(R.drawable.shape_pop_bg);
        // The cast requires shape_pop_bg to be a shape drawable; its fill is then set to the
        // value's color band.
        GradientDrawable drawable = (GradientDrawable) tv.getBackground();
        drawable.setColor(getColorLevel(Integer.valueOf(data[position])));
        tv.setPadding(20, 0, 20, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setText(data[position]);
        mPopWin = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置背景显示
        mPopWin.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        //不获取焦点
        mPopWin.setFocusable(false);
        // showAsDropDown measures offsets from the view's bottom-left corner, so the negative y
        // lifts the popup to 0.75 yScale above the point. With height 720, yScale 100 and point y
        // 400, y is -(720 - 400 + 75) = -395, which puts the popup's top at 325.
        int x =  (int) (mDataCoords[position][0]-xScale*0.5);
        int y =  -(int) (getHeight() - mDataCoords[position][1] + yScale * 0.75f);
        mPopWin.showAsDropDown(this,x,y);
        mPopWin.update();
    }

    /**
     * 隐藏详情
     */
    private void hideDetails() {
        if (mPopWin != null) {
            mPopWin.dismiss();
        }
    }

    /**
     * 初始化绘制需要用到的参数
     */
    private void initParams() {
        // For example, a measured size of 750 by 720 with no padding gives xScale 100 and yScale
        // 100, startPoint (50, 50), xLength 650, yLength 550, text size 20 and a line width of
        // about 3.3 px.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        System.out.println("折线测试 = width = " + width);
        System.out.println("折线测试 = height = " + height);

        System.out.println("折线测试 =  getPaddingLeft() = " + getPaddingLeft());
        System.out.println("折线测试 =  getPaddingRight() = " + getPaddingRight());
        System.out.println("折线测试 =  getPaddingTop() = " + getPaddingTop());
        System.out.println("折线测试 =  getPaddingBottom() = " + getPaddingBottom());

        // The 7.2 rows hold the scale lines from 1 to 5 yScale plus the time labels and title
        // below them; the 7.5 columns leave a margin of half an xScale on the left.
        yScale = height / 7.2f;
        xScale = width / 7.5f;

        startPointX = xScale / 2;
        startPointY = yScale / 2;

        xLength = xScale * 6.5f;
        yLength = yScale * 5.5f;

        coordTextSize = xScale / 5;

        float dataLineWidth = xScale / 30;

        // 初始化绘图样式
        mBackColorPaint.setColor(299818600);


        mScaleLinePaint.setStrokeWidth(xScale / 50);
        mScaleLinePaint.setColor(0xffdedcd8);


        mScaleValuePaint.setColor(0xff999999);
        mScaleValuePaint.setTextSize(coordTextSize);


        mDataLinePaint.setStrokeWidth(dataLineWidth);
        mDataLinePaint.setStrokeCap(Paint.Cap.ROUND);
        // Title text is 1.8 times the scale label size, and the time labels are 1.2 times.
        mDataLinePaint.setTextSize(coordTextSize*1.8f);


        mXzhouPaint.setColor(getResources().getColor(R.color.my_chartview_colorXzhou));
        mXzhouPaint.setStrokeWidth(dataLineWidth);
        mXzhouPaint.setStrokeCap(Paint.Cap.ROUND);
        mXzhouPaint.setTextSize(coordTextSize*1.2f);
    }

    /**
     * 创建 Y 轴的坐标刻度值
     *
     * @return
     */
    private String[] createYLabel() {
        // Values are parsed as floats here; an empty array leaves both loops idle and keeps the
        // ±25 defaults.
        float[] tempArray = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            tempArray[i] = Float.parseFloat(data[i]);
            System.out.println("折线测试 =输入值 i = " + i + " number = " + tempArray[i]);
        }
        // 对数组进行排序
        Arrays.sort(tempArray);
        // With no value but 0 the scale is set as for a single 0.
        int MyMax = 25;
        int MyMin = -25;
        //排除0，寻找最小值
        for (int i = 0; i < tempArray.length; i++) {
            if (tempArray[i] != 0) {
                MyMin = (int)(tempArray[i])-25;
                break;
            }
        }
        //排除0，寻找最大值
        for (int i = tempArray.length-1; i >= 0; i--) {
            if (tempArray[i] != 0) {
                MyMax = (int)(tempArray[i])+25;
                break;
            }
        }
        System.out.println("折线测试 =输入值 MyMax = " + MyMax);
        System.out.println("折线测试 =输入值 MyMin = " + MyMin);
        // For example, a minimum of 69 and a maximum of 120 give MyMin 44 and MyMax 145, so
        // AverNum is (int) 94.5 = 94.
        int AverNum = (int)((MyMax+MyMin)/2f);

        // Integer division runs before the 0.01f is added; MyMax is at least 50 above MyMin, so the
        // step is at least 12. E.g. MyMax 145 and MyMin 44 give 101/4 = 25.
        int AverDeltablle3 = (int)(((MyMax-MyMin)/4)+0.01f);



        // Only indexes 0, 2 and 4 hold text, and getDataRoords reads 0 and 2; e.g. AverNum 94 and
        // AverDeltablle3 25 give "44", "", "94", "", "144".
        String[] tempStrArray = {""+ (AverNum-AverDeltablle3*2), "", ""+AverNum, "",""+ (AverNum+AverDeltablle3*2)};
        return tempStrArray;
    }

    /**
     * 计算每个数据的坐标值
     */
    private void getDataRoords() {
        // originY is 5 yScale, the lowest scale line, where a value equal to yLabel[0] is placed.
        float originX = startPointX;
        float originY = startPointY + yLength-yScale;
        for (int i = 0; i < data.length; i++) {
            // The points span seven xScale divided by the count: 7 values at xScale 100 land at
            // 50, 150 and so on up to 650, while 24 values are about 29 px apart.
            mDataCoords[i][0] = originX + i * xScale*7/ data.length;

            // yLabel[0] maps to originY and yLabel[2] to two yScale above it, linearly; e.g. with
            // labels 88 and 100 and yScale 100, a value of 94 sits 100 px above originY.
            float endNumber = yScale * (Float.parseFloat(data[i]) - Float.parseFloat(yLabel[0])) / (Float.parseFloat(yLabel[2]) - Float.parseFloat(yLabel[0])) * 2;

            // Values of 0 go through the same formula, so they fall below the lowest line; with
            // labels 44 and 94 and yScale 100, a 0 sits 176 px below originY.
            mDataCoords[i][1] = originY - endNumber;
            System.out.println("测试折线图 = startPointY = " + startPointY);
            System.out.println("测试折线图 = yLength = " + yLength);
            System.out.println("测试折线图 = yScale = " + yScale);
            System.out.println("测试折线图 = originalPointY = " + originY);
            System.out.println("测试折线图 = endNumber = " + mDataCoords[i][1]);
        }
    }

    /**
     * Replaces the values and sizes a matching coordinate array; the Y labels are not rebuilt
     * until fresh is called.
     */
    public void setData(String[] data) {
        mDataCoords = new float[data.length][2];
        this.data = data;
    }

    /**
     * Must hold at least as many entries as data, because a selected index is used to read it.
     */
    public void setTimeLabel(String[] TimeLabel) {
        this.TimeLabel = TimeLabel;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * init keeps the current data and title, rebuilds the labels and creates new paints.
     * requestLayout forces onMeasure, whose initParams styles those paints before the invalidated
     * draw.
     */
    public void fresh() {
        init();
        requestLayout();
        postInvalidate();
    }

    /**
     * Values of 0 or less fall in the below-80 branch here and get color1, unlike drawDataLines,
     * which gives them color0.
     */
    int  getColorLevel(int number)
    {
         int  colorID = getResources().getColor(R.color.my_chartview_color0);

        if(number < 80)
        {
            colorID = getResources().getColor(R.color.my_chartview_color1);
        }
        else if (number >= 80 && number < 100)
        {
            colorID = getResources().getColor(R.color.my_chartview_color2);
        }
        else if (number >= 100 && number < 120)
        {
            colorID = getResources().getColor(R.color.my_chartview_color3);
        }
        else if (number >= 120)
        {
            colorID = getResources().getColor(R.color.my_chartview_color4);
        }
        return  colorID;
    }
}

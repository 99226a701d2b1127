/*
 * Keeps incoming samples, doubled, in an 8000-slot circular buffer alongside their first
 * differences, plus thresholds and pulse-position state that resetParams restores.
 */
package com.melrenia.wearhealth.utils;

public class AnaPara {
    // Signal中的最大值和最小值，这两个值也需要数值初始化
    public static double m_TSignalMax = -Double.MAX_VALUE;
    /**
     * Static, so shared by every instance; it starts at the largest double so any first sample can
     * replace it.
     */
    public static double m_TSignalMin = +Double.MAX_VALUE;

    // 循环缓冲结构，用来存放输入数据，本定义为8000个double数
    public int m_loop_len = 8000;
    public double[] m_loop_rev_buf = new double[m_loop_len];
    /**
     * Count of samples pushed; the slot is this count modulo m_loop_len.
     */
    public long m_rev_pos = 0;

    // 循环缓冲结构，用来存放对接收数据进行处理后的数据
    public double m_loop_ana_buf[] = new double[m_loop_len];
    public long m_ana_pos = 0;

    // 缓冲结构的offset距离定义
    public int m_ana_len = 3 * (5 - 1) + 0;

    // Differ输入过门限有效的门限值
    public double m_TDifferMax = 0;
    public double m_TDifferMin = 0;
    // Differ调整门限的权重值，当该值为0.5时表示正负平均
    public double m_TDifferAlpha = 0.5f;

    // 用来存放最近计算的两个到达腕部的脉搏到的ADC采样的序号，他们的差值即为脉搏的脉率
    public long m_curr_rpos = -1;
    public long m_last_rpos = -1;
    // 脉搏的平均脉率
    public double m_avg_RR = 60 * 200 / 112;
    public double m_avg_RH = 2;

    // 之前求得最大点和最小点位置的序号
    public long m_last_max_pos = -1;
    public long m_last_min_pos = -1;

    // 缓存原始输入数据
    public void pushData(double inputData) {
        long i_index = 0;
        long j_index = 0;

        i_index = m_rev_pos;
        j_index = m_rev_pos;
        // Slot of the previous sample; at position 0 it wraps to 7999, which holds 0 until that
        // slot is written.
        int k_plus = (int) ((m_loop_len + i_index - 1) % m_loop_len);

        m_loop_rev_buf[(int) (i_index % m_loop_len)] = (inputData * (2));
        // Difference of doubled values, e.g. inputs 3 then 5 give 10 - 6 = 4.
        m_loop_ana_buf[(int) (j_index % m_loop_len)] = (inputData * (2) - m_loop_rev_buf[k_plus]);
        m_rev_pos++;
    }

    //初始化参数
    public void resetParams(){
        m_TSignalMax = -Double.MAX_VALUE;
        m_TSignalMin = +Double.MAX_VALUE;
        m_TDifferMax = 0;
        m_TDifferMin = 0;
        m_TDifferAlpha = 0.5f;
        m_avg_RR = 60 * 200 / 112;
        m_avg_RH = 2;
        // 用来存放最近计算的两个到达腕部的脉搏到的ADC采样的序号，他们的差值即为脉搏的脉率
        m_curr_rpos = -1;
        m_last_rpos = -1;
        // 之前求得最大点和最小点位置的序号
        m_last_max_pos = -1;
        m_last_min_pos = -1;
    }
}

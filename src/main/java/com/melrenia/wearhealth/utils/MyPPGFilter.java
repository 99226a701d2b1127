/*
 * Filters a sampled signal one value per call, keeping each filter's history in static fields, so
 * every caller shares one state per filter and must pass samples in time order. power_freq_filter
 * is a recursive fourth-order notch, low_pass is a 31-tap FIR filter, and baseline_drift and
 * new_baseline_drif subtract a running mean or median.
 */
package com.melrenia.wearhealth.utils;

public class MyPPGFilter {

    static int SAMPLE_LVBO = 25;
    static double decayFactor = 0.82;
    /**
     * With SAMPLE_LVBO at 25 this is 100π/25 = 4π, so twoCosOmega = 2 and decayCosTerm = 1.64.
     */
    static double powerLineOmega = Math.PI * 100 / SAMPLE_LVBO;
    static double twoCosOmega = 2.0 * Math.cos(powerLineOmega);
    static double decayCosTerm = decayFactor * twoCosOmega;  // r * 2cos(ω₀)
    static double decaySquared = decayFactor * decayFactor;


    /**
     * These expand (1 - decayCosTerm·z⁻¹ + decaySquared·z⁻²)², moved to the right-hand side as
     * weights on outputs one to four samples back.
     */
    static double feedbackCoeff1 = 2.0 * decayCosTerm;
    static double feedbackCoeff2 = -(decaySquared * 2.0 + decayCosTerm * decayCosTerm);
    static double feedbackCoeff3 = decayCosTerm * 2.0 * decaySquared;
    static double feedbackCoeff4 = -decaySquared * decaySquared;


    /**
     * These expand (1 - twoCosOmega·z⁻¹ + z⁻²)²; its leading 1 multiplies sig directly.
     */
    static double inputCoeff1 = -2 * twoCosOmega;
    static double inputCoeff2 = twoCosOmega * twoCosOmega + 2;
    static double inputCoeff3 = -2.0 * twoCosOmega;
    static double inputCoeff4 = 1;

    /**
     * The taps are symmetric about the centre value 0.320679, which gives a constant delay of 15
     * samples.
     */
    static double[] sig_lp = {0.000198, 0.000628, 0.000534, -0.001265, -0.004099, -0.003793, 0.003807, 0.014866, 0.015081, -0.007594,
            -0.042009, -0.048956, 0.011171, 0.135766, 0.265317, 0.320679, 0.265317, 0.135766, 0.011171, -0.048956,
            -0.042009, -0.007594, 0.015081, 0.014866, 0.003807, -0.003793, -0.004099, -0.001265, 0.000534, 0.000628, 0.000198};

    /**
     * Notch filter
     */
    static double[] notchOutputHistory = new double[4];
    static double[] notchInputHistory =  new double[4];
    static double[] prevOutputHistory = new double[4];
    static double[] prevInputHistory = new double[5];
    static int inputCount = 0, outputCount = 0;

    public static double power_freq_filter(double sig) {

        // Slot 3 of each history holds the previous sample and slot 0 holds the one four calls
        // back, matching coefficients 1 to 4.
        double filtered = feedbackCoeff1 * notchOutputHistory[3] +
                feedbackCoeff2 * notchOutputHistory[2] +
                feedbackCoeff3 * notchOutputHistory[1] +
                feedbackCoeff4 * notchOutputHistory[0] +
                sig +
                inputCoeff1 * notchInputHistory[3] +
                inputCoeff2 * notchInputHistory[2] +
                inputCoeff3 * notchInputHistory[1] +
                inputCoeff4 * notchInputHistory[0];

        // Update notch output history (drop oldest and add new value)
        notchOutputHistory[0] = notchOutputHistory[1];
        notchOutputHistory[1] = notchOutputHistory[2];
        notchOutputHistory[2] = notchOutputHistory[3];
        notchOutputHistory[3] = filtered;

        // Update notch input history (drop oldest and add new value)
        notchInputHistory[0] = notchInputHistory[1];
        notchInputHistory[1] = notchInputHistory[2];
        notchInputHistory[2] = notchInputHistory[3];
        notchInputHistory[3] = sig;
        return filtered;
    }

    private static double[] bd_x = new double[321];
    private static int bd_ptr = 0;
    private static double bd_y0 = 0.0;

    /**
     * baseline_drift - fir_filter
     */

    public static double baseline_drift(double _in) {
        int idx = bd_ptr;
        // With 321 slots, the slot 320 samples back is the next one to be overwritten, so the
        // buffer holds exactly the window needed.
        int delayedIdx1 = bd_ptr - 160;
        int delayedIdx2 = bd_ptr - 161;
        int delayedIdx3 = bd_ptr - 320;

        // This wraps negative offsets. For example, with bd_ptr at 5, delayedIdx1 = 5 - 160 + 321
        // = 166.
        if(delayedIdx1 < 0){
            delayedIdx1 = 321 + delayedIdx1;
        }
        if(delayedIdx2 < 0){
            delayedIdx2 = 321 + delayedIdx2;
        }
        if(delayedIdx3 < 0){
            delayedIdx3 = 321 + delayedIdx3;
        }

        bd_x[idx] = _in;

        // This is the recursive form of y[n] = x[n-160] - (sum of the last 320 inputs)/320: the
        // input delayed 160 samples minus its moving mean, starting from zero history.
        bd_y0 = bd_y0 + bd_x[delayedIdx1] - bd_x[delayedIdx2] - (bd_x[idx] - bd_x[delayedIdx3]) / 320.0;

        bd_ptr++;
        if(bd_ptr > 320) {
            bd_ptr = 0;
        }

        return bd_y0;
    }

    /**
     * low_pass
     */
    private static double[] lp = new double[31];
    private static int lp_ptr = 0;
    public static double low_pass(double _in) {
        int idx = lp_ptr;
        lp[idx] = _in;
        double out = 0.0;

        for(int i = 0;i < 31;i++) {
            // Adding 31 keeps the operand non-negative before %, since lp_ptr - i can reach -30.
            int n = (lp_ptr - i + 31) % 31;
            // For lp_ptr 2 and i 5, n = 28, the slot written five calls back, so tap i always
            // meets the input i samples old.
            out = out + sig_lp[i] * lp[n];
        }

        lp_ptr++;
        if(lp_ptr > 30) {
            lp_ptr = 0;
        }

        return out;
    }

    public static int sig_counter = 0;
    public static double[] sig_buffer=new double[33];
    public static double[] sort_sig_buffer=new double[33];
    public static double new_baseline_drif(double sig ){
        double sub=0;
        sig_buffer[sig_counter % 33] = sig;
        sig_counter++;

        // Until 33 samples have arrived, the method returns 0.
        if (sig_counter >= 33) {
       /* 复制当前缓冲区到排序数组 */
            for (int i = 0; i < 33; i++) {
                sort_sig_buffer[i] = sig_buffer[i];
            }
            /* 冒泡排序 - 从小到大排序 */
            for (int i = 0; i < 32; i++) {
                for (int j = 0; j < 32 - i; j++) {
                    if (sort_sig_buffer[j] > sort_sig_buffer[j + 1]) {
                        double temp = sort_sig_buffer[j];
                        sort_sig_buffer[j] = sort_sig_buffer[j + 1];
                        sort_sig_buffer[j + 1] = temp;
                    }
                }
            }
            // sort_sig_buffer[16] is the median of the last 33 samples. (sig_counter - 17) % 33 is
            // the sample 16 calls back, the middle of the window; after the 33rd call this index
            // is 16.
            sub=sig_buffer[(sig_counter - 17) % 33]-sort_sig_buffer[16];
        }

        return sub;
    }


}

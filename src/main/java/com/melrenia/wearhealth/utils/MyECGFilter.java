/*
 * Processes an ECG sample stream and derives heart rate, with all state held in static fields, so
 * one stream is served at a time. The per-sample filters (a 50 Hz notch, two baseline removers and
 * a 31-tap low-pass) each keep their own history and must be fed consecutive samples in order.
 * Beat detection starts in sigWindowAnalyze, which is called window by window over AnaPara ring
 * buffers. It finds extremes, tracks signal stop and resume, and pairs a threshold-crossing
 * maximum and minimum lying within 12 samples into an R-wave candidate. sig_detect_beat screens
 * that candidate against the average RR interval. sig_exact_new_beat then confirms the pending
 * beat, posts message 18 to the Handler, feeds calHeartRate2's eight-beat average and adapts the
 * thresholds.
 */
package com.melrenia.wearhealth.utils;

import android.os.Handler;
import android.os.Message;

    public class MyECGFilter {
        /**
         * Set from hrFinal whenever sig_detect_beat handles a candidate with two known R
         * positions. It is forced to 0 by initHrsArray, or by a timeout in which no beat is found.
         */
        public static int MyECGFilterHr; //当前心率

        /**
         * The notch frequency is derived from SAMPLE_LVBO, while beat timing (stop timeout and
         * heart-rate conversion) uses SAMPLE_RATE.
         */
        static int SAMPLE_LVBO = 250;//数据采集频率
        static int SAMPLE_RATE = 125;//数据处理频率
        //power_freq_filter

		static double poleRadius = 0.82;
		/**
		 * At 250 Hz the notch angle is 2π·50/250 = 0.4π rad per sample; cosOmega holds twice its
		 * cosine, about 0.618.
		 */
		static double omega0 = 2 * Math.PI * 50 / SAMPLE_LVBO;
		static double cosOmega = 2 * Math.cos(omega0);
		static double rCosOmega = poleRadius * cosOmega;
		static double rSquared = poleRadius * poleRadius;

		/**
		 * These are the negated denominator terms of (1 − r·c·z^-1 + r²·z^-2)², with r =
		 * poleRadius and c = cosOmega: two identical pole pairs at radius 0.82, moved to the right
		 * side of the difference equation.
		 */
		static double notchOutCoef1 = 2 * rCosOmega;
		static double notchOutCoef2 = -(rSquared * 2 + rCosOmega * rCosOmega);
		static double notchOutCoef3 = 2 * rCosOmega * rSquared;
		static double notchOutCoef4 = -rSquared * rSquared;

		/**
		 * These are the numerator terms of (1 − c·z^-1 + z^-2)², two zero pairs on the unit circle
		 * at the notch angle, so that frequency is fully removed; the leading 1 multiplies the
		 * current input directly.
		 */
		static double notchInCoef1 = -2 * cosOmega;
		static double notchInCoef2 = 2 + cosOmega * cosOmega;
		static double notchInCoef3 = -2 * cosOmega;
		static double notchInCoef4 = 1;

		//低通滤波器系数
		static double[] sig_lp = new double[]{0.000198, 0.000628, 0.000534, -0.001265, -0.004099, -0.003793, 0.003807, 0.014866,
				0.015081, -0.007594, -0.042009, -0.048956, 0.011171, 0.135766, 0.265317, 0.320679, 0.265317, 0.135766,
				0.011171, -0.048956, -0.042009, -0.007594, 0.015081, 0.014866, 0.003807, -0.003793, -0.004099,
				-0.001265, 0.000534, 0.000628, 0.000198};

        //数字滤波
        static double[] notchOutHistory = new double[4];
        /**
         * Index 3 holds the newest sample and index 0 the one four steps back, both here and in
         * notchOutHistory.
         */
        static double[] notchInHistory = new double[4];
        static double[] outHistoryAux = new double[4];
        static double[] inHistoryAux = new double[5];
        static int inHistoryCount=0;
        static int outHistoryCount=0;
        //_baseline_drift
        private static double[] baselineHistory= new double[321];
        /**
         * Write index into baselineHistory; it runs 0..320 and wraps after 320, so all 321 slots
         * are used.
         */
        private static int bd_ptr=0 ;
        /**
         * Running output of baseline_drift; each call adds a difference to it, so it carries the
         * whole filter state.
         */
        private static double baselineOut = 0;

        /**
         * Ring of the last 31 low_pass inputs, written at lp_ptr.
         */
        private static double[] lowPassHistory= new double[31];
        private static int lp_ptr=0;

		/**
		 * Sample counts at SAMPLE_RATE 125, truncated: 10 ms → 1.25 → 1, 100 ms → 12.5 → 12, 150
		 * ms → 18.75 → 18, 300 ms → 37.5 → 37.
		 */
		static int sig_len10ms = 1;//10ms时间长度
		static int sig_len100ms = 12;
		static int sig_len150ms = 18;
		static int sig_len300ms = 37;

		/**
		 * Set by sig_detect_hrstop and cleared by sig_detect_hrresume; while it is true, each
		 * window is tested for resumed amplitude.
		 */
		public static boolean isHRStop = false;//是否心率停止
		/**
		 * Measured in seconds; multiplied by SAMPLE_RATE it gives the 375-sample gap after which a
		 * missing beat is treated as a stop or timeout.
		 */
		public static double HRStopTime  =3;//心率停止再恢复认为是新的回合
		/**
		 * Next slot of hrsArray to overwrite, cycling through 0..7.
		 */
		public static int curHr = 0;
		/**
		 * Running sum of the eight hrsArray slots, adjusted per beat instead of being re-summed.
		 */
		public static double hrSum = 0;
		public static int hrFinal = 0;
		public static double hrsArray[] = new double[8];
		/**
		 * Counts rates skipped since the last reset; calHeartRate2 ignores the first three.
		 */
		public static int abortNum = 0;

		/**
		 * Fourth-order IIR notch: out[n] = x[n] + Σ notchIn·x[n−k] + Σ notchOut·y[n−k] for k =
		 * 1..4. Away from 50 Hz it is not unity gain: at DC the gain is
		 * (2−0.618)²/(1−0.82·0.618+0.6724)² ≈ 1.91/1.36 ≈ 1.4.
		 */
		public static double power_freq_filter(double input){
			double y1, out;

			out = 	notchOutCoef1*notchOutHistory[3] +
					notchOutCoef2*notchOutHistory[2] +
					notchOutCoef3*notchOutHistory[1] +
					notchOutCoef4*notchOutHistory[0] +
					input +
					notchInCoef1*notchInHistory[3] +
					notchInCoef2*notchInHistory[2] +
					notchInCoef3*notchInHistory[1] +
					notchInCoef4*notchInHistory[0];

			// Both histories shift one place toward index 0 only after out is computed, so the
			// next call sees this input and output as its k = 1 terms.
			y1 = notchOutHistory[1];
			notchOutHistory[0] = y1;
			y1 = notchOutHistory[2];
			notchOutHistory[1] = y1;
			y1 = notchOutHistory[3];
			notchOutHistory[2] = y1;
			notchOutHistory[3] = out;

			y1 = notchInHistory[1];
			notchInHistory[0] = y1;
			y1 = notchInHistory[2];
			notchInHistory[1] = y1;
			y1 = notchInHistory[3];
			notchInHistory[2] = y1;
			notchInHistory[3] = input;
			return out ;

		}
        /**
         * Removes baseline wander by outputting the sample 160 steps back minus the mean of the
         * last 320 samples: y[n] = x[n−160] − (1/320)Σ x[n−k] for k = 0..319. It computes this
         * recursively from the previous output, so the ring holds 321 slots in order to reach
         * x[n−320].
         */
        public static double baseline_drift (double input)
        {
            int left_ptr,right_ptr,left_10ptr,length,filter_window,pivot;
            double iir_out;

            length = 320*1+1;
            filter_window = 320*1;
            pivot = filter_window / 2;

            // These are the ring offsets of x[n−320], x[n−160] and x[n−161]; with bd_ptr 5,
            // left_10ptr = 5−320+321 = 6, left_ptr = 166 and right_ptr = 165. x[n−320] sits in the
            // slot after bd_ptr, so storing the input next does not overwrite it.
            left_10ptr = (bd_ptr - filter_window >= 0 ? bd_ptr - filter_window : bd_ptr - filter_window + length);
            left_ptr =  (bd_ptr - pivot >= 0 ? bd_ptr - pivot :	bd_ptr - pivot + length);
            right_ptr = (bd_ptr -(pivot+1)>= 0 ? bd_ptr -(pivot + 1) : bd_ptr -(pivot + 1)+ length);

            baselineHistory[bd_ptr] = input;

            // This is the change in the closed form between steps: the delayed term moves by
            // x[n−160] − x[n−161], and the mean gains x[n] and drops x[n−320], each divided by
            // 320. Until 320 samples have arrived, earlier input counts as zero.
            iir_out = baselineOut + baselineHistory[left_ptr] - baselineHistory[right_ptr] - (input - baselineHistory[left_10ptr])/(double)filter_window;
            baselineOut = iir_out;

            bd_ptr += 1;
            // Wrapping at 321 makes the pointer cycle through every slot of baselineHistory.
            bd_ptr = (bd_ptr > filter_window ? 0 : bd_ptr);

            return iir_out;
        }

        /**
         * Applies the 31-tap FIR low-pass in sig_lp to one sample; tap i weights the input from i
         * calls ago, held in the lowPassHistory ring.
         */
        public static double low_pass(double input){
            int i, t;
            double result = 0.0;
            lowPassHistory[lp_ptr]= input;

            // The 31 taps are symmetric, so the delay is 15 samples. Adding 31 keeps the index
            // non-negative, since Java's % keeps the dividend's sign.
            for(i=0; i < 31; i++) {
                t = (lp_ptr - i + 31) % 31;
                result += sig_lp[i]*lowPassHistory[t];
            }

            // The pointer advances after the sum, so the next call's newest sample overwrites the
            // oldest one.
            if(++lp_ptr > 30) lp_ptr = 0;

            return  result;
        }
        /**
         * Analyses one window of m_ana_len samples starting at m_ana_pos, and moves m_ana_pos on
         * by one window in every path except the early return for too little data. It returns
         * false only when the signal has just resumed after a stop, and true otherwise.
         */
        public static boolean sigWindowAnalyze(AnaPara anaPara, Handler handler ) {
            long len;
            // Waits until the window end lies at least 22 samples behind m_rev_pos; nothing is
            // changed, so the same window is tried again on the next call.
            if ((anaPara.m_ana_pos + anaPara.m_ana_len) > (anaPara.m_rev_pos - 22)) {
                return true;
            }

            /* 求出一段窗口的最大值,最小值 */
            long[] maxminRevs = sig_mmx(anaPara.m_loop_rev_buf, anaPara.m_loop_len, anaPara.m_ana_pos, anaPara.m_ana_pos + anaPara.m_ana_len);
            len = maxminRevs[0];
            long min_pos = maxminRevs[1];

            // Widens the shared running range AnaPara.m_TSignalMax/Min, which is reset after each
            // handled candidate.
            if (anaPara.m_loop_rev_buf[(int) (len % anaPara.m_loop_len)] > AnaPara.m_TSignalMax) {
                AnaPara.m_TSignalMax = anaPara.m_loop_rev_buf[(int) (len % anaPara.m_loop_len)];
            }
            if (anaPara.m_loop_rev_buf[(int) (min_pos % anaPara.m_loop_len)] < AnaPara.m_TSignalMin) {
                AnaPara.m_TSignalMin = anaPara.m_loop_rev_buf[(int) (min_pos % anaPara.m_loop_len)];
            }

            // A stop resets the AnaPara parameters and the heart-rate average; a resume only
            // clears the flag and skips this window without looking for a beat.
            if (sig_detect_hrstop(len, min_pos, anaPara)) {
                anaPara.m_ana_pos += anaPara.m_ana_len;
                anaPara.resetParams();
                return true;
            }

            if (sig_detect_hrresume(len, min_pos, anaPara)) {
                anaPara.m_ana_pos += anaPara.m_ana_len;
                return false;
            }
        /* 求出一段窗口内极值点 */

            long[] maxMinAna = sig_ana_mmx(anaPara.m_loop_ana_buf, anaPara.m_loop_len, anaPara.m_ana_pos, anaPara.m_ana_pos + anaPara.m_ana_len, anaPara.m_TDifferMax, anaPara.m_TDifferMin);
            len = maxMinAna[0];
            min_pos = maxMinAna[1];

        /* 如果一段时间，没有极大值点，也没有极小值点,则跳过这段窗口 */
            if ((anaPara.m_last_max_pos == -1 && len == -1) || (anaPara.m_last_min_pos == -1 && min_pos == -1)) {
                anaPara.m_last_min_pos = min_pos;
                anaPara.m_last_max_pos = len;

                // Once 375 samples (3 s at 125) have passed since the pending R, the span from 300
                // ms after it up to here is rescanned with thresholds lowered to 60%. If no beat
                // is accepted, heart rate drops to 0 and detection starts over.
                if (anaPara.m_curr_rpos != -1) {
                    if (anaPara.m_ana_pos - anaPara.m_curr_rpos > HRStopTime * SAMPLE_RATE) {
                        if (!sig_detect_beat_range(anaPara.m_curr_rpos + sig_len300ms, anaPara.m_ana_pos, anaPara.m_TDifferMax * 0.6, anaPara.m_TDifferMin * 0.6,anaPara, handler)) {
                            MyECGFilterHr = 0;
                            anaPara.resetParams();
                            initHrsArray();
                        }
                    }
                }
                anaPara.m_ana_pos += anaPara.m_ana_len;
                return true;
            }

        /* 如果当前窗口的极值为-1或不如上一窗口的极值，用上一窗口的极值取代 */
            if (anaPara.m_last_max_pos != -1) {
                if (len == -1) {
                    len = anaPara.m_last_max_pos;
                }
                else {
                    if (anaPara.m_loop_ana_buf[(int) (anaPara.m_last_max_pos % anaPara.m_loop_len)] > anaPara.m_loop_ana_buf[(int) (len % anaPara.m_loop_len)]) {
                        len = anaPara.m_last_max_pos;
                    }
                }
            }

            if (anaPara.m_last_min_pos != -1) {
                if (min_pos == -1)
                {
                    min_pos = anaPara.m_last_min_pos;
                }
                else
                {
                    if (anaPara.m_loop_ana_buf[(int) (anaPara.m_last_min_pos % anaPara.m_loop_len)] < anaPara.m_loop_ana_buf[(int) (min_pos % anaPara.m_loop_len)])
                    {
                        min_pos = anaPara.m_last_min_pos;
                    }
                }
            }

        /* 在一个窗口内，如果最大值与最小值超过了阈值，表明还没有完成 */
            if (Math.abs(len - min_pos) > sig_len100ms) {
                if (min_pos < len) {
                    anaPara.m_last_max_pos = len;
                    anaPara.m_last_min_pos = -1;
                }
                else {
                    anaPara.m_last_max_pos = -1;
                    anaPara.m_last_min_pos = min_pos;
                }

                // This is the same 375-sample timeout rescan as in the no-extremes case.
                if (anaPara.m_curr_rpos != -1)
                {
                    if (anaPara.m_ana_pos - anaPara.m_curr_rpos > HRStopTime * SAMPLE_RATE) {
                        if (!sig_detect_beat_range(anaPara.m_curr_rpos + sig_len300ms, anaPara.m_ana_pos, anaPara.m_TDifferMax * 0.6, anaPara.m_TDifferMin * 0.6,anaPara, handler)) {
                            MyECGFilterHr = 0;
                            anaPara.resetParams();
                            initHrsArray();
                        }
                    }
                }

                anaPara.m_ana_pos += anaPara.m_ana_len;
            }
            else {
                long pos;
                // The candidate R position is the midpoint of the paired maximum and minimum; for
                // example, 1002 and 1008 give 1005.
                pos = ((len + min_pos) / 2);

            /* 去干扰 */
                sig_detect_beat(pos, anaPara, handler);

                // Restarts the running signal range from the sample at the window end once a
                // candidate has been handled.
                AnaPara.m_TSignalMax = AnaPara.m_TSignalMin = anaPara.m_loop_rev_buf[(int) ((anaPara.m_ana_pos + anaPara.m_ana_len) % anaPara.m_loop_len)];


                // Clearing the carries keeps this pair's extremes from being paired again in the
                // next window.
                anaPara.m_last_max_pos = -1;
                anaPara.m_last_min_pos = -1;
                anaPara.m_ana_pos += anaPara.m_ana_len;
            }
            return true;
        }


        /**
         * Declares a stop when an R has been seen, the window's peak-to-peak amplitude in the
         * received buffer is under 10% of the magnitude at the last R, and more than 375 samples
         * have passed since the pending R. For example, with the last R at 2.0, a window spanning
         * 0.15 counts as flat.
         */
        public static boolean sig_detect_hrstop(long maxPos, long minPos, AnaPara anaPara) {
            if ((anaPara.m_last_rpos != -1)
                    && (Math.abs(anaPara.m_loop_rev_buf[(int) (maxPos % anaPara.m_loop_len)] - anaPara.m_loop_rev_buf[(int) (minPos % anaPara.m_loop_len)])
                    < Math.abs(anaPara.m_loop_rev_buf[(int) (anaPara.m_last_rpos % anaPara.m_loop_len)]) * 0.1)
                    && anaPara.m_ana_pos - anaPara.m_curr_rpos > HRStopTime * SAMPLE_RATE)
            {
                isHRStop = true;
                initHrsArray();
                return true;
            }
            return false;
        }


        /**
         * Declares a resume only while stopped and after an R is known, when the window's
         * peak-to-peak amplitude exceeds half the magnitude at the last R; between the 10% and 50%
         * limits the state does not change.
         */
        public static boolean sig_detect_hrresume(long maxPos, long minPos, AnaPara anaPara) {
            if (!isHRStop) {
                return false;
            }

            if (anaPara.m_last_rpos == -1) {
                return false;
            }

            if (Math.abs(anaPara.m_loop_rev_buf[(int) (maxPos % anaPara.m_loop_len)] - anaPara.m_loop_rev_buf[(int) (minPos % anaPara.m_loop_len)])
                    > Math.abs(anaPara.m_loop_rev_buf[(int) (anaPara.m_last_rpos % anaPara.m_loop_len)]) * 0.5) {
                isHRStop = false;
                return true;
            }

            return false;
        }

        /**
         * Returns the absolute positions {max, min} of the largest and smallest samples in
         * [startPos, endPos) of the ring. In a wrapping window, indices after the ring start are
         * reported as buf_len + i before the lap offset is added. For example, with buf_len 1000,
         * start 1990 and end 2010, indices 990..999 map to 1990..1999 and 0..9 map to 2000..2009.
         */
        public static long[] sig_mmx(double[] buf, int buf_len, long startPos, long endPos) {
            long maxPos = 0;
            long minPos = 0;

            int tSPos, tEPos;
            double max, min;
            tSPos = (int) ((startPos + buf_len) % buf_len);
            tEPos = (int) ((endPos + buf_len) % buf_len);

            maxPos = tSPos;
            minPos = tSPos;
            // Because the search starts from the first sample, a window of equal values reports
            // its start for both positions.
            min = max = buf[tSPos];
            if (tSPos <= tEPos) {
                for (int i = tSPos; i < tEPos; i++) {
                    if (buf[i] > max) {
                        maxPos = i;
                        max = buf[i];
                    }

                    if (buf[i] < min) {
                        minPos = i;
                        min = buf[i];
                    }
                }
            } else {
                for (int i = tSPos; i < buf_len; i++) {
                    if (buf[i] > max) {
                        maxPos = i;
                        max = buf[i];
                    }

                    if (buf[i] < min) {
                        minPos = i;
                        min = buf[i];
                    }
                }

                for (int i = 0; i < tEPos; i++) {

                    if (buf[i] > max) {
                        maxPos = buf_len + i;
                        max = buf[i];
                    }

                    if (buf[i] < min) {
                        minPos = buf_len + i;
                        min = buf[i];
                    }
                }
            }
            // The lap offset comes from integer division: start 1990 with buf_len 1000 gives 1000.
            long offset = (startPos / buf_len) * buf_len;
            if (offset > 0) {
                maxPos += offset;
                minPos += offset;
            }
            long result[] = new long[2];
            result[0] = maxPos;
            result[1] = minPos;

            return result;
        }

        /**
         * Works like sig_mmx, but maxValue and minValue seed the search, so only samples strictly
         * above maxValue or below minValue are reported. A side with no such sample returns -1
         * instead of a position.
         */
        public static long[] sig_ana_mmx(double[] buf, int buf_len, long startPos,long endPos, double maxValue, double minValue) {
            long maxPos, minPos;
            maxPos = minPos = -1;
            int tSPos, tEPos;
            double max, min;

            max = maxValue;
            min = minValue;

            // Adding buf_len before the modulo keeps the index in range for starts down to
            // -buf_len, as when sig_exact_new_beat searches before an early R position.
            tSPos = (int) ((startPos + buf_len) % buf_len);
            tEPos = (int) ((endPos + buf_len) % buf_len);

            if (tSPos <= tEPos) {
                for (int i = tSPos; i < tEPos; i++) {
                    if (buf[i] > max) {
                        maxPos = i;
                        max = buf[i];
                    }

                    if (buf[i] < min) {
                        minPos = i;
                        min = buf[i];
                    }
                }
            } else {
                for (int i = tSPos; i < buf_len; i++) {

                    if (buf[i] > max) {
                        maxPos = i;
                        max = buf[i];
                    }

                    if (buf[i] < min) {
                        minPos = i;
                        min = buf[i];
                    }
                }

                for (int i = 0; i < tEPos; i++) {
                    if (buf[i] > max) {
                        maxPos = buf_len + i;
                        max = buf[i];
                    }

                    if (buf[i] < min) {
                        minPos = buf_len + i;
                        min = buf[i];
                    }
                }
            }

            // -1 is left unchanged so callers can still test for no crossing.
            long offset = (startPos / buf_len) * buf_len;
            maxPos = maxPos != -1 ? maxPos + offset : maxPos;
            minPos = minPos != -1 ? minPos + offset : minPos;
            long result[] = new long[2];
            result[0] = maxPos;
            result[1] = minPos;
            return result;
        }

        /**
         * Rescans [start_pos, end_pos) window by window with the given thresholds, pairing
         * extremes by the same carry rules as sigWindowAnalyze. Each pair lying at least 0.4
         * average RR after the pending R goes to sig_exact_new_beat, and the method returns true
         * if any was accepted.
         */
        public static boolean sig_detect_beat_range(long start_pos,long end_pos,double maxValue, double minValue, AnaPara anaPara, Handler handler) {
            boolean isOk = false;
            long cur_pos, max_pos, min_pos, max_pos_old, min_pos_old;
            double[] loop_ana_buf = anaPara.m_loop_ana_buf;
            int loop_len = anaPara.m_loop_len;
            long anaLen = anaPara.m_ana_len;

            max_pos = min_pos = max_pos_old = min_pos_old = -1;

            cur_pos = start_pos;
            // Only full windows are scanned; a remainder shorter than m_ana_len before end_pos is
            // left out.
            while (cur_pos + anaLen < end_pos) {
                long[] maxminAna = sig_ana_mmx(loop_ana_buf, loop_len,
                        cur_pos, cur_pos + anaLen, maxValue, minValue);
                max_pos = maxminAna[0];
                min_pos = maxminAna[1];

                /* 如果一段时间，没有极大值点，也没有极小值点,则跳过这段窗口 */
                if ((max_pos_old == -1 && max_pos == -1)
                        || (min_pos_old == -1 && min_pos == -1))
                {
                    max_pos_old = max_pos;
                    min_pos_old = min_pos;
                    cur_pos += anaLen;
                    continue;
                }

                if (max_pos_old != -1)
                {
                    if (max_pos == -1)
                    {
                        max_pos = max_pos_old;
                    }
                    else if (loop_ana_buf[(int) (max_pos_old % loop_len)] >
                            loop_ana_buf[(int) (max_pos % loop_len)])
                    {
                        max_pos = max_pos_old;
                    }
                }

                if (min_pos_old != -1)
                {
                    if (min_pos == -1)
                    {
                        min_pos = min_pos_old;
                    }
                    else if (loop_ana_buf[(int) (min_pos_old % loop_len)] <
                            loop_ana_buf[(int) (min_pos % loop_len)])
                    {
                        min_pos = min_pos_old;
                    }
                }

                /* 在一个窗口内，如果最大值与最小值超过了阈值，表明还没有完成 */
                if (Math.abs(max_pos - min_pos) > sig_len100ms)
                {
                    if (min_pos < max_pos)
                    {
                        max_pos_old = max_pos;
                        min_pos_old = -1;
                    }
                    else
                    {
                        min_pos_old = min_pos;
                        max_pos_old = -1;
                    }
                }
                else
                {
                    long cur_point = (max_pos + min_pos) / 2;

                    if (!(cur_point - anaPara.m_curr_rpos < anaPara.m_avg_RR * 0.4))
                    {
                        if (sig_exact_new_beat(cur_point, anaPara, handler))
                        {
                            isOk = true;
                        }
                    }
                }

                cur_pos += anaLen;
            }

            return isOk;
        }

        /**
         * Screens a candidate R at pos by its distance dd from the pending R, relative to
         * m_avg_RR. With m_avg_RR 100, a candidate 30 samples after is rejected (under 40), one at
         * 150 is normal (under 166), one at 300 is a gap, and one at 375 or more is ignored.
         */
        public static boolean sig_detect_beat(long pos, AnaPara anaPara, Handler handler) {
            if (anaPara.m_last_rpos != -1 && anaPara.m_curr_rpos != -1) {
                double dd = pos - anaPara.m_curr_rpos;
                if (dd < (anaPara.m_avg_RR * 0.4)) {
                    return false;
                } else if (dd < (anaPara.m_avg_RR * 1.66)) {
                    sig_exact_new_beat(pos, anaPara, handler);
                } else if (dd < (HRStopTime * SAMPLE_RATE)) {
                    // 两次R波间隔过长，在中间区域查找漏检的R波
                    long cur_pos = (long) (anaPara.m_curr_rpos + dd * 0.2);
                    long next_pos = (long) (pos - (dd * 0.2));

                    // Searches the middle 60% of the gap, leaving out 20% at each end, with
                    // thresholds lowered to 60%; a pending R at 1000 and pos at 1250 give a search
                    // from 1050 to 1200.
                    long[] maxminAna = sig_ana_mmx(anaPara.m_loop_ana_buf,
                            anaPara.m_loop_len, cur_pos, next_pos,
                            anaPara.m_TDifferMax * 0.6,
                            anaPara.m_TDifferMin * 0.6);

                    // A missed beat is submitted before pos, so both are confirmed in time order.
                    if (maxminAna[0] != -1 && maxminAna[1] != -1) {
                        sig_exact_new_beat((maxminAna[0] + maxminAna[1]) / 2, anaPara, handler);
                        sig_exact_new_beat(pos, anaPara, handler);
                    } else {
                        sig_exact_new_beat(pos, anaPara, handler);
                    }
                }

                // Publishes the current average whether or not sig_exact_new_beat accepted the
                // candidate.
                MyECGFilterHr = hrFinal;
                return true;
            }
            // With fewer than two R positions known there is no interval to test, so pos is taken
            // unchecked: the pending R becomes the last one and pos becomes pending.
            anaPara.m_last_rpos = anaPara.m_curr_rpos;
            anaPara.m_curr_rpos = pos;
            return true;
        }





        /**
         * Confirms the pending R at m_curr_rpos, not pos: it refines that position, checks its
         * spacing from the last R, and only then makes pos the new pending R, so each beat is
         * counted when the next candidate arrives. On acceptance it posts message 18, adds the
         * rate to calHeartRate2 and adapts the thresholds and averages. On rejection it replaces
         * the pending R with pos and returns false.
         */
        public static boolean sig_exact_new_beat(long pos, AnaPara anaPara, Handler handler) {//重要
            double rr = anaPara.m_curr_rpos - anaPara.m_last_rpos;
            long len;
            long min_pos;

            // The search half-width follows the previous interval: over 75 samples (0.6 s) gives
            // 37, over 37.5 gives 18, and anything else gives 12.
            if (rr > SAMPLE_RATE * 0.6) {
                len = sig_len300ms;
            } else if (rr > SAMPLE_RATE * 0.3) {
                len = sig_len150ms;
            } else {
                len = sig_len100ms;
            }

            // Searching with 1% thresholds finds nearly any positive maximum and negative minimum
            // near the pending R; the full thresholds are applied in the test below.
            long[] maxminAna = sig_ana_mmx(anaPara.m_loop_ana_buf,
                    anaPara.m_loop_len, anaPara.m_curr_rpos - len,
                    anaPara.m_curr_rpos + len,
                    anaPara.m_TDifferMax * 0.01,
                    anaPara.m_TDifferMin * 0.01);
            len = maxminAna[0];
            min_pos = maxminAna[1];

            // The refined R is taken only if the maximum exceeds m_TDifferMax, the minimum is
            // below m_TDifferMin, and each is a strict local extreme against the samples one step
            // (sig_len10ms) on either side.
            if (len != 1 && len != -1 && min_pos != -1
                    && anaPara.m_loop_ana_buf[(int) (len % anaPara.m_loop_len)]
                    > anaPara.m_TDifferMax
                    && anaPara.m_loop_ana_buf[(int) (min_pos % anaPara.m_loop_len)]
                    < anaPara.m_TDifferMin
                    && anaPara.m_loop_ana_buf[(int) ((sig_len10ms + len)
                    % anaPara.m_loop_len)]
                    < anaPara.m_loop_ana_buf[(int) (len % anaPara.m_loop_len)]
                    && anaPara.m_loop_ana_buf[(int) ((len - sig_len10ms)
                    % anaPara.m_loop_len)]
                    < anaPara.m_loop_ana_buf[(int) (len % anaPara.m_loop_len)]
                    && anaPara.m_loop_ana_buf[(int) ((sig_len10ms + min_pos)
                    % anaPara.m_loop_len)]
                    > anaPara.m_loop_ana_buf[(int) (min_pos % anaPara.m_loop_len)]
                    && anaPara.m_loop_ana_buf[(int) ((min_pos - sig_len10ms)
                    % anaPara.m_loop_len)]
                    > anaPara.m_loop_ana_buf[(int) (min_pos % anaPara.m_loop_len)]) {

                long tempPos = ((len + min_pos) / 2);

                // The refined position must also lie more than 0.4 average RR after the last R.
                if (tempPos - anaPara.m_last_rpos > anaPara.m_avg_RR * 0.4) {
                    anaPara.m_curr_rpos = tempPos;
                }
            }

            rr = anaPara.m_curr_rpos - anaPara.m_last_rpos;

            // When the pending R is too close to the last R, it is dropped in favour of pos, and
            // the carried extremes and signal range are cleared.
            if (rr < anaPara.m_avg_RR * 0.4) {
                anaPara.m_curr_rpos = pos;
                anaPara.m_last_max_pos = -1;
                anaPara.m_last_min_pos = -1;
                AnaPara.m_TSignalMax = 0;
                AnaPara.m_TSignalMin = 0;

                return false;
            }

            System.out.println("心跳R波电需要声音  发出");
            Message message = new Message();
            message.what = 18;
            handler.sendMessage(message);
            // Converts the interval in samples to beats per minute, 60·125/rr; for example, rr 100
            // gives 75 bpm.
            calHeartRate2(60000.0 / (1000.0 * rr / SAMPLE_RATE));
            // The amplitudes used for threshold learning come from the refinement search, scaled
            // by m_TDifferAlpha, and count as 0 when no extreme was found.
            double min_val = (min_pos == -1) ? 0 : anaPara.m_loop_ana_buf[(int) (min_pos % anaPara.m_loop_len)] * anaPara.m_TDifferAlpha;
            double max_val = (len == -1) ? 0 : anaPara.m_loop_ana_buf[(int) (len % anaPara.m_loop_len)] * anaPara.m_TDifferAlpha;


            // A peak between 0.3 and 3 times the threshold moves it 37.5% of the way, so 1.0 and
            // 2.0 give 1.375. Any other peak between 0 and 10 is blended in by harmonic mean, so
            // 1.0 and 0.2 give 0.333.
            if (max_val > anaPara.m_TDifferMax * 0.3 && max_val < anaPara.m_TDifferMax * 3) {
                anaPara.m_TDifferMax = anaPara.m_TDifferMax * 0.625 + max_val * 0.375;
            } else if (max_val > 0 && max_val < 10) {
                anaPara.m_TDifferMax = (2 * anaPara.m_TDifferMax * max_val) / (anaPara.m_TDifferMax + max_val);
            }

            // The minimum mirrors this for negative values: with m_TDifferMin −1.0, the first rule
            // takes a min_val between −3 and −0.3.
            if (min_val < anaPara.m_TDifferMin * 0.3 && min_val > anaPara.m_TDifferMin * 3) {
                anaPara.m_TDifferMin = anaPara.m_TDifferMin * 0.625 + min_val * 0.375;
            } else if (min_val < 0 && min_val > -10) {
                anaPara.m_TDifferMin = (2 * anaPara.m_TDifferMin * min_val) / (anaPara.m_TDifferMin + min_val);
            }

            // Both thresholds are kept at least 0.1 away from zero.
            anaPara.m_TDifferMax = (anaPara.m_TDifferMax < 0.1) ? 0.1 : anaPara.m_TDifferMax;
            anaPara.m_TDifferMin = (anaPara.m_TDifferMin > -0.1) ? -0.1 : anaPara.m_TDifferMin;

            // The received-signal value at the confirmed R is compared with the average R height.
            // Only beats between half and twice that height update the RR average, with weight 1/8
            // (100 and 120 give 102.5); any other height moves m_avg_RH by just 3%.
            double peakValue = anaPara.m_loop_rev_buf[(int) (anaPara.m_curr_rpos % anaPara.m_loop_len)];
            if (peakValue > 0.5 * anaPara.m_avg_RH && peakValue < 2 * anaPara.m_avg_RH) {
                anaPara.m_avg_RR = anaPara.m_avg_RR * 0.875 + rr * 0.125;
                anaPara.m_avg_RH = anaPara.m_avg_RH * 0.9 + peakValue * 0.1;
            } else {
                anaPara.m_avg_RH = anaPara.m_avg_RH * 0.97 + peakValue * 0.03;
            }

            // The confirmed R becomes the last R, and pos becomes pending for the next call.
            anaPara.m_last_rpos = anaPara.m_curr_rpos;
            anaPara.m_curr_rpos = pos;

            anaPara.m_last_max_pos = -1;
            anaPara.m_last_min_pos = -1;

            return true;
        }

        /**
         * Keeps an eight-slot ring of rates and returns their rounded mean; the first three rates
         * after a reset are ignored. Empty slots hold 0 and still count in the divisor, so the
         * result rises over the first eight stored rates; a single rate of 80 gives 10.
         */
        public static int calHeartRate2(double heartRate){
            if(abortNum < 3){
                abortNum++;
                return hrFinal;
            }
            // The outgoing slot is subtracted before it is overwritten, so hrSum stays the sum of
            // all eight slots.
            hrSum -= hrsArray[curHr];
            hrsArray[curHr] = heartRate;
            hrSum += hrsArray[curHr];

            curHr++;
            curHr = curHr % 8;
            hrFinal = (int)Math.round(hrSum/8.00);
            return hrFinal;
        }

        /**
         * Returns the rate average to its start: zero slots, zero sum and outputs, and three rates
         * to skip again.
         */
        public static void initHrsArray(){
            hrSum = 0;
            curHr = 0;
            abortNum = 0;
            hrFinal = 0;
            MyECGFilterHr = 0;
            for(int i=0;i<8;i++){
                hrsArray[i] = 0;
            }
        }

        /**
         * Total count of samples fed to new_baseline_drif; sig_buffer is written at sig_counter %
         * 55.
         */
        public static int sig_counter = 0;
        public static double sig_buffer[] = new double[55];
        public static double sort_sig_buffer[] = new double[55];

        // 中值滤波去基线漂移
        public static double new_baseline_drif(double data) {

            // Returns 0 for the first 54 samples. After that it returns the centre sample of the
            // last 55 minus their median, which takes slow drift out of the signal.
            int i, j;
            double swap, output;
            sig_buffer[sig_counter %55] = data;
            sig_counter++;
            if( sig_counter >= 55) {
                for(i=0; i<55; i++) {
                    sort_sig_buffer[i]=sig_buffer[i];
                }

                // The bubble sort works on a copy, so sig_buffer keeps arrival order for locating
                // the centre sample.
                for(i=0; i<54; i++) {
                    for(j=0; j<54-i; j++ ) {
                        if( sort_sig_buffer[j] > sort_sig_buffer[j+1] ) {
                            swap = sort_sig_buffer[j];
                            sort_sig_buffer[j] = sort_sig_buffer[j+1];
                            sort_sig_buffer[j+1] = swap;
                        }
                    }
                }

                // After the increment, the newest sample sits at (sig_counter − 1) % 55, so
                // (sig_counter − 28) % 55 is 27 samples older, the window centre;
                // sort_sig_buffer[27] is the median of the 55 values. At sig_counter 55 this reads
                // slot 27.
                output = sig_buffer[ (sig_counter - 28) % 55 ] - sort_sig_buffer[27];
                return( output );

            }
            else {
                return(0 );
            }
    }

        }

package dordedex;

import com.altera.systemconsole.core.services.ISLDService;

/**
 * Drives the board's Si5338 clock generator through JTAGInterface. Its four outputs and the PLL
 * feedback each have a MultiSynth divider of ratio integ + num/den, written as P1, P2 and P3 in
 * 10 registers: 0x35, 0x40, 0x4B and 0x56 for the outputs, 97 for the feedback. The VCO runs at
 * f_pfd x the feedback ratio, 2200 to 2840 MHz, and each output at the VCO / its own ratio.
 */
public class clkSet extends JTAGInterface {

    /**
     * Written to register 51 by apply_new_clk and emptied by clear_setting.
     */
    public int reg51 = 0;   // bits 4 to 7: outputs 0 to 3 at or above 366.6666 MHz
    estimate_freq e_freq;
    parameters param = new parameters();
    double f_vco;
    double f_out;           // the frequency of the output read_values last read
    long P1, P2, P3;

    public clkSet(ISLDService vj_inf_in, int dev_in, int sopc_in, estimate_freq e_freq_in) {
        this.JTAGInterface_init(vj_inf_in, dev_in, sopc_in);
        e_freq = e_freq_in;
    }

    /**
     * 0x01 for 350 to 366.6666 MHz, 0x02 for 473.3333 to 550 MHz, 0x04 from 710 MHz on: the VCO
     * can't reach 2200 to 2840 MHz there.
     */
    int check_frq_range(double freq) {
        // Both bounds are open, so 350.0 and 366.6666 give 0. 366.6666 is 2200 / 6.
        if (freq > 350.0 && freq < 366.6666) {
            return 0x01;
        }
        // 2840 / 6 = 473.3333 and 2200 / 4 = 550. In between, divider 6 puts the VCO above 2840
        // MHz and divider 4 puts it below 2200.
        if (freq > 2840.0 / 6 && freq < 2200.0 / 4) {
            return 0x02;
        }
        // From 2840 / 4 = 710, even divider 4 puts the VCO above 2840 MHz.
        if (freq >= 2840.0 / 4) {
            return 0x04;
        }
        return 0;
    }

    // DIS_LOL while the PLL is set
    public void pause_LOL() throws Exception {
        // 0xE5 is the 0x65 that apply_new_clk writes, with bit 7 (DIS_LOL) set.
        vj_write(241, 0xE5);
    }

    // PFD_IN_REF (bits 7 to 5) = 0: the phase detector takes the 25 MHz reference input
    public void ref_clk_select() throws Exception {
        int val = vj_read(29) & 0xFF;
        // Bits 4 to 0 are kept as they were read.
        vj_write(29, val & 0x1F);
    }

    /**
     * 4 x highest from 550 MHz, 6 x from 366.6666 MHz, else the smallest whole multiple, 8 or more,
     * that reaches 2200 MHz.
     */
    public void find_f_vco(double highest) {
        if (highest >= 550.0) {
            f_vco = 4 * highest;
        } else if (highest >= 366.6666) {
            f_vco = 6 * highest;
        } else {
            // For 156.25, ceil(2200 / 156.25) = 15, so f_vco = 2343.75. The floor of 8 takes over
            // above 275 MHz: 300 gives 8 x 300 = 2400.
            f_vco = Math.max(8, Math.ceil(2200.0 / highest)) * highest;
        }
    }

    /**
     * The ratio f_vco / freq as integ + num/den, reduced. Both are taken in kHz, so it is exact for
     * frequencies given to the kHz.
     */
    public parameters getParameter(double freq) {
        // A freq of 0 makes b = 0, and a % b throws ArithmeticException.
        long a = Math.round(f_vco * 1000);
        long b = Math.round(freq * 1000);
        long g = b;
        long r = a % b;
        // Euclid on (b, a % b) leaves g = gcd(a, b). For 2400 over 375: a = 2400000, b = 375000, g
        // = 75000, giving 6 + 2/5.
        while (r != 0) {
            long t = g % r;
            g = r;
            r = t;
        }
        // param is one shared object, so each call overwrites what the last call returned.
        param.integ = (int) (a / b);
        param.num = (int) (a % b / g);
        param.den = (int) (b / g);
        return param;
    }

    public void get_f_vco_setting() {
        long den = param.den;
        // This reads param as the last getParameter left it, so call order matters. For 6 + 2/5:
        // P1 = 4096 / 5 - 512 = 307, P2 = 256 % 5 = 1, P3 = 5.
        P1 = ((param.integ * den + param.num) * 128) / den - 512;
        P2 = (param.num * 128L) % den;
        P3 = den;
    }

    // feedback MultiSynth, registers 97 to 106
    public void write_f_vco_setting() throws Exception {
        write_setting(97);
    }

    // output MultiSynth at base, from the parameters getParameter(freq) just made
    public void write_new_setting(double freq, int base) throws Exception {
        get_f_vco_setting();
        write_setting(base);
    }

    // P1 in base to base+2 bits 1-0, P2 in base+2 bits 7-2 to base+5, P3 in base+6 to base+9
    private void write_setting(int base) throws Exception {
        // P1 keeps 18 bits, and P2 and P3 keep 30 bits each. Any higher bits are dropped.
        vj_write(base, (int) P1 & 0xFF);
        vj_write(base + 1, (int) (P1 >> 8) & 0xFF);
        vj_write(base + 2, (int) ((P1 >> 16) & 0x03 | (P2 & 0x3F) << 2));
        vj_write(base + 3, (int) (P2 >> 6) & 0xFF);
        vj_write(base + 4, (int) (P2 >> 14) & 0xFF);
        vj_write(base + 5, (int) (P2 >> 22) & 0xFF);
        vj_write(base + 6, (int) P3 & 0xFF);
        vj_write(base + 7, (int) (P3 >> 8) & 0xFF);
        vj_write(base + 8, (int) (P3 >> 16) & 0xFF);
        // Bits 7 and 6 of base+9 are written as 0.
        vj_write(base + 9, (int) (P3 >> 24) & 0x3F);
    }

    /**
     * Writes reg51, then locks the PLL again: soft reset, LOL restarted, the FCAL values copied
     * into the override registers, FCAL_OVRD_EN on and the outputs enabled.
     */
    public void apply_new_clk() throws Exception {
        vj_write(51, reg51);
        int val = vj_read(49) & 0xFF;
        vj_write(49, val & 0x7F);          // FCAL_OVRD_EN off
        vj_write(246, 0x02);               // soft reset
        // This gives the soft reset 25 ms before LOL is restarted and FCAL is read back.
        Thread.sleep(25);
        vj_write(241, 0x65);               // LOL restarted
        // FCAL is read after the reset, so the override holds the calibration of the new setting.
        vj_write(45, vj_read(235) & 0xFF);
        vj_write(46, vj_read(236) & 0xFF);
        // Bits 1 to 0 take FCAL bits 17 to 16 from register 237. Bits 7 to 2 are set to 000101,
        // hence 0x14.
        vj_write(47, (vj_read(237) & 0x03) | 0x14);
        val = vj_read(49) & 0xFF;
        vj_write(49, val | 0x80);          // FCAL_OVRD_EN on
        val = vj_read(230) & 0xFF;
        vj_write(230, val & ~0x10);        // OEB_ALL cleared: outputs enabled
    }

    public void clear_setting() throws Exception {
        int val = vj_read(230) & 0xFF;
        vj_write(230, val | 0x10);         // OEB_ALL: all outputs disabled
        // The next apply_new_clk writes only the bits set after this call.
        reg51 = 0;
    }

    // f_out = f_pfd x feedback ratio / output ratio
    public void read_values(int output) throws Exception {
        // The output dividers are 11 registers apart: 0x35, 0x40, 0x4B, 0x56.
        double out_ratio = read_ratio(0x35 + 11 * output);
        f_out = clk_controllerView.f_pfd * read_ratio(97) / out_ratio;
    }

    // ratio = ((P1 + 512) x P3 + P2) / (128 x P3)
    private double read_ratio(int base) throws Exception {
        int[] r = new int[10];
        for (int i = 0; i < 10; i++) {
            r[i] = vj_read(base + i) & 0xFF;
        }
        long p1 = r[0] | r[1] << 8 | (r[2] & 0x03) << 16;
        long p2 = r[2] >> 2 | r[3] << 6 | r[4] << 14 | r[5] << 22;
        long p3 = r[6] | r[7] << 8 | r[8] << 16 | (r[9] & 0x3F) << 24;
        // With P1 307, P2 1 and P3 5, this gives (819 x 5 + 1) / 640 = 6.4. If P3 is 0 the result
        // is NaN or Infinity, not an exception, because the division is done in double.
        return (double) ((p1 + 512) * p3 + p2) / (128 * p3);
    }
}

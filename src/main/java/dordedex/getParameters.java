package dordedex;

/**
 * Searches HS_DIV and N1 so the DCO frequency (output × hs_div × n1) lies strictly between 4850
 * and 5670, then derives RFREQ.
 */
public class getParameters {
    public int hs_div;
    public int n1;
    public  long rfreq;
    double f_dco_new;

    /**
     * Indexed by l from 0 to 5 in calc, so the loop bound must match this array's length.
     */
    int[] hsdiv = { 4, 5, 6, 7, 9, 11 }; // possible hsdiv value


    public getParameters() {
        hs_div = 0;
        n1 = 0;
        rfreq = 0;
        f_dco_new = 0;
    }

    // Calc: get multiplication factor and hs_div and n1
    public void calc(int target_freq) {
        int i, l;

        // n1 runs 1, then even values 2 to 126: after the first pass i is reset to 0 and then
        // stepped by 2. The smallest n1 found is used, and the hs_div order decides ties.
        for(  i = 1; i < 128; i += 2 ) {
            for( l = 0; l < 6; l++ ) { // hs_div 0-5
                // e.g. 100 MHz: n1 = 1 gives at most 1100, too low; n1 = 2 with hs_div 4 gives
                // 800, still too low; the search continues until the product enters the window.
                f_dco_new = target_freq * hsdiv[l] * i;
                // When nothing fits, hs_div, n1 and f_dco_new keep their last values; f_dco_new
                // then holds the final product tried.
                if( f_dco_new > 4850 && f_dco_new < 5670 ) {
                    hs_div = hsdiv[l];
                    n1 = i;
                    return;
                }
            }
            if( i == 1 ) { // n1 = 1 or even number
                i = 0;
            }
        }
    }

    // Calc: get multiplication factor and hs_div and n1  -- when fout is not .0 MHz
    public void calc(double targetFreq) {
        int i, l;

        for(  i = 1; i < 128; i += 2 ) {
            for( l = 0; l < 6; l++ ) { // hs_div 0-5
                // Same search as the int form, but keeps fractional output frequencies.
                f_dco_new = targetFreq * hsdiv[l] * i;
                if( f_dco_new > 4850 && f_dco_new < 5670 ) {
                    hs_div = hsdiv[l];
                    n1 = i;
                    return;
                }
            }
            if( i == 1 ) { // n1 = 1 or even number
                i = 0;
            }
        }
    }

    // get rfreq
    public long get_rfreq(double f_xtal) { // get rfreq_reg readable value
        double rfreq_new;
        
        rfreq_new = f_dco_new / f_xtal;
        // Scales by 2^28, the fixed-point format of the value; e.g. a ratio of 44.0 gives
        // 0x2C0000000.
        rfreq = (long)(rfreq_new * 0x1000_0000);
        return rfreq;
    }

}

/*
 * Checks check_frq_range at each band edge, and that setting Si5338 output 0 to 156.25 MHz and
 * reading its dividers back returns that frequency exactly.
 */
package dordedex;

import static org.junit.Assert.assertEquals;

import com.altera.jtagselect.JtagSelect;

import org.junit.Test;

public class clkSetTest {

    @Test
    public void frequencyBandsAndTheirEdges() {
        // No JTAG service is needed, as check_frq_range reads no register.
        clkSet clk = new clkSet(null, 0, 0, new estimate_freq());
        assertEquals(0, clk.check_frq_range(350.0));
        assertEquals(0x01, clk.check_frq_range(350.001));
        assertEquals(0x01, clk.check_frq_range(366.666));
        // The band bounds are strict except the top one: 366.6666 is out, while 710.0 = 2840/4 is
        // in.
        assertEquals(0, clk.check_frq_range(366.6666));
        assertEquals(0, clk.check_frq_range(473.333));
        assertEquals(0x02, clk.check_frq_range(473.334));
        assertEquals(0x02, clk.check_frq_range(549.999));
        assertEquals(0, clk.check_frq_range(550.0));
        assertEquals(0, clk.check_frq_range(709.999));
        assertEquals(0x04, clk.check_frq_range(710.0));
    }

    @Test
    public void setThenReadOutput0GivesTheFrequencyBack() throws Exception {
        clkSet clk = new clkSet(new JtagSelect().serachVJ2("0x020A40DD", "1"), 0, 0x01 << 4, new estimate_freq());
        // set_clicked's calls, in its order
        clk.pause_LOL();
        clk.ref_clk_select();
        // This is below 366.6666 MHz, so ceil(2200/156.25) = 15 and f_vco = 2343.75 MHz.
        clk.find_f_vco(156.25);
        clk.getParameter(clk_controllerView.f_pfd);
        clk.get_f_vco_setting();
        clk.write_f_vco_setting();
        clk.getParameter(156.25);
        // The ratio is 15 exactly: P1 = 15 x 128 - 512 = 1408, P2 0, P3 1.
        clk.write_new_setting(156.25, 0x35);
        clk.apply_new_clk();
        clk.read_values(0);
        assertEquals(156.25, clk.f_out, 0.0);
    }
}

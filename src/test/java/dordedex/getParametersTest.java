/*
 * Checks the Si570 divider search and RFREQ for 125 MHz.
 */
package dordedex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class getParametersTest {

    @Test
    public void calcFindsTheFirstDividersInTheDcoRangeAndRfreqFollows() {
        getParameters p = new getParameters();
        p.calc(125);   // 125 x 11 x 4 = 5500
        assertEquals(11, p.hs_div);
        assertEquals(4, p.n1);
        // This is 44 (5500/125) shifted left 28 bits.
        assertEquals(0x2C0000000L, p.get_rfreq(125.0));
    }
}

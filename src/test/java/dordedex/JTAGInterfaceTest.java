package dordedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.altera.jtagselect.JtagSelect;
import com.altera.systemconsole.core.ISystemNode;
import com.altera.systemconsole.core.services.ISLDService;

import org.junit.Test;

/**
 * Register accesses when the JTAG service fails part way through.
 */
public class JTAGInterfaceTest {

    /** The stand-in board, but its failAt-th shift of IR failIR throws. It keeps whether the lock is held. */
    static class FailingBoard implements ISLDService {
        /**
         * All accesses reach the stub board except the one IR shift chosen to fail.
         */
        final ISLDService board = new JtagSelect().serachVJ2("0x020A40DD", "1");
        final int failIR;
        int failAt;
        boolean locked;

        FailingBoard(int failIR, int failAt) {
            this.failIR = failIR;
            this.failAt = failAt;
        }

        public void lock(int timeout) {
            locked = true;
        }

        public void unlock() {
            locked = false;
        }

        public void accessIR(int ir, int delay) {
            // failAt 0 fails the first shift of IR failIR, and 6 fails the seventh. After that
            // failAt is negative and every shift passes through.
            if (ir == failIR && failAt-- == 0) {
                throw new IllegalStateException("cable lost");
            }
            board.accessIR(ir, delay);
        }

        public byte[] accessDR(int length, byte[] data, int delay) {
            return board.accessDR(length, data, delay);
        }

        public ISystemNode getNode() {
            return board.getNode();
        }
    }

    @Test
    public void aFailedReadThrowsAndReleasesTheLock() {
        // the read's first shift, and its last, which brings the register
        for (int ir : new int[] { 2, 1 }) {
            FailingBoard board = new FailingBoard(ir, 0);
            JTAGInterface jtag = new JTAGInterface();
            jtag.JTAGInterface_init(board, 0, 0x10);
            Exception ex = assertThrows("IR " + ir, IllegalStateException.class, () -> jtag.vj_read(7));
            assertEquals("cable lost", ex.getMessage());
            // This shows that vj_read released the lock even though the shift threw.
            assertFalse("IR " + ir, board.locked);
        }
    }
}

// Stand-in for Altera's JTAG cable selector: one cable, with the stand-in board (StandInBoard) on
// its chain. The system property standin.chain.id puts another device ID on the chain, so the
// program can be tried with the board missing; standin.vj=false leaves the MAX II without its virtual
// JTAG node, so the search finds none.
package com.altera.jtagselect;

import com.altera.systemconsole.core.services.ISLDService;

public class JtagSelect {

    /** Where the selector's dialog would open; the stand-in has none. */
    public void setPosition(int x, int y) {
    }

    public void autoDetect(String deviceID) throws Exception {
        String chain = System.getProperty("standin.chain.id", "0x020A40DD");
        if (!deviceID.equalsIgnoreCase(chain)) {
            throw new Exception("device " + deviceID + " not found on the JTAG chain (" + chain + ")");
        }
    }

    public ISLDService serachVJ2(String deviceID, String instance) {
        return Boolean.parseBoolean(System.getProperty("standin.vj", "true")) ? new StandInBoard() : null;
    }
}

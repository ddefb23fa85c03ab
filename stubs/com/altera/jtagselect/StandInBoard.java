// Stand-in for the board: the virtual JTAG node in its MAX II, as JTAGInterface drives it, with a
// register file behind it whose registers 7 to 12 and 135 act as the Si570's. Each register write
// it receives is printed on standard output.
package com.altera.jtagselect;

import com.altera.systemconsole.core.ISystemNode;
import com.altera.systemconsole.core.services.ISLDService;

class StandInBoard implements ISLDService {

    // Si570 factory setting for 125 MHz, registers 7 to 12: HS_DIV 4, N1 10, RFREQ 0x2BC011EB8
    static final int[] SI570_FACTORY = { 0x02, 0x42, 0xBC, 0x01, 0x1E, 0xB8 };

    final int[] reg = new int[256];
    int ir;
    int selected;
    final Node node = new Node(new Node(null, "/connections/stand-in cable/EPM2210@1"), "/connections/stand-in cable/EPM2210@1/vj 1");

    StandInBoard() {
        System.arraycopy(SI570_FACTORY, 0, reg, 7, 6);
    }

    // nobody else shares the stand-in's cable, so there is nothing to lock
    public void lock(int timeout) {
    }

    public void unlock() {
    }

    public void accessIR(int ir, int delay) {
        this.ir = ir;
    }

    public byte[] accessDR(int length, byte[] data, int delay) {
        byte[] out = new byte[4];
        if (ir == 2 && (data[1] & 0x08) != 0) {
            // register word: address*4 in byte 0 and the low bits of byte 1
            selected = ((data[0] & 0xFF) | (data[1] & 0x03) << 8) / 4;
        } else if (ir == 0) {
            int value = data[0] & 0xFF;
            System.out.println(String.format("stand-in board: write reg %d = %02X", selected, value));
            reg[selected] = value;
            if (selected == 135 && (value & 0x01) != 0) {
                // Si570 RECALL
                System.arraycopy(SI570_FACTORY, 0, reg, 7, 6);
            }
        } else if (ir == 1) {
            out[0] = (byte) reg[selected];
        }
        return out;
    }

    public ISystemNode getNode() {
        return node;
    }

    static class Node implements ISystemNode {
        final Node parent;
        final String path;

        Node(Node parent, String path) {
            this.parent = parent;
            this.path = path;
        }

        public ISystemNode getParent() {
            return parent;
        }

        public String getPath() {
            return path;
        }
    }
}

// Stand-in for Altera's System Console: the service that shifts IR and DR of a virtual JTAG node.
package com.altera.systemconsole.core.services;

import com.altera.systemconsole.core.ISystemNode;

public interface ISLDService {

    void lock(int timeout);

    void unlock();

    void accessIR(int ir, int delay);

    /** Shifts data in and returns the bytes shifted out. */
    byte[] accessDR(int length, byte[] data, int delay);

    ISystemNode getNode();
}

// Stand-in for Altera's System Console: a node in its tree of connections.
package com.altera.systemconsole.core;

public interface ISystemNode {

    ISystemNode getParent();

    String getPath();
}

// Stand-in for Altera's System Console: the file system type, held by the view but never used.
package com.altera.systemconsole.core;

public interface ISystemFilesystem {
}

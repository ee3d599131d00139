// Stand-in for the host server's utilities: facts about this process.
package jeus.util;

public final class CUtility {
    public static final long thisProcessPID = ProcessHandle.current().pid();

    private CUtility() {
    }
}

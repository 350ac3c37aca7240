/*
 * One global mutable flag, false until start-up code sets it.
 */
package com.rom;

/**
 * Facts about the running ROM, filled in at start (AppReportUtils.checkMiuiRom).
 */
public class RomFlags {
    public static boolean isMiui = false;
}

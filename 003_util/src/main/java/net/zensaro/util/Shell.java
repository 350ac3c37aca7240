package net.zensaro.util;

public class Shell {
    /**
     * Runtime.exec(String) splits on whitespace without a shell, so quotes, pipes and redirects
     * are not interpreted. Returns true once the process has ended, whatever its exit code.
     */
    public static boolean execCmd(String strCmd) {
        boolean isSucceed = false;
        try {
            Process proc = Runtime.getRuntime().exec(strCmd);
            if ( proc != null) {
                proc.waitFor();
                proc.destroy();
                isSucceed = true;
            }
        } catch (Exception e) {

        }
        return isSucceed;
    }
}

package net.zensaro.util;

public class Shell {
    /**
     * Runtime.exec(String) splits on whitespace without a shell, so quotes, pipes and redirects
     * are not interpreted. Returns true once the process has ended, whatever its exit code. Its
     * output is read and dropped.
     */
    public static boolean execCmd(String strCmd) {
        boolean isSucceed = false;
        try {
            Process proc = Runtime.getRuntime().exec(strCmd);
            if ( proc != null) {
                drainAndWait(proc);
                proc.destroy();
                isSucceed = true;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {

        }
        return isSucceed;
    }

    /**
     * Reads stdout here and stderr on a thread of its own until the process closes them, so a
     * command with much output never blocks on a full pipe, then waits for it to end.
     */
    static int drainAndWait(Process proc) throws InterruptedException {
        Thread errReader = new Thread(() -> drain(proc.getErrorStream()));
        errReader.start();
        drain(proc.getInputStream());
        errReader.join();
        return proc.waitFor();
    }

    private static void drain(java.io.InputStream in) {
        byte[] buffer = new byte[4096];
        try {
            while (in.read(buffer) != -1) {
            }
        } catch (java.io.IOException ignored) {
        }
    }
}

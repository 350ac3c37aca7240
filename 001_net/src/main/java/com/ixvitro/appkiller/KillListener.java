/*
 * Callbacks through which KillQueueManager and its worker threads report progress, each finished
 * job and the draining of each queue; the int code is BackupHelper's last error code, or 0 when
 * removePendingInstall drops an install.
 */
package com.ixvitro.appkiller;

public interface KillListener
{
  public void onKillsDone();

  public void onKillStarted(String packageName, int progress);

  public void onKillFinishedNamed(String packageName, String label, boolean success, int code);

  public void onKillFinished(String packageName, boolean success);

  public void onKillFinishedMode(String packageName, boolean success, int code);

  public void onStopsDone();

  public void onStopStarted(String packageName, int progress);

  public void onStopFinishedNamed(String packageName, String label, boolean success, int code);

  public void onStopFinished(String packageName, boolean success, int code);

  public void onInstallsDone();

  public void onInstallFinished(String packageName, boolean success, int code);
}

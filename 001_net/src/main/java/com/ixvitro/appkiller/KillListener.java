package com.ixvitro.appkiller;

/**
 * Callbacks run on the worker thread that handled the entry, not on the caller's thread.
 * Implementations touching UI must hand the work off.
 */
public abstract interface KillListener
{
  /**
   * Fired once after the last kill entry leaves the queue, following that entry's own finish
   * callback.
   */
  public abstract void onKillsDone();

  public abstract void onKillStarted(String paramString, int paramInt);

  public abstract void onKillFinishedNamed(String paramString1, String paramString2, boolean paramBoolean, int paramInt);

  public abstract void onKillFinished(String paramString, boolean paramBoolean);

  public abstract void onKillFinishedMode(String paramString, boolean paramBoolean, int paramInt);

  public abstract void onStopsDone();

  public abstract void onStopStarted(String paramString, int paramInt);

  public abstract void onStopFinishedNamed(String paramString1, String paramString2, boolean paramBoolean, int paramInt);

  public abstract void onStopFinished(String paramString, boolean paramBoolean, int paramInt);

  public abstract void onInstallsDone();

  public abstract void onInstallFinished(String paramString, boolean paramBoolean, int paramInt);
}

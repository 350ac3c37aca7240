/*
 * Stops running app groups on a background thread according to a rule code. It first gathers the
 * running groups, then opens a GreenManager and picks a GreenPolicy stop routine based on the
 * rule. Whatever happens, it clears the owner's killing flag and closes the manager.
 */
package com.app.green;

import java.util.List;

import net.zensaro.appmanager.utils.Logger;

class KillRuleThread extends Thread {
    private final int rule;
    final GreenEngine owner;

    KillRuleThread(final GreenEngine owner, final int rule) {
        this.owner = owner;
        this.rule = rule;
    }

    @Override
    public void run() {
        GreenManager mgr = null;
        try {
            List list = ProcessUtils.getRunningAppGroups(this.owner.appContext);
            mgr = new GreenManager(this.owner.appContext);
            // Rule 1 stops apps without a task. Rules 2 and 4 both stop background apps but pass
            // opposite booleans, and any other value does nothing.
            if (this.rule == 1) {
                GreenPolicy.stopGreenAppsWithoutTask(mgr, this.owner.appContext, list);
            } else if (this.rule == 2) {
                GreenPolicy.stopGreenAppsInBackground(mgr, this.owner.appContext, list, true);
            } else if (this.rule == 4) {
                GreenPolicy.stopGreenAppsInBackground(mgr, this.owner.appContext, list, false);
            }
        } catch (Exception e) {
            Logger.logError("GreenManager", e.toString());
        } finally {
            // Cleared in finally so that an exception cannot leave killing set to true.
            this.owner.killing = false;
            if (null != mgr) {
                mgr.close();
            }
        }
    }
}

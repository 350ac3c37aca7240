/*
 * Timer task that, each time it fires, asks the owning engine to run killByRule with
 * KillRules.toRule(2).
 */
package com.app.green;

import java.util.TimerTask;

class KillRuleTask extends TimerTask {
    final GreenEngine owner;

    KillRuleTask(final GreenEngine owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.killByRule(KillRules.toRule(2));
    }
}

/*
 * Worker that claims and runs dispatcher tasks until none remain, then posts message 100 so the
 * dispatcher counts it as finished.
 */
package com.ixvitro.sysinfo;

class WorkerThread extends Thread {
    final TaskDispatcher dispatcher;
    
    WorkerThread(TaskDispatcher dispatcher) {
        super();
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        int taskId = 0;
        while((taskId = dispatcher.takeTask()) > 0) {
            dispatcher.runTask(taskId);
        }
        
        dispatcher.sendEmptyMessage(100);
    }
    
}

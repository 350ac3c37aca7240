/*
 * Runs a fixed set of startup tasks once, on a pool of up to four worker threads. Each
 * WorkerThread keeps claiming the next id from the shared queue through takeTask and running it.
 * When a worker finishes it posts message 100, and handleMessage calls the callback after the last
 * one reports.
 */
package com.ixvitro.sysinfo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.app.green.AppDbSync;
import com.ixvitro.batchuninstall.BatchFacade;
import com.ixvitro.root.CpuCounter;

import java.util.ArrayList;
import java.util.List;

import net.zensaro.appmanager.utils.AppReportUtils;

public class TaskDispatcher extends Handler {
    private static TaskDispatcher instance = null;
    
    private Context context = null;
    private int threadCount = 1;
    private TaskCallback listener = null;
    private List taskQueue = null;
    
    /**
     * Created on first call; the Handler binds to the Looper of the thread that makes that first
     * call, and handleMessage runs on that thread.
     */
    public static TaskDispatcher getInstance(Context ctx) {
        if(null == instance) {
            instance = new TaskDispatcher();
            instance.init(ctx);
        }
        return instance;
    }
    
    private void init(Context ctx) {
        context = ctx;
        // 待执行的任务编号, 取出后置为0
        taskQueue = new ArrayList();
        taskQueue.add(1);
        taskQueue.add(4);
        taskQueue.add(2);
        taskQueue.add(5);
    }
    
    public void start(TaskCallback listener) {
        this.listener = listener;
        
        // threadCount starts at the number of workers and is counted down in handleMessage.
        threadCount = Math.min(CpuCounter.getCpuCount(), 4);
        for(int i = 0; i < threadCount; ++i) {
            new WorkerThread(this).start();
        }
    }
    
    void runTask(int taskId) {
        switch(taskId) {
            case 4 :
                AppDbSync.syncAppList(context);
                break;
                
            case 2 :
                BatchFacade.startServiceIfNeeded(context, null);
                break;
                
            case 5 :
                AppReportUtils.uploadCrashLogs(context);
                
            default :
                break;
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch(message.what) {
            case 100 :
                --threadCount;
                if(threadCount <= 0 && null != listener) {
                    listener.onAllTasksDone();
                    // Clearing the listener makes the callback fire at most once per start.
                    listener = null;
                }
                break;
                
            default :
                break;
        }
    }
    
    final synchronized int takeTask() {
        int taskId = 0;
        // Claimed slots are set to 0 instead of being removed, so ids come out once each in list
        // order (1, 4, 2, 5) and then 0, which ends each worker's loop; a later start runs no
        // tasks.
        for(int i = 0; i < taskQueue.size(); ++i) {
            taskId = (Integer)taskQueue.get(i);
            if(taskId != 0) {
                taskQueue.set(i, 0);
                break;
            }
            taskId = 0;
        }
        
        return taskId;
    }
    
}

/*
 * Drives the green cleanup feature. Callers report events such as screen lock, exit or a package
 * launch, and KillRules.toRule turns each event into a rule that runs on a KillRuleThread; the
 * killing flag allows one run at a time. The overlay dialog reports the user's answer through
 * onAction. onAction either runs a visible action on the first item, starts a background force
 * stop, or switches off the matching tip preference. init must come before anything that touches
 * dialog or handler. release drops the dialog's receiver and any pending timer.
 */
package com.app.green;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;

import java.util.List;
import java.util.Timer;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.utils.EventRecorder;
import net.zensaro.appmanager.utils.Logger;

import com.ixvitro.appkiller.PackageQuery;
import com.ixvitro.sysinfo.SystemInfo;

/**
 * Coordinates rule-based cleanup, package checks and dialog actions. The work runs on worker
 * threads that report back through handler.
 */
public class GreenEngine implements ActionCallback {
    
    //定时器
    private Timer timer = null;
    /**
     * The application context is kept so that long-lived timers and threads do not hold an
     * Activity.
     */
    final Context appContext;
    /**
     * Receives message 5 from killAndNotify and message 6 from notifyDone.
     */
    WeakHandler handler;
    /**
     * One overlay is reused for every prompt; showDialogWithText refills its texts and data each
     * time.
     */
    private GreenOverlayDialog dialog;
    
    public GreenEngine(Context context){
        appContext = context.getApplicationContext();
    }
    
    private void cancelTimer(){
        // Does nothing when no timer was ever made; cancel stops the timer thread and purge drops
        // cancelled tasks from its queue.
        if(timer != null){
            timer.cancel();
            timer.purge();
        }       
    }
    
    /**
     * Keeps at most one pending task: any earlier timer is cancelled before a new one runs
     * KillRuleTask after 45000 ms (45 s).
     */
    final void restartTimer(){
        cancelTimer();
        // A cancelled Timer cannot take new tasks, so a fresh one is made on every restart.
        timer = new Timer();
        timer.schedule(new KillRuleTask(this), 45000);       
    }
    
    /**
     * Must run before killAndNotify, showDialogWithText or any worker thread that posts to
     * handler, since dialog and handler stay null until then.
     */
    public void init(){
        //创建dialog
        dialog = new GreenOverlayDialog(appContext, this);
        handler = new WeakHandler(this);
    }
    
    public void release(){
        // The null check covers a release before init, when no dialog exists yet.
        if(dialog != null){
            dialog.unregisterReceiver();        
        }       
        cancelTimer();
    }

    public boolean handleIntent(Intent intent, int startId) {
        if(null != intent){
            String cmd = intent.getAction() ;
            if(null != cmd && cmd.length() <= 0){
            }
        }
        return false;
    }
    
    /**
     * Set here and cleared only by KillRuleThread when it ends. Calls made while a run is active
     * are dropped, not queued.
     */
    boolean killing = false;
    
    /**
     * 判断是否需要清理，如果需要就开启线程清理
     */
    void killByRule(final int rule){
        // A rule of 0 never starts a thread.
        if(GreenPrefs.isGreenWork(appContext) && rule != 0 && !killing){
            // Set before the thread starts, so a call made right after this one is dropped even if
            // the thread has not yet run.
            killing = true;
            Logger.logInfo("GreenManager", "kill rule: " + rule);
            new KillRuleThread(this, rule).start();
        }
    }
    
    public void killOnLock(){
        // State 4 maps to rule 1 in KillRules.toRule.
        killByRule(KillRules.toRule(4));
    }
    
    public void killOnExit(){
        // State 3 also maps to rule 1.
        killByRule(KillRules.toRule(3));     
        // Also drops the pending delayed rule task so it cannot fire after exit.
        cancelTimer();
    }
    
    public void killAndNotify(){
        // Closes any open prompt before the kill starts.
        dialog.dismiss(false);
        // State 1 maps to rule 4.
        killByRule(KillRules.toRule(1));
        // The message goes out even when killByRule dropped the call because green work is off or
        // a run is already active.
        Message msg = new Message();
        msg.what = 5;
        // Message 5 is sent as soon as the rule thread starts, not when it finishes.
        handler.sendMessage(msg);
    }
    
    /**
     * 检查当前运行的包，如果需要清理就开启清理线程
     */
    public void checkAndClear(final String pkgName, final String home){
        // Scans only when home equals the current home package. A null home throws here.
        if(home.equals(SystemInfo.getHomePackage(appContext))){
            scanPackage(pkgName);
        }
    }
        
    /**
     * 扫描app
     */
    private void scanPackage(final String packageName){
        // The rule run and the scan start independently; neither waits for the other.
        killByRule(KillRules.toRule(0));            

        // toRule(0) above gives rule 1; if a run is already active that kill is dropped, but this
        // scan still starts.
        new ScanPackageThread(this, packageName).start();
    }
    
    /**
     * 在线程中检查包，满足条件时通知handler
     */
    public void checkPackage(final String packageName){
        new CheckPackageThread(this, packageName).start();
    }
       
    /**
     * 在线程中处理包，满足条件时通知handler
     */
    public void processPackage(final String packageName){
        new ProcessPackageThread(this, packageName).start();
    }
    
    @Override
    public void onAction(int action, Object data, boolean uiFeedback, boolean savePrefs) {
        // Ignores action 0 and non-list data. The cast below is unchecked, so the elements must be
        // AppItem.
        if (0 == action || null == data || !(data instanceof List<?>)) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<AppItem> items = (List<AppItem>) data;            
        if (null != items && items.size() > 0){
            // uiFeedback picks runAction, which acts on the first item and records an event;
            // otherwise runBackgroundAction, which knows only action 5.
            if(uiFeedback){
                runAction(action, items);                    
            }
            else{
                runBackgroundAction(action, items);
            }
        }
        
        // Runs even for an empty list, so the tip switch can be turned off without any action
        // running.
        if(savePrefs){
            applyCleanup(action);
        }
    }
    
    /**
     * 显示提示窗口
     */
    void showDialog(List<AppItem> items, int action, int titleId, int contentResId, int okTextResId, boolean checkVisible) {
        if(null != items && items.size() > 0){
            AppItem item = items.get(0);
            // The resource string takes the first item's label as its format argument. The other
            // items only reach the dialog as data.
            String content = String.format(this.appContext.getResources().getString(contentResId), item.label);
            showDialogWithText(items, action, titleId, content, okTextResId, checkVisible);            
        }
    }
 
    /**
     * 显示提示窗口
     */
    void showDialogWithText(List<AppItem> items, int action, int titleId, String content, int okTextResId, boolean checkVisible) {
        // Errors while building or showing the dialog are logged, not passed to the caller.
        try {
            // Each setter returns the dialog, so the calls chain; setData passes the whole list,
            // not only the first item.
            dialog.setContent(content).setCheckBoxVisible(checkVisible).setCancelText(R.string.btn_cancel).setOkText(okTextResId).setTitle(titleId).setData(items);
            dialog.show(action);              
        } catch (Exception e) {
            Logger.logError("GreenManager", e.toString());
        }
    }
    
    /**
     * 加载程序信息
     */
    void loadAppInfo(String pkgName, List<AppItem> dataList){
        // If the label cannot be read, the package is skipped and dataList gets no entry.
        try{
            PackageManager pm = this.appContext.getPackageManager();
            AppItem item = new AppItem(pkgName);
            // getApplicationInfo inside getAppLabel throws NameNotFoundException for a package
            // that is not installed, and the empty catch absorbs it.
            item.label = PackageQuery.getAppLabel(pkgName, pm);
            dataList.add(item);
        }catch(Exception ex){
        }
    }
       
    /**
     * 按action执行对应操作并记录事件
     */
    private void runAction(int action, List<AppItem> items) {
        // Only the first item is acted on. Actions outside 1 to 5 do nothing and record no event.
        String desPkg = items.get(0).packageName;
        // Example: action 3 with items [a, b] starts AutoBootThread for a and records
        // eventCode210003 for a; b is ignored.
        switch(action){
            case 1:{
                // Called directly on the calling thread, unlike the other cases, which start
                // worker threads.
                GreenPolicy.openAppDetail(appContext, desPkg);
                // Each event records the package, the string "0" and the current time in
                // milliseconds.
                EventRecorder.getInstance(appContext).recordEvent(TrackingCodes.eventCode210001, desPkg, "0", System.currentTimeMillis());                
                break;
            }            
            case 2:{
                new ClearPackageThread(this, desPkg).start();               
                EventRecorder.getInstance(appContext).recordEvent(TrackingCodes.eventCode210002, desPkg, "0", System.currentTimeMillis());                
                break;
            }
            case 3:{
                new AutoBootThread(this, desPkg).start();
                EventRecorder.getInstance(appContext).recordEvent(TrackingCodes.eventCode210003, desPkg, "0", System.currentTimeMillis());                
                break;
            }
                
            case 4:{
                new NotificationThread(this, desPkg).start();
                EventRecorder.getInstance(appContext).recordEvent(TrackingCodes.eventCode210004, desPkg, "0", System.currentTimeMillis());                
                break;
            }
            case 5:{
                new RecoverThread(this, desPkg).start();
                EventRecorder.getInstance(appContext).recordEvent(TrackingCodes.eventCode210005, desPkg, "0", System.currentTimeMillis());                
                break;
            }
        }
    }
    
    /**
     * 后台操作
     */
    private void runBackgroundAction(int action, List<AppItem> items) {
        // Only action 5 has background work; other actions are ignored here.
        switch(action){
            case 5:{
                // Passes the whole list, unlike runAction, which uses only the first item.
                new ForceStopThread(this, items).start();
                break;
            }
            
        }
       
    }
    
    /**
     * 关闭对应的提醒开关
     */
    private void applyCleanup(int action) {
        // Actions 1 and 2 share one tip switch. Action 5 changes none.
        if(2 == action || 1 == action){
            GreenPrefs.setGreenTip(appContext, false);
        }else if(3 == action){
            GreenPrefs.setAutoStartTip(appContext, false);
        }else if(4 == action){
            GreenPrefs.setNotifyTip(appContext, false);
        }
    }
    
    /**
     * Called from worker threads. Posts message 6 with the string resource id to this manager's
     * handler, then message 14 with the package to the AppsState loader.
     */
    void notifyDone(final String packageName, final int actionId) {
        Message msg = new Message();
        msg.what = 6;
        // actionId is autoboxed to an Integer to fit obj.
        msg.obj = actionId;
        handler.sendMessage(msg);
        
        // Obtained from loaderHandler itself, so the message already targets that handler when it
        // is sent.
        Message message = AppsState.getInstance(this.appContext).loaderHandler.obtainMessage(14);    
        message.obj = packageName;
        AppsState.getInstance(this.appContext).loaderHandler.sendMessage(message);
    }
}

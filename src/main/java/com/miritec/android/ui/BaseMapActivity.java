/*
 * Base map activity that keeps the presenter service bound while started and cleans up tracked
 * work when it stops or is destroyed. onStart binds, and onStop and onDestroy cancel tracked
 * tasks, unbind and dismiss tracked dialogs. onServiceConnected stores the presenter, hands the
 * drawer the active circle, then calls the onServiceBound hook for subclasses. onResume and
 * onPause raise and lower an app-wide started-activity count and register or unregister an
 * active-circle receiver, so the two must stay paired. A single static item composer is shared
 * with other screens through getSharedState.
 */
package com.miritec.android.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.miritec.ActiveCircleReceiver;
import com.miritec.ActivityPresenter;
import com.miritec.ActivityPresenterStub;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.data.CircleStore;
import com.miritec.DrawerController;
import com.miritec.ItemComposer;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.utils.Logger;
import com.miritec.MapUpdateListener;
import com.miritec.MemberSelectedEvent;
import com.miritec.RegisterDailyService;
import com.miritec.android.models.gson.Circle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all Map based activities that makes
 * it possible for all Map activities to bind to the Activity presenter service easily.
 */
public class BaseMapActivity extends SherlockMapActivity implements ServiceConnection, MapUpdateListener {


	/**
	 * One instance for the whole process, handed to every caller of getSharedState, so state one
	 * screen writes is seen by the next.
	 */
	private static ItemComposer sharedState = new ItemComposer();
	
	protected ActivityPresenter service;
	private boolean bound;
	/**
	 * Weak references let finished tasks be collected, and cancelTasks skips any that already
	 * were; the list is created on the first trackTask call.
	 */
	protected List<WeakReference<AsyncTask>> asyncTasks = null;
	protected boolean paused;	
	private List<WeakReference<Dialog>> dialogs;
	private ActiveCircleReceiver activeCircleReceiver;
	public DrawerController drawer = null;
	
	/**
	 * Binds only when there is no presenter or its binder has died, so repeated calls from onStart
	 * and getService do not stack connections. bound is set only when bindService accepted the
	 * request, which lets unbindFromService skip a connection that was never made.
	 */
	private void bindToService() {
	    if (service==null || !service.asBinder().isBinderAlive()) {
		    Logger.info("BaseMapActivity", "BIND_SERVICE");
		    Intent intent = new Intent();
		    intent.setAction(RegisterDailyService.getAction(this));
		    if (bindService(intent, this, Context.BIND_AUTO_CREATE))
		        bound = true;
	    }
    }

	public void unbindFromService() {
    	if (bound) {
    	    Logger.info("BaseMapActivity", "UNBIND_SERVICE");
    	    unbindService(this);
    	    bound = false;
        }
    	// Cleared even when nothing was bound, so the next getService call tries to bind again.
    	service=null;
    }

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
    	service = ActivityPresenterStub.asInterface(binder);
    	// Once the presenter arrives, the drawer gets the stored active circle, if there is one,
    	// before the subclass hook runs.
    	if (drawer!=null) {
    		Circle activeCircle = CircleStore.getInstance(this).getActiveCircle();
    		if (activeCircle!=null)
    			drawer.setCircle(activeCircle);
    	}
    	onServiceBound();
	}

	protected void onServiceBound() {
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
    	service = null;
    }

	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public void onDestroy() {
	    cancelTasks();
		unbindFromService();		
		dismissDialogs();		
		super.onDestroy();
	}

	@Override
	public void onResume() {
	    paused = false;	
        Life360Application app = ((Life360Application)getApplication());
        app.incrementActivityCount();
        Logger.debug("BaseMapActivity", "activity count: " + app.getStartedActivityCount());
		super.onResume();		

		// A new receiver is built and registered on each resume and unregistered in onPause, so
		// the field holds the instance that is currently registered.
		activeCircleReceiver = new ActiveCircleReceiver(this,null);
		IntentFilter filter = new IntentFilter(getPackageName() + ".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATE");
        registerReceiver(activeCircleReceiver, filter);
        if (drawer!=null)
            drawer.onResume();
	}
	
	@Override
    public void onPause () {
        paused = true;
        Life360Application app = ((Life360Application)getApplication());
        app.decrementActivityCount();
        Logger.debug("BaseMapActivity", "activity count: " + app.getStartedActivityCount());        
		super.onPause();	
		unregisterReceiver(activeCircleReceiver);
        if (drawer!=null)
            drawer.onPause();
    }	
	
	@Override
	public void onStart() {
		super.onStart();
		bindToService();
		Analytics.startSession(this);
		Analytics.sendEvent("circletoforeground", new Object[0]);
	}
	
	@Override 
	public void onStop() {
		super.onStop();       
		// The same cleanup runs again in onDestroy; repeating it does nothing, because both lists
		// are cleared and bound is reset here.
		cancelTasks();
		unbindFromService();    	
		dismissDialogs();
		Analytics.endSession(this);
	}	
	
	/**
	 * Returns null while a bind is still pending, because the presenter is only stored when
	 * onServiceConnected runs; a finishing activity does not start a bind.
	 */
	public ActivityPresenter getService() {
		if (service==null && !isFinishing())
			bindToService();
		return service;
	}

	
	public static ItemComposer getSharedState() {
		return sharedState;
	}
	
	/**
	 * Does nothing by default; subclasses may override.
	 * @param event Details of member selected.
	 */
	public void onUpdate(MemberSelectedEvent event) {			
	}

	public void trackDialog(Dialog dialog) {
		if (dialogs==null)
			dialogs = new ArrayList<WeakReference<Dialog>>(1);
		dialogs.add(new WeakReference<Dialog>(dialog));
	}
	
	protected void dismissDialogs() {
		if (dialogs!=null) {
			for (WeakReference<Dialog> dialogRef:dialogs) {
				Dialog dialog = dialogRef.get();
				if (dialog!=null)
					dialog.dismiss();
			}						
			dialogs.clear();
		}	
	}		
	
	/**
	 * The action is the package name plus a fixed suffix; for example, package "a.b" with true
	 * gives "a.b.location.START_FOREGROUND".
	 */
	protected void setLocationForeground(Context context, boolean isForeground) {
	    String action;
	    if (isForeground) {
	    	action = ".location.START_FOREGROUND"; 
	    } else {
	    	action = ".location.STOP_FOREGROUND"; 	
	    }
        Intent intent = new Intent(getPackageName() + action);
        sendBroadcast(intent);    
	}
	
	/**
	 * Compares the class name of the top activity in the most recent running task with cls,
	 * ignoring case.
	 */
	protected boolean isTopActivity(Class cls) {					
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
	    ComponentName componentName = runningTaskInfo.get(0).topActivity;
	    return componentName.getClassName().equalsIgnoreCase(cls.getName());
	}
	
	protected int getActivityCount() {		
		return ((Life360Application)getApplication()).getStartedActivityCount();
	}

    @Override
    protected void onRestart() {
        super.onRestart();
        // The event fires only when this activity is on top and the count is zero. The count rises
        // in onResume and falls in onPause, and onRestart runs before this activity's onResume, so
        // zero means no counted activity is resumed.
        if (isTopActivity(this.getClass()) && getActivityCount()==0)
        	Analytics.sendEvent("apptoforeground", new Object[0]);
    }	

    public void trackTask(AsyncTask task) {
    	if (asyncTasks==null)
    		asyncTasks = new ArrayList<WeakReference<AsyncTask>>(1);
    	WeakReference<AsyncTask> taskRef = new WeakReference<AsyncTask>(task);
    	asyncTasks.add(taskRef);
    }
    
    @SuppressWarnings("rawtypes")
	private void cancelTasks() {
    	if (asyncTasks!=null) {
			for(WeakReference<AsyncTask> taskRef:asyncTasks) {
				AsyncTask task = taskRef.get();
				if (task!=null)
					task.cancel(true);
			}					
	        asyncTasks.clear();	
    	}
    }
    
}

package com.app.green;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishReceiver extends BroadcastReceiver
{
	final GreenEmptyActivity activity;
	
	FinishReceiver(GreenEmptyActivity ac)
	{
		activity = ac;
	}
	
	
	/**
	 * Finishes the activity only for the GREEN_SVR_ACTION_FINISH action; other intents are
	 * ignored.
	 */
	public void onReceive(Context context, Intent intent)
    {
		  if("GREEN_SVR_ACTION_FINISH".equals(intent.getAction()))
		  {
			   activity.finish();
		  }
    }
}

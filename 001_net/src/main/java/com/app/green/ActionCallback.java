package com.app.green;

/**
 * Single-method callback keyed by an int action code with one object and two boolean arguments.
 */
public interface ActionCallback {
      
	void onAction(int action,Object data,boolean uiFeedback,boolean savePrefs);
}

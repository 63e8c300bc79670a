/*
 * Application subclass that, in its one-time create hook, stores itself in the static instance
 * field and calls an empty debug hook.
 */
package com.cymemex.ebox;

import com.cymemex.ebox.entity.Entity_Debug;
import com.cymemex.eboxlibrary.BaseApplication;

import java.util.LinkedList;

public class EboxApplication extends BaseApplication {

	public static EboxApplication instance;
	
	@Override
	public void onCreateOnce() {
		super.onCreateOnce();
		instance = this;
		openDebug();
	}
	public Thread debugThread;
	public LinkedList<Entity_Debug> taskList;
	private void openDebug() {
	}
}

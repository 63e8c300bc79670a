/*
 * Static debug helpers bound to the application context; saveData writes an Entity_Debug's text to
 * disk.
 */
package com.cymemex.ebox.util;

import android.content.Context;

import com.cymemex.ebox.EboxApplication;
import com.cymemex.ebox.entity.Entity_Debug;

import java.io.File;
import java.io.FileOutputStream;

public class DeBugUtil {
	
	/**
	 * Read once when the class is initialised, so it holds whatever EboxApplication.instance was
	 * at that time.
	 */
	public static Context context = EboxApplication.instance;
	public static final boolean MODEL = false;
	
	public static void saveLocalData(String localData){
	}
	
	public static void saveRequestData(String responseData){
	}
	
	public static void saveParamsData(String paramsData){
	}
	
	public static void printLog(String key,String value){
	}

	public static void printLog(String key,int value){
	}
	
	// 保存到文件
	public static void saveData(Entity_Debug debug){
		String path = debug.getPath();
		// Creates the directory named by path if it is absent, including any missing parents.
		File dir = new File(path);
		if(!dir.exists()){
			dir.mkdirs();
		}
		String saveName = debug.getSaveName();
		String paramsData = debug.getParamsData();
		// The stream is opened on saveName as given; try-with-resources closes it, and any error
		// is printed and not rethrown.
		try (FileOutputStream fos = new FileOutputStream(saveName)) {
			// getBytes uses the platform default charset.
			fos.write(paramsData.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}

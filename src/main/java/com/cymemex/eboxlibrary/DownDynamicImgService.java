/*
 * Downloads an image into a temporary file and, only when the byte count matches the declared
 * length, renames it into place and records it in BaseSettings. Input comes from intent extras:
 * the save directory, the URL, a name and a type joined to form the file name, and a date. As an
 * IntentService it handles one intent at a time on a worker thread.
 */
package com.cymemex.eboxlibrary;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.cymemex.eboxlibrary.data.BaseSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载动态图片的服务类
 */

public class DownDynamicImgService extends IntentService {
	public DownDynamicImgService() {
		super("ignore");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("TAG","get in DownDynamicImgService succ");
		String savePath = intent.getStringExtra("savePath");
		String downUrl = intent.getStringExtra("downUrl");
		String type=intent.getStringExtra("imgTemptype");
		String imgTempName = intent.getStringExtra("imgTempName");
		// The name is imgTempName with the type appended, e.g. "splash" and ".png" give
		// "splash.png", and the temp name is then "splash.png_temp".
		String dynamicImgName = imgTempName+type;
		String tempName = dynamicImgName+"_temp";

		File file = new File(savePath);
		if (!file.exists())
			file.mkdirs();
		// 如果存在，就删除
		File tempFile = new File(savePath, tempName);
		// A leftover temp file from an earlier attempt is removed before the new download begins.
		if (tempFile.exists()) {
			tempFile.delete();
		}

		// 下载文件
		HttpClient hc = new DefaultHttpClient();
		HttpGet hg = new HttpGet(downUrl);
		try {
			HttpResponse response = hc.execute(hg);
			HttpEntity entity = response.getEntity();

			if (!tempFile.getParentFile().exists())
				tempFile.getParentFile().mkdirs();

			FileOutputStream fos = new FileOutputStream(tempFile);
			InputStream is = entity.getContent();
			long total = entity.getContentLength();
			byte[] buffer = new byte[50 * 1024];
			int length = 0;
			double outLength = 0;

			// Copies the body in 50 KB chunks and counts the bytes written, so the total can be
			// checked afterwards.
			while ((length = is.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
				outLength += length;
			}

			fos.flush();
			fos.close();

			// If the server sends no length, getContentLength returns a negative value, the counts
			// never match, and the temp file stays without any settings update.
			if (outLength == total) {
				tempFile.renameTo(new File(savePath,dynamicImgName));
				if(new File(savePath,dynamicImgName).exists()){
					Log.i("TAG","down dynamic succ");
				}
				
				// The settings record the URL, date, name and directory of the finished image, so
				// it can be located later.
				BaseSettings setting=BaseActivity.staticMethod.getSetting(getApplicationContext());
				setting.hasDynamic=true;
				setting.dynamicUrl=downUrl;
				setting.dynamicDate=intent.getStringExtra("downDate");
				setting.saveName=dynamicImgName;
				setting.savePath=savePath;
				setting.save();
			}
		} catch (Exception e) {
			// Failures are only printed; the settings are then left unchanged.
			e.printStackTrace();
		}
	}
}

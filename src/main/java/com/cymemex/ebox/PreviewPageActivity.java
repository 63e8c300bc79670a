/*
 * Downloads a sample APK into the external cache as test.apk while a progress bar follows the
 * download, and installs that file on request. install expects test to have saved the file first.
 */
package com.cymemex.ebox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.net.NetUtil;
import com.cymemex.eboxlibrary.net.OnFileProgressListener;

import java.io.File;

public class PreviewPageActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_layout);
    }

    public void test(View v) {
        String url = "https://files.example/app/sample_app_v1.0.apk";
        File save = new File(getExternalCacheDir(), "test.apk");
        final ProgressBar p = (ProgressBar) findViewById(R.id.progressBar);
        // A max of 10000 gives steps of one hundredth of a percent; for example, 2500 of 10000
        // bytes sets the bar to 2500.
        p.setMax(10000);
        NetUtil.download(this, url, save, new OnFileProgressListener() {
            @Override
            public void onProgress(long count, long length) {
                p.setProgress((int) (count * 10000 / length));
            }

            @Override
            public void onFinish(boolean ok, String msg) {
                System.out.println("onFinish:e " + ok + ",m " + msg);
            }
        });
    }

    public void install(View v) {
        Helper.installApk(this, new File(getExternalCacheDir(), "test.apk"));
    }

    /**
     * Opens this screen from any Context.
     */
    public static void showMe(Context context) {
        context.startActivity(new Intent(context, PreviewPageActivity.class));
    }
}

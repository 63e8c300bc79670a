/*
 * Checks the version check that WelcomeActivity starts, whose answer arrives as a sticky
 * VersionResponse on the event bus, and the update path that follows. That path covers
 * DownloadUpdateActivity's dialog, progress and failure handling, plus PreviewPageActivity's
 * download and install buttons. start waits for the sticky answer and then builds LoginActivity,
 * whose started Intents show whether an update was offered. The installed versionCode is lowered
 * to 0 through the package manager shadow, which makes the answer's version 1 newer.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymemex.eboxlibrary.DownloadUpdateActivity;
import com.cymemex.eboxlibrary.data.VersionResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The version check at the start (CheckVersionUtil's own host, which the hosts file points here)
 * and the update dialog it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    /** Starts as the launcher does and waits for the check's answer. */
    LoginActivity start() throws Exception {
        // Only the welcome screen is set up; its follow-up screens are not followed. The rule
        // clears sticky events before each test, so the wait cannot be met by an answer from
        // another test.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return EventBus.getDefault().peekStickyEvent(VersionResponse.class) != null;
            }
        });
        // LoginActivity is built only once the answer is on the bus, so its start sees it.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void sameVersionOpensNothing() throws Exception {
        LoginActivity login = start();
        VersionResponse answer = (VersionResponse) EventBus.getDefault().peekStickyEvent(VersionResponse.class);
        // The answer's versionCode is 1; with the package's own versionCode left as it is, no
        // screen is started.
        assertEquals(1, answer.versionCode);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newVersionOpensTheUpdateDialogAndRejectsAForeignFile() throws Exception {
        // With the installed versionCode at 0, the answer's 1 counts as newer, which leads
        // LoginActivity to start DownloadUpdateActivity.
        shadowOf(rule.app().getPackageManager()).getInternalMutablePackageInfo(rule.app().getPackageName()).versionCode = 0;
        LoginActivity login = start();
        Intent update = shadowOf(login).getNextStartedActivity();
        assertEquals(DownloadUpdateActivity.class.getName(), update.getComponent().getClassName());

        DownloadUpdateActivity activity = Robolectric.buildActivity(DownloadUpdateActivity.class, update).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("最新版本：1.0", ((TextView) dialog.findViewById(R.id.textViewNewVersion)).getText().toString());
        dialog.findViewById(R.id.buttonPositive).performClick();
        // buttonPositive starts the download, after which the latest dialog is the one holding the
        // progress bar.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.findViewById(R.id.progressBar) != null);
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return !progress.isShowing();
            }
        });
        // the whole file came, and is not the app's package
        assertEquals(10000, ((ProgressBar) progress.findViewById(R.id.progressBar)).getProgress());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The rejected file is not left behind as update.apk in the external cache.
        assertFalse(new java.io.File(activity.getExternalCacheDir(), "update.apk").exists());
    }

    @Test
    public void previewPageDownloadsItsSample() throws Exception {
        final PreviewPageActivity preview = Robolectric.buildActivity(PreviewPageActivity.class).setup().get();
        final ProgressBar bar = (ProgressBar) preview.findViewById(R.id.progressBar);
        // an earlier, longer download lies under the same name
        java.io.File apk = new java.io.File(preview.getExternalCacheDir(), "test.apk");
        java.nio.file.Files.write(apk.toPath(), new byte[1000]);
        // 下载
        ((ViewGroup) bar.getParent()).getChildAt(1).performClick();
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                // Progress equal to max marks the end of the download.
                return bar.getProgress() == bar.getMax();
            }
        });
        // The 1000 zero bytes written first are gone and the file holds only the downloaded text,
        // so the shorter download replaced the file rather than writing over its start.
        assertEquals("stand-in download for the preview page", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
        // 安装
        ((ViewGroup) bar.getParent()).getChildAt(2).performClick();
        Intent view = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The install Intent points at the file through the app's FileProvider authority instead
        // of a plain file Uri.
        assertEquals(android.support.v4.content.FileProvider.getUriForFile(preview, "com.cymemex.ebox", apk), view.getData());
        assertEquals("application/vnd.android.package-archive", view.getType());
    }

    @Test
    public void updateThatCannotBeSavedSaysSoAndCloses() throws Exception {
        shadowOf(rule.app().getPackageManager()).getInternalMutablePackageInfo(rule.app().getPackageName()).versionCode = 0;
        Intent update = shadowOf(start()).getNextStartedActivity();
        DownloadUpdateActivity activity = Robolectric.buildActivity(DownloadUpdateActivity.class, update).setup().get();
        // the storage takes no file under the update's name
        new java.io.File(activity.getExternalCacheDir(), "update.apk").mkdirs();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return !progress.isShowing();
            }
        });
        // A save that fails ends the same way as a rejected file: the same toast, and the activity
        // finishes.
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}

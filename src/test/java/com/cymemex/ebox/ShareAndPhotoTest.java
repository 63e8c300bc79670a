/*
 * Drives the me tab of MainActivity with a signed-in user. It checks the share dialog's four
 * targets, the user-photo path from album pick to upload, storage and display, and sharing a web
 * picture through the system chooser. Each test starts in openTheMeTab, and the helpers share and
 * pickPhoto follow each dialog click through the Intents that Robolectric's shadows record.
 * Results that arrive on other threads are awaited with StandInServerRule.waitFor, which idles the
 * main looper every 20 ms until the condition holds and fails after ten seconds.
 */
package com.cymemex.ebox;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ListView;

import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.eboxlibrary.Helper;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The me tab's share button and user photo, signed in against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReusingBitmapFactory.class)
public class ShareAndPhotoTest {
    /**
     * The rule starts the server before each test and clears static settings, the event bus and
     * the signed-in user, so each test begins without a stored login.
     */
    @Rule
    public StandInServerRule rule = new StandInServerRule();
    MainActivity main;

    @Before
    public void openTheMeTab() throws Exception {
        // The login has to be stored before openMain, because openMain reaches MainActivity only
        // through the Intent LoginActivity starts for a stored login.
        rule.login("13800000000");
        main = StartTest.openMain(rule);
        // Robolectric's window manager leaves the window hidden, so no picture would be asked for
        main.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        main.setCurrentTab(MainActivity.Tab.me);
        // Idling runs what the tab switch posted, so the me tab's views exist before the tests
        // look them up by id.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each click on a target closes the dialog, as the isShowing check shows, so every target is
     * reached through a fresh call that opens a new dialog.
     */
    Dialog share() {
        main.findViewById(R.id.buttonShare).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void shareGoesBySmsCopyWechatAndQq() {
        String text = "「快递柜」轻松寄快递，下载“易泊”APP吧！指尖的快递收寄，让生活更轻盈 \nhttp://app.example";
        Dialog dialog = share();
        dialog.findViewById(R.id.textViewMessage).performClick();
        assertFalse(dialog.isShowing());
        // getNextStartedActivity also takes the Intent off the shadow's queue, so later reads see
        // only what was started after it.
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(text, sms.getStringExtra("sms_body"));

        share().findViewById(R.id.textViewCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        share().findViewById(R.id.textViewWechat).performClick();
        share().findViewById(R.id.textViewQQ).performClick();
        // The two chat-app targets start nothing the test can catch, so their effect is read from
        // the log. Every ShadowLog message is joined with a newline, and the joined log is also
        // the failure message.
        String log = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log += item.msg + "\n";
        }
        assertTrue(log, log.contains("share to WeChat: 快递柜 http://app.example\n"));
        assertTrue(log, log.contains("share to QQ: 快递柜 http://app.example\n"));
    }

    /** Picks a picture from the album for the user photo, as the user does, and waits for it to be stored. */
    String pickPhoto() throws Exception {
        // The wait below ends only on a stored value that is non-empty and different from this
        // one, so an earlier photo cannot satisfy it.
        final String before = Common.getSettings(main).getPhoto();
        main.findViewById(R.id.imageViewUserPhoto).performClick();
        // 拍照, 从相册选择, 取消
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // The recorded request is kept so receiveResult can answer that same request with the
        // picked file.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picture is written into the app's cache dir, so the Uri handed back points to a real
        // file the app can read.
        File picture = new File(main.getCacheDir(), "album.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGOQ63gKRAwQCgAoJgYtPxbTHgAAAABJRU5ErkJggg=="));
        }
        // This plays back the album's reply: RESULT_OK with the file Uri as data.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                String photo = Common.getSettings(main).getPhoto();
                return !TextUtils.isEmpty(photo) && !photo.equals(before);
            }
        });
        return Common.getSettings(main).getPhoto();
    }

    @Test
    public void pickedPictureIsUploadedStoredAndShown() throws Exception {
        String photo = pickPhoto();
        // The first photo's file is kept so the test can check later that replacing the photo
        // deletes it.
        File file = new File(Uri.parse(photo).getPath());
        assertTrue(photo, photo.startsWith("file:///") && file.length() > 0);
        final SimpleDraweeView view = (SimpleDraweeView) main.findViewById(R.id.imageViewUserPhoto);
        // The controller's description names the stored Uri when the view has been pointed at the
        // stored file.
        assertTrue(String.valueOf(view.getController()), view.getController().toString().contains(photo));
        // the picture is decoded and drawn
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return !view.getController().toString().contains("fetchedImage=0");
            }
        });
        // the server keeps the uploaded picture's URL as the user's photo
        Object head = Helper.parse2map(MessagesTest.send(main, HttpCommand.messageList, "terminal_id", "101", "page", 0, "pagesize", 1)).get("user_head");
        assertTrue(String.valueOf(head), String.valueOf(head).startsWith("https://interface.parcel-box.example/files/up-"));

        // a new photo replaces the old one, whose file goes
        assertTrue(new File(Uri.parse(pickPhoto()).getPath()).exists());
        assertFalse(file.exists());
    }

    /** Shares a web picture through the system's share sheet, as CommonBase.shareUseSystem offers. */
    Intent shareWebPicture(String url) throws Exception {
        // Clearing earlier Intents means the next started activity can only be the chooser from
        // this share.
        shadowOf(main).clearNextStartedActivities();
        com.cymemex.eboxlibrary.CommonBase.shareUseSystem(main, "分享到", "快递柜", "轻松寄快递", url);
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                // The wait ends on either outcome: an activity started, which is success, or a
                // toast, which is failure.
                return shadowOf(main).peekNextStartedActivity() != null || org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null;
            }
        });
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the real send Intent in EXTRA_INTENT. When nothing was started, null
        // is returned, as when the fetch fails.
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aWebPictureWithoutExtensionIsShared() throws Exception {
        // The server's file directory is read by reflection through its backend field. share.png
        // is copied under a name with no extension, so the URL ends without one.
        File files = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(rule.server, "backend"), "files");
        java.nio.file.Files.copy(new File(files, "share.png").toPath(), new File(files, "share").toPath());
        Intent send = shareWebPicture(rule.host + "/files/share");
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Equal lengths show that the shared stream is the whole fetched file.
        assertEquals(new File(files, "share").length(), new File(picture.getPath()).length());
    }

    @Test
    public void aWebPictureThatCannotBeFetchedIsToldOf() throws Exception {
        // nothing answers on port 1
        assertEquals(null, shareWebPicture("http://127.0.0.1:1/share.png"));
        // Because nothing was started, this toast is the only sign that the share failed.
        assertEquals("分享出错了！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}

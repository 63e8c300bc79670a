/*
 * Drives the identity check form under Robolectric and checks its results against the server. An
 * album app is registered so the form's picker intent resolves; each picture is picked by clicking
 * an image, choosing the album entry and answering the pending request with a file. One test
 * commits both pictures and reads the new status back from the server. Another signs in a seeded
 * user whose check failed and reopens the form. A third cancels the upload dialog and checks that
 * the chosen picture's bitmap is still usable.
 */
package com.cymemex.ebox;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.eboxlibrary.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommitIdCardActivityTest extends SendTestBase {

    /** Picks a picture from the album for an image of the form, as the user does. */
    void pick(CommitIdCardActivity a, View image, String name) throws Exception {
        // Clicking the image opens a dialog of three choices; clicking position 1 picks the album,
        // the second entry in the order noted below.
        image.performClick();
        // 拍照, 从相册选择, 取消
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // Picking the album entry must have started an activity for a result; this takes that
        // pending request so its intent can be answered.
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();

        // The picture is written into the activity's cache directory, so the returned file URI
        // points at content the form can read back.
        File picture = new File(a.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(picture)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGOQ63gKRAwQCgAoJgYtPxbTHgAAAABJRU5ErkJggg=="));
        }
        // Answering the request with RESULT_OK and the file URI, as an album app would, delivers
        // the picture through the form's own result handling.
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Opens the form, with the phone's album app there to pick the pictures from. */
    private CommitIdCardActivity openForm() throws Exception {
        // the phone's album app
        ResolveInfo album = new ResolveInfo();
        album.activityInfo = new ActivityInfo();
        album.activityInfo.packageName = "com.example.album";
        album.activityInfo.name = "com.example.album.Pick";
        shadowOf(server.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), album);
        // The input layout shows only after the form's startup requests have answered, so tests
        // wait for it before touching the form.
        final CommitIdCardActivity a = Robolectric.buildActivity(CommitIdCardActivity.class).setup().get();
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return a.findViewById(R.id.inputLayout).isShown();
            }
        });
        return a;
    }

    @Test
    public void uploadsBothPicturesThenShowsTheCheckUnderWay() throws Exception {
        final CommitIdCardActivity a = openForm();
        View commit = a.findViewById(R.id.buttonCommit);
        // Commit stays disabled with no picture and with only the first one; it enables only once
        // children 1 and 3 both hold a picture.
        assertFalse(commit.isEnabled());
        ViewGroup form = (ViewGroup) a.findViewById(R.id.inputLayout);
        pick(a, form.getChildAt(1), "front.png");
        assertFalse(commit.isEnabled());
        pick(a, form.getChildAt(3), "photo.png");
        assertTrue(commit.isEnabled());

        commit.performClick();
        // The tip layout replacing the input layout marks that the upload and commit have
        // finished.
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return a.findViewById(R.id.tipLayout).isShown();
            }
        });
        assertEquals("资料已提交，正在审核中", text(a, R.id.textViewTip));
        // The server is queried directly: after the commit, realNameStatus reports 3 under
        // "valid".
        assertEquals(3, Helper.parse2int(call(HttpCommand.realNameStatus), "valid"));
    }

    @Test
    public void aFailedCheckOpensTheFormAgainUntilBothPicturesAreChosen() throws Exception {
        // the seed's user whose check failed
        server.login("13900000009");
        // Signing in before the activity is built makes its first load show the tip layout for
        // this user's failed check.
        final CommitIdCardActivity a = Robolectric.buildActivity(CommitIdCardActivity.class).setup().get();
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return a.findViewById(R.id.tipLayout).isShown();
            }
        });
        TextView commit = (TextView) a.findViewById(R.id.buttonCommit);
        assertEquals("重新认证", commit.getText().toString());
        // The retry button swaps the tip for the input layout and relabels itself 确定, disabled
        // until both pictures are chosen again.
        commit.performClick();
        assertTrue(a.findViewById(R.id.inputLayout).isShown());
        assertEquals("确定", commit.getText().toString());
        assertFalse(commit.isEnabled());
    }

    @Test
    public void cancellingTheUploadKeepsThePicturesDrawable() throws Exception {
        final CommitIdCardActivity a = openForm();
        ViewGroup form = (ViewGroup) a.findViewById(R.id.inputLayout);
        pick(a, form.getChildAt(1), "front.png");
        pick(a, form.getChildAt(3), "photo.png");
        a.findViewById(R.id.buttonCommit).performClick();
        // the user cancels the upload before the upload host answers
        ShadowDialog.getLatestDialog().cancel();
        android.widget.ImageView front = (android.widget.ImageView) form.getChildAt(1);
        assertTrue(front.isShown());
        // The front image must still be shown with a bitmap that has not been recycled after the
        // cancel.
        assertFalse(((android.graphics.drawable.BitmapDrawable) front.getDrawable()).getBitmap().isRecycled());
    }
}

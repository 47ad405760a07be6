/*
 * Tests the avatar step that follows the password change, for seed user 2. pickPhoto plays every
 * part outside the screen under test: it opens the popup, answers its gallery request with a real
 * JPEG file, and answers the crop request by writing the file the popup asked for or by
 * cancelling. It then passes the popup's result back to the avatar screen by hand. The tests check
 * the shown image, the uploaded bytes and where the returned URL ends up.
 */
package cn.com.alravan.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.mine.OnSalesSeriesActivity;
import cn.com.alravan.more.ModifyAvatarPopActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class UploadAvatorActivityTest {

    private UploadAvatorActivity activity;

    /** Logged in as seed user 2 (no avatar yet), with storage mounted as on a phone. */
    @Before
    public void setUp() {
        StubServer.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppTestRunner.logIn("2");
        activity = Robolectric.buildActivity(UploadAvatorActivity.class).setup().get();
    }

    /**
     * Opens the avatar popup, picks a photo from the gallery and answers the crop as the system would
     * (writing the cropped image to the file the popup asked for, or cancelling); returns the popup.
     */
    private ModifyAvatarPopActivity pickPhoto(boolean cropDone) throws Exception {
        activity.findViewById(R.id.upload_btn).performClick();
        // The popup is started for a result, and its intent is kept so the result can be delivered
        // against it later.
        Intent toPop = shadowOf(activity).getNextStartedActivityForResult().intent;
        ModifyAvatarPopActivity pop = Robolectric.buildActivity(ModifyAvatarPopActivity.class, toPop).setup().get();
        pop.findViewById(R.id.lookPhotoBtn).performClick();
        IntentForResult gallery = shadowOf(pop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Writes a real 40×40 JPEG at quality 90, so decoding the chosen file yields an actual
        // bitmap.
        File photo = new File(activity.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery answers with the file's URI, and on receiving it the popup starts the crop
        // request.
        shadowOf(pop).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        IntentForResult crop = shadowOf(pop).getNextStartedActivityForResult();
        // The crop request is built on the URI of the photo the gallery returned.
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        if (cropDone) {
            // EXTRA_OUTPUT is where a crop app writes its result; copying the photo there stands
            // in for the cropped image.
            Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.copy(photo.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            shadowOf(pop).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        } else {
            // A cancelled crop returns no data at all.
            shadowOf(pop).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        }
        // The popup finishes whether the crop succeeded or not.
        assertTrue(pop.isFinishing());
        // Robolectric does not route results between activities, so the popup's result code and
        // intent go to the avatar screen by hand, matched to the original request.
        shadowOf(activity).receiveResult(toPop, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        return pop;
    }

    @Test
    public void croppedPhotoIsUploadedAndBecomesTheAvatar() throws Exception {
        Drawable before = ((ImageView) activity.findViewById(R.id.avatar)).getDrawable();
        ModifyAvatarPopActivity pop = pickPhoto(true);
        Drawable shown = ((ImageView) activity.findViewById(R.id.avatar)).getDrawable();
        assertNotNull(shown);
        // A new drawable replaces whatever was shown before the pick.
        assertNotSame(before, shown);

        activity.findViewById(R.id.submit_btn).performClick();
        // Submitting uploads the file; the screen finishes only once the upload has succeeded.
        AppTestRunner.waitFor(activity::isFinishing);
        assertEquals(OnSalesSeriesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<Map<String, Object>> files = StubServer.store().table("avatar_files");
        assertEquals(1, files.size());
        // The popup's result data names the cropped file, and exactly those bytes must be the ones
        // stored by the server.
        byte[] sent = Files.readAllBytes(new File(shadowOf(pop).getResultIntent().getData().getPath()).toPath());
        assertTrue(Arrays.equals(sent, (byte[]) files.get(0).get("bytes")));
        String url = (String) files.get(0).get("url");
        // The URL the server assigned is saved as the avatar both in the store and in the
        // in-memory login data.
        assertEquals(url, StubServer.store().byId("users", "2").get("avatar"));
        assertEquals(url, GlobalVariable.getInstance().getLoginData().getUser().getAvatar());
    }

    @Test
    public void withoutACroppedPhotoNothingIsUploaded() throws Exception {
        activity.findViewById(R.id.submit_btn).performClick();
        // Submitting without a photo is refused on the screen, so the toast is read at once.
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A cancelled crop leaves the screen with no photo to send.
        pickPhoto(false);
        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The seed user's avatar is still the empty string.
        assertEquals("", StubServer.store().byId("users", "2").get("avatar"));
    }
}

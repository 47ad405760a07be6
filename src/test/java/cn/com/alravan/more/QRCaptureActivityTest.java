/*
 * Starts the scanner from the mine tab and fires the fake surface's callbacks so the activity
 * opens the camera and starts the preview. It then feeds preview frames by hand. A blank frame
 * starts nothing. A frame holding a QR code of the voucher text starts
 * TransactionConfirmationActivity with that voucher, releases the camera and finishes the scanner.
 */
package cn.com.alravan.more;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import cn.com.alravan.AppTestRunner;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.mine.Mine;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class QRCaptureActivityTest {

    /** A 640×480 NV21 preview frame (the camera's default size here) showing a QR code of the text. */
    static byte[] qrFrame(String text) throws Exception {
        // The encoder draws the code across a 640 by 480 matrix, the same size as the frame, so
        // each matrix cell maps to one pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        // NV21 stores 640×480 luma bytes followed by half as many chroma bytes: 307200 + 153600 =
        // 460800.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 128 is the neutral chroma value, so the whole frame stays grey once only luma is
        // written.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Only the luma plane is written: dark modules are 0 and light ones 255.
                frame[y * 640 + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void theScanFromTheMineTabReadsTheVoucherFromTheCamera() throws Exception {
        StubServer.reset();
        HomeActivity home = Mine.openTab();
        QRCaptureActivity scan = Mine.start(home, home.findViewById(R.id.scan_btn), QRCaptureActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // The callbacks are iterated over a copy, so a callback that changes the holder's list
        // cannot break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The camera is read by reflection from the activity's field named camera, to reach its
        // shadow.
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(scan, "camera"));
        assertTrue(camera.isPreviewing());
        assertEquals(holder, camera.getPreviewDisplay());

        // A frame of the right size with nothing in it must not decode to a voucher.
        camera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]); // nothing readable yet
        assertNull(shadowOf(scan).getNextStartedActivity());
        camera.invokePreviewCallback(qrFrame("SC20240615001"));
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(TransactionConfirmationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SC20240615001", next.getStringExtra("voucher"));
        assertTrue(camera.isReleased());
        assertTrue(scan.isFinishing());
    }
}

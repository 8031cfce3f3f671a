/*
 * Checks the receipt upload flows: a camera capture through a shadow Camera that returns a
 * generated JPEG, and a gallery pick fed through the shadow content resolver. It also checks the
 * reminder shown when a permission is refused. Results are checked both on screen and through the
 * server's GetTransactionLog endpoint, read directly. answer, the permission helper, is shared
 * with RedeemTest.
 */
package com.ixbevan.ivovi;

import static android.os.Looper.getMainLooper;
import static com.ixbevan.ivovi.RedeemTest.alert;
import static com.ixbevan.ivovi.RedeemTest.click;
import static com.ixbevan.ivovi.RedeemTest.error;
import static com.ixbevan.ivovi.RedeemTest.get;
import static com.ixbevan.ivovi.RedeemTest.next;
import static com.ixbevan.ivovi.RedeemTest.startMain;
import static com.ixbevan.ivovi.RedeemTest.tab;
import static com.ixbevan.ivovi.RedeemTest.text;
import static com.ixbevan.ivovi.RedeemTest.type;
import static com.ixbevan.ivovi.RedeemTest.walletMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.ixbevan.ivovi.model.Member;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** A receipt photo from the camera or the gallery is uploaded with its amount. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = UploadTest.CameraTakingJpeg.class)
public class UploadTest extends ServerTestCase {

    /** The device's camera: hands the jpeg callback the picture it took. */
    @Implements(Camera.class)
    public static class CameraTakingJpeg extends ShadowCamera {
        /**
         * Static and shared across tests, so it must be set before mCapture is clicked.
         */
        static byte[] picture;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Calls the jpeg callback synchronously with a null Camera, so the capture result is
            // handled within the click.
            jpeg.onPictureTaken(picture, null);
        }
    }

    /** A 40 x 30 photo as JPEG bytes. */
    private static byte[] jpeg() {
        // Landscape, 40 wide and 30 high, so any rotation shows up as swapped dimensions.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private JSONArray receipts() throws Exception {
        // Returns the member's logged transactions; the test takes the last element as the newest
        // upload.
        return new JSONObject(new String(get(server.baseUrl() + "GetTransactionLog?wsKey=YOUR_WS_KEY&clientCode=1&userName=" + EMAIL), "UTF-8")).getJSONArray("Data");
    }

    private static Dialog amountPopup(UploadActivity upload) {
        ApplicationClass app = (ApplicationClass) upload.getApplication();
        // Waits until the application's imageString is filled before pressing upload, then returns
        // whatever dialog is latest.
        idleUntil(() -> !app.imageString.isEmpty());
        upload.findViewById(R.id.uploadButton).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cameraReceiptIsUploadedWithTheMembersEmailAndShownInHistory() throws Exception {
        loggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        click(tab(main, 0), R.id.mBigButton);
        CameraActivity camera = next(main, CameraActivity.class);
        // Must be assigned before mCapture is clicked, since the shadow hands this array straight
        // to the callback.
        CameraTakingJpeg.picture = jpeg();
        click(camera, R.id.mCapture);
        assertTrue(camera.isFinishing());
        // The controller is kept so the activity can later be paused and resumed.
        ActivityController<UploadActivity> controller = Robolectric.buildActivity(UploadActivity.class, shadowOf(camera).getNextStartedActivity()).setup();
        UploadActivity upload = controller.get();

        // Kept by reference so a later wallet rebuild can be detected by identity.
        Member wallet = walletMember();
        // the photo stays after the app was left and resumed
        ApplicationClass app = (ApplicationClass) upload.getApplication();
        // Waits for the photo to be stored before pausing, so the resume check below tests whether
        // it is kept.
        idleUntil(() -> !app.imageString.isEmpty());
        controller.pause().resume();
        assertNotNull(((ImageView) upload.findViewById(R.id.mImage)).getDrawable());
        Dialog popup = amountPopup(upload);
        type(popup, R.id.mAmount, "45.50");
        click(popup, R.id.confirmButton);
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.mRewardID) != null);
        Dialog success = ShadowDialog.getLatestDialog();
        String salesId = text(success, R.id.mRewardID);
        assertEquals("RM 45.50", text(success, R.id.mAmount));

        JSONArray receipts = receipts();
        JSONObject receipt = receipts.getJSONObject(receipts.length() - 1);
        assertEquals(salesId, receipt.getString("SalesId"));
        assertEquals("45.50", receipt.getString("TotalFinalAmount"));
        assertEquals("P", receipt.getString("Status"));
        // the photo arrives as a JPEG, turned upright (90 degrees at ROTATION_0)
        byte[] image = get(receipt.getString("ImageUrl1"));
        // 0xFFD8 is the JPEG start-of-image marker. The & 0xFF undoes Java's signed bytes before
        // the two are joined into one big-endian number.
        assertEquals(0xFFD8, (image[0] & 0xFF) << 8 | image[1] & 0xFF);
        Bitmap uploaded = BitmapFactory.decodeByteArray(image, 0, image.length);
        // The 40 x 30 capture arrives as 30 wide and 40 high.
        assertEquals(30, uploaded.getWidth());
        assertEquals(40, uploaded.getHeight());
        idleUntil(() -> walletMember() != wallet);
        // Checked in the member info stored in preferences, after the poll above saw the wallet
        // rebuilt.
        assertTrue(prefs().getString(string(R.string.pref_member_info), "").contains("\"floatingPoint\":\"68.00\""));

        click(success, R.id.mClose);
        assertTrue(upload.isFinishing());
        // MainActivity.viewPager is static, so the page chosen after Close can be read without the
        // activity instance.
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        assertEquals("", ((ApplicationClass) upload.getApplication()).imageString);
        // The pending count on that tab updates asynchronously, so it is polled.
        idleUntil(() -> "2".equals(text(tab(main, 2), R.id.mPending)));
    }

    @Test
    public void galleryPictureOpensUploadAndABlankInvalidOrZeroAmountIsRefused() throws Exception {
        loggedIn();
        // Built directly, with no main screen and no permission step.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        click(camera, R.id.mGallery);
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registers the bytes under the picked Uri so that the app's ContentResolver read returns
        // the JPEG.
        shadowOf(camera.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg()));
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        UploadActivity upload = next(camera, UploadActivity.class);
        Bitmap shown = ((BitmapDrawable) ((ImageView) upload.findViewById(R.id.mImage)).getDrawable()).getBitmap();
        // The gallery picture is shown at its original 40 x 30 size.
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());

        Dialog popup = amountPopup(upload);
        String[][] cases = {{"", string(R.string.blank_receipt_amount)}, {"1.2.3", string(R.string.err_invalid_amount)}, {"0", string(R.string.err_invalid_amount)}};
        for (String[] c : cases) {
            type(popup, R.id.mAmount, c[0]);
            click(popup, R.id.confirmButton);
            // The popup stays open for each refused amount, and c[0] labels which case failed.
            assertEquals(c[0], c[1], error(popup, R.id.mAmount));
            assertTrue(popup.isShowing());
        }
        shadowOf(getMainLooper()).idle();
        // The log length is unchanged, so no refused amount was uploaded.
        assertEquals(5, receipts().length());
    }

    static void answer(Activity main, String permission, int result) {
        // Only the first requested permission is checked, and a single result is sent back for it.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        // the system's permission dialog answers through the activity's own dispatch
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchRequestPermissionsResult", ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(Intent.class, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result})));
        // The denial must raise the gentle-reminder alert. It is dismissed so later alert() waits
        // do not match it.
        AlertDialog reminder = alert(string(R.string.deny_permission_warning));
        assertEquals(string(R.string.gentle_reminder), shadowOf(reminder).getTitle().toString());
        reminder.dismiss();
    }

    @Test
    public void deniedCameraOrStoragePermissionShowsTheReminder() {
        loggedIn();
        MainActivity main = startMain();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        View bigButton = tab(main, 0).findViewById(R.id.mBigButton);
        bigButton.performClick();
        answer(main, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bigButton.performClick();
        answer(main, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
        // Drains every recorded start: all of them must be permission requests, so the camera
        // screen never opened.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, i.getAction());
        }
    }
}

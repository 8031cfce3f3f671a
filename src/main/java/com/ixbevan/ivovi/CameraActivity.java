/*
 * Shows a live preview from the camera and takes a photo, or lets the user pick an image through
 * ACTION_GET_CONTENT. Either result is stored on ApplicationClass with photoSource set, then
 * UploadActivity starts and this screen finishes. The camera is opened in onResume and released in
 * onPause. The preview starts in surfaceCreated only if a camera is open by then. A camera shot is
 * kept as the JPEG bytes from the callback, and a gallery pick as a decoded Bitmap.
 */
package com.ixbevan.ivovi;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a receipt photo with the back camera, or picks one from the gallery, hands it to
 * UploadActivity through ApplicationClass and closes. UploadActivity reopens it for a retake.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Lets onActivityResult tell the gallery pick apart from any other result.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 300;

    /**
     * The Application instance that carries the picture over to UploadActivity.
     */
    private ApplicationClass theApp;
    /**
     * Null while the screen is paused or when no camera could be opened; the capture button is
     * disabled in those cases.
     */
    private Camera camera;

    private SurfaceView mPreview;
    private Button mCapture, mGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested after the
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);
        theApp = (ApplicationClass) getApplication();

        setupViews();
    }

    private void setupViews() {
        mPreview = findViewById(R.id.mPreview);
        mCapture = findViewById(R.id.mCapture);
        mGallery = findViewById(R.id.mGallery);

        // Registering as the holder's callback lets surfaceCreated attach the preview once the
        // surface exists.
        mPreview.getHolder().addCallback(this);

        mCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One picture per tap: the button stays off until the picture is handed over.
                mCapture.setEnabled(false);
                // The null shutter and raw callbacks mean that only the JPEG bytes arrive in
                // onPictureTaken.
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera c) {
                        theApp.imageByte = data;
                        theApp.photoSource = "Camera";
                        openUpload();
                    }
                });
            }
        });

        mGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
            }
        });
    }

    /**
     * The camera is held only while this screen is in front. Without one, capture stays off and
     * only the gallery is offered.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Camera.open() with no argument opens the first back-facing camera, and it throws a
            // RuntimeException when the camera is busy or missing.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }

        mCapture.setEnabled(camera != null);
        // Example: a phone held upright reports rotation 0 and gets a 90-degree preview turn;
        // turned to rotation 1, it gets 0.
        if (camera != null) {
            // Same turn per display rotation as UploadActivity applies to the picture.
            camera.setDisplayOrientation(new int[]{90, 0, 270, 180}[getWindowManager().getDefaultDisplay().getRotation()]);
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // Releasing the camera frees it for other apps, and the null that follows keeps later
            // code away from the released object.
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no camera, the surface stays blank and only the gallery button works.
        if (camera == null)
            return;

        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // A preview failure is only logged, and the capture button keeps the state that
            // onResume set.
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, or any other result, leaves the screen unchanged.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            try (InputStream stream = getContentResolver().openInputStream(data.getData())) {
                // BitmapFactory returns null for content it cannot decode, and that value is
                // stored here as it is.
                theApp.rawBitmap = BitmapFactory.decodeStream(stream);
                theApp.photoSource = "Gallery";
                openUpload();
            } catch (IOException e) {
                // A stream that cannot be read shows a generic error and keeps the user on this
                // screen.
                displayErrorAlertDialog(getString(R.string.something_went_wrong));
            }
        }
    }

    private void openUpload() {
        startActivity(new Intent(this, UploadActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing removes this screen from the back stack, so pressing back in UploadActivity
        // does not return here.
        finish();
    }
}

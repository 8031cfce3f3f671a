package com.ixbevan.ivovi;

import android.graphics.Bitmap;

import com.orm.SugarApp;

/**
 * The application: Sugar's database, and the photo that CameraActivity hands to UploadActivity.
 */
public class ApplicationClass extends SugarApp {
    /** "Camera" (imageByte holds the JPEG) or "Gallery" (rawBitmap holds the picture). */
    public String photoSource = "";
    public Bitmap rawBitmap;
    public byte[] imageByte;
    public String imageString = "";
}

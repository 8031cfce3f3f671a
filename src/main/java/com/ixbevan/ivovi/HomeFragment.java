/*
 * Shows a pulsing ripple around a large button on the home page and, when the button is tapped,
 * walks a runtime permission chain before opening CameraActivity. The tap stops the ripple and
 * checks camera permission. A held or newly granted camera permission leads to the storage check,
 * and a held or newly granted storage permission leads to invokeCamera. Requests are made through
 * the fragment, so answers come back to onRequestPermissionsResult here, which resumes the chain
 * at the step that asked. The ripple restarts in onResume, so it is running again when the user
 * comes back from the camera.
 */
package com.ixbevan.ivovi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.skyfishjy.library.RippleBackground;

public class HomeFragment extends Fragment {
    /**
     * Request code 100 marks a camera prompt; onRequestPermissionsResult uses it to go on to the
     * storage check.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    private RippleBackground rippleBackground;
    private ImageView mBigButton;

    /**
     * Request code 200 marks a storage prompt; a grant under this code opens the camera.
     */
    private static final int MY_STORAGE_REQUEST_CODE = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        setupViews(view);

        return view;
    }

    private void setupViews(View view){
        rippleBackground = view.findViewById(R.id.content);
        mBigButton = view.findViewById(R.id.mBigButton);

        // Started here so the ripple runs from first display; the click handler below stops it
        // before any permission prompt or the camera appears.
        rippleBackground.startRippleAnimation();
        mBigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rippleBackground.stopRippleAnimation();
                checkCameraPermission();
            }
        });
    }

    private void checkCameraPermission(){
        // Below API 23 permissions are granted at install time, so the check is skipped and the
        // chain moves straight to storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
            } else {
                checkStoragePermission();
            }
        } else {
            checkStoragePermission();
        }
    }

    private void checkStoragePermission(){
        // Same API 23 gate as the camera check; on older devices the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_STORAGE_REQUEST_CODE);
            } else {
                invokeCamera();
            }
        } else {
            invokeCamera();
        }
    }

    private void invokeCamera(){
        Intent i = new Intent(getActivity(), CameraActivity.class);
        // The extra, keyed by the pref_add_image string, is set to false for every launch from
        // this page.
        i.putExtra(getString(R.string.pref_add_image), false);
        startActivity(i);
    }

    /**
     * A camera grant moves on to the storage check, and a storage grant opens the camera. Either
     * denial shows the reminder dialog through the host BaseActivity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // an interrupted request delivers no results
        if (grantResults.length == 0) {
            return;
        }

        if (requestCode == MY_CAMERA_REQUEST_CODE){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Log.e("Camera Permission", "Camera permission granted");
                checkStoragePermission();
            } else {
                Log.e("Camera Permission", "Camera permission denied");
                ((BaseActivity)getActivity()).displayTitleAlertDialog(getString(R.string.deny_permission_warning), getString(R.string.gentle_reminder));
            }
        } else if (requestCode == MY_STORAGE_REQUEST_CODE){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Log.e("Permission", "Permission Granted, you can use database to store data.");
                invokeCamera();
            } else {
                Log.e("Permission", "Permission Denied, database does not exist");
                ((BaseActivity)getActivity()).displayTitleAlertDialog(getString(R.string.deny_permission_warning), getString(R.string.gentle_reminder));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        rippleBackground.startRippleAnimation();
    }
}

/*
 * Opens the camera on a preview surface and scans for QR codes, returning the first code read as
 * the booking_id result and then closing. The camera starts only once the surface exists and the
 * CAMERA permission is held. surfaceCreated either starts it or asks for permission, and
 * onRequestPermissionsResult starts it after a grant. The camera is stopped when the surface goes,
 * and stopped and released in onDestroy.
 */
package com.melrazo.pulse.screens;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

public class ScanQrCodeActivity extends BaseActivity {

    SurfaceView cameraView;
    CameraSource cameraSource;
    BarcodeDetector barcodeDetector;

    public static final int PERMISSION_REQUEST_CAMERA_ACCESS = 19;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Scan Ticket");


        cameraView = (SurfaceView)findViewById(R.id.camera_view);
        // The detector reports only QR codes; the camera source feeds frames to it, and the
        // processor set below receives the results.
        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (ContextCompat.checkSelfPermission(ScanQrCodeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // If the user grants access, onRequestPermissionsResult calls callCameraSetup;
                    // a refusal leaves the preview without a camera.
                    android.support.v4.app.ActivityCompat.requestPermissions(ScanQrCodeActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA_ACCESS);
                } else {
                    callCameraSetup();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (cameraSource != null){
                    cameraSource.stop();
                }
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {}

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> qrcodes = detections.getDetectedItems();
                // Frames with no code are ignored, and when several codes are seen at once only
                // the one at index 0 is used.
                if (qrcodes.size() != 0){
                    String bookingId = qrcodes.valueAt(0).displayValue;
                    sendActvityResult(bookingId);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void callCameraSetup(){
        try {
            // Permission is checked again because this also runs from the permission callback; any
            // exception from start is shown as a toast rather than ending the screen.
            if (ActivityCompat.checkSelfPermission(ScanQrCodeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ){
                cameraSource.start(cameraView.getHolder());
            }
        } catch (Exception ioe){
            Toast.makeText(this, ioe.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void sendActvityResult(String bookingId){
        Intent intent = new Intent();
        intent.putExtra("booking_id", bookingId);
        // The caller reads the scanned text from the booking_id extra.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CAMERA_ACCESS){
            // An empty grantResults array, which an interrupted request can produce, counts as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callCameraSetup();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // stop ends the preview, and release then frees the camera source so it cannot be started
        // again.
        if (cameraSource != null){
            cameraSource.stop();
            cameraSource.release();
        }
        super.onDestroy();
    }
}

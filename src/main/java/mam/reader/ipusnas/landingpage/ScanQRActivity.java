/*
 * Opens the camera once the preview surface exists and tries to decode a QR code from every
 * preview frame. On the first successful decode it returns the text and finishes. The camera field
 * is shared by the surface callbacks, onPause and onScanned. releaseCamera nulls the field, so any
 * later release does nothing.
 */
package mam.reader.ipusnas.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;

/** Reads a QR code with the camera and returns its text as "qrcode" (RESULT_OK). */
public class ScanQRActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	AksaramayaApp app;
	/**
	 * Null before the surface exists and after release; releaseCamera relies on this check.
	 */
	Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_qr);
		app = (AksaramayaApp) getApplication();
		((SurfaceView) findViewById(R.id.scan_qr_surface)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// This rotates only the on-screen preview for portrait display. The frames passed to
			// onPreviewFrame keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			app.log(this, "camera: " + e);
			app.shortToast(getString(R.string.scan_qr_no_camera));
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before stopping, so no further frames reach onPreviewFrame
			// for a camera that is about to be released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// This uses the camera handed to the callback, which shadows the field. The frame is
		// decoded at the camera's current preview size.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		// A null result means this frame held no readable code; decoding simply repeats on the
		// next frame.
		if (text != null) onScanned(text);
	}

	/** The text of the QR code in a camera preview frame (NV21: its first width*height bytes are the luminance), or null. */
	static String decode(byte[] frame, int width, int height) {
		try {
			// The luminance source covers the whole frame (offset 0,0, full width and height)
			// without mirroring. HybridBinarizer thresholds each region locally before
			// QRCodeReader searches for the code.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false)))).getText();
		} catch (ReaderException e) {
			// ReaderException covers a code that is not found, fails its checksum or has a bad
			// format; all three are treated as no code in this frame.
			return null;
		}
	}

	void onScanned(String text) {
		app.log(this, "QR " + text);
		// Releasing first stops further frames, so onScanned does not run again while the activity
		// finishes.
		releaseCamera();
		setResult(RESULT_OK, new Intent().putExtra("qrcode", text));
		finish();
	}

	public void back(View v) {
		finish();
	}
}

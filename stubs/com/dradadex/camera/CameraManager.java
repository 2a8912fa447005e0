// A stand-in for the device camera, not a camera driver: frames come from an image file.
package com.dradadex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

/**
 * Supplies preview frames to the QR scanner (com.dradadex.activity.CaptureActivity).
 * <p>
 * The frame is the PNG or JPEG file named by the system property {@value #FRAME_PROPERTY},
 * decoded with BitmapFactory.decodeFile each time a frame is requested, so a test (or a person)
 * can change what the "camera" sees between requests. No property, no file or an undecodable
 * file means no frame: {@link #requestFrame()} returns null. A closed driver gives no frame
 * either.
 */
public final class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();

	/** System property naming the image file that stands for the camera's view. */
	public static final String FRAME_PROPERTY = "camera.frame";

	private static CameraManager cameraManager;

	private boolean open;

	private CameraManager() {
	}

	/**
	 * Creates the single instance on first use; later calls keep it. The context is taken for the
	 * real driver's signature; the stand-in needs none.
	 */
	public static synchronized void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	/** @return the instance made by {@link #init(Context)}, or null before that */
	public static synchronized CameraManager get() {
		return cameraManager;
	}

	/** "Opens" the camera: from now on {@link #requestFrame()} reads the frame file. */
	public synchronized void openDriver() {
		open = true;
	}

	public synchronized void closeDriver() {
		open = false;
	}

	public synchronized boolean isOpen() {
		return open;
	}

	/**
	 * @return the current frame, or null when the driver is closed, the property is unset, the
	 *         file does not exist or cannot be decoded as an image
	 */
	public synchronized Bitmap requestFrame() {
		if (!open) {
			return null;
		}
		String path = System.getProperty(FRAME_PROPERTY);
		if (path == null || path.trim().length() == 0) {
			return null;
		}
		File file = new File(path.trim());
		if (!file.isFile()) {
			Log.w(TAG, "no frame file: " + file);
			return null;
		}
		// decodeStream rather than decodeFile: under Robolectric's native graphics decodeFile needs
		// java.io opened to reflection, a stream does not.
		try (FileInputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.w(TAG, "cannot decode frame file " + file, e);
			return null;
		}
	}
}

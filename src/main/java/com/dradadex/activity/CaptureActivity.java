/*
 * Runs a scan-and-look-up loop on the main thread. requestDecode grabs one camera frame and hands
 * it to a DecodeTask, and onDecodeFinished routes the result to either scheduleRetry or
 * handleDecode. Three fields gate the loop: resumed (between onResume and onPause), decodeTask
 * (one decode at a time) and waitingReply (a code is being looked up). handleDecode sends the code
 * only after NotificationService.preProccess reports success, and MyReceiver, registered from
 * onCreate to onDestroy, turns the reply into bindMerchant or scanFailed.
 */
package com.dradadex.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.SweepResult;

import com.dradadex.camera.CameraManager;
import com.dradadex.decode.AsyncTaskExecManager;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 二维码扫描: binds the app to a merchant by scanning the merchant's QR code.
 * <p>
 * Opened without extras from MaskActivity (bt_sweep) and the side menu (layout_scan_code). While
 * resumed it takes frames from the camera ({@link CameraManager}) and decodes them with ZXing,
 * retrying once a second for a while when there is no frame or no code in it; a tap on the
 * preview starts a new round. A decoded code is sent as "FindCompanyProductByVCode"
 * (CommPacket{svcCont = {"vCode": code}}). A successful reply (isSuccess "1" with a company in its
 * SweepResult) is stored as pref "sweep_company_result" (the raw reply text, read back by
 * MyApplication.isBangdingSuccess) and the code as pref "invitation_code" (shown by the register
 * form without its first character), and the app goes back to MainSlidingActivity (CLEAR_TOP),
 * which then opens on that merchant.
 */
public class CaptureActivity extends Activity {

	public static final String tag = CaptureActivity.class.getSimpleName();

	/** Request name, reply action and reply extra (NotificationPacketListener "二维码扫描"). */
	private static final String REQUEST_NAME = TagUtil.FINDCOMPANYPRODUCTBYVCODE;
	private static final String BACK_ACTION = TagUtil.FINDCOMPANYPRODUCTBYVCODE_BACK_ACTION;
	private static final String RESPONSE_MODEL = TagUtil.FINDCOMPANYPRODUCTBYVCODE_RESPONSE_MODEL;

	/** Key of the scanned code inside svcCont. */
	static final String CODE_FIELD = "vCode";

	public static final String PREFS_SWEEP_COMPANY_RESULT = "sweep_company_result";
	public static final String PREFS_INVITATION_CODE = "invitation_code";

	/** Pause between two frames when the last one had no code. */
	private static final long RETRY_DELAY_MS = 1000L;
	/** Frames tried in one round before waiting for a tap. */
	private static final int MAX_ATTEMPTS = 30;

	private ImageView previewView;
	private TextView statusView;

	private CameraManager cameraManager;
	/**
	 * Bound to the main looper, where AsyncTask's onPostExecute also runs, so retries and decode
	 * results touch the state fields on one thread without locking.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private DecodeTask decodeTask;
	private MyReceiver receiver = null;

	private boolean resumed = false;
	/** True from a decoded code until its reply (or the failure to send it). */
	private boolean waitingReply = false;
	/**
	 * Frames tried in the current round; onResume and a tap reset it to 0, and scheduleRetry
	 * compares it with MAX_ATTEMPTS.
	 */
	private int attempts = 0;
	private String scannedCode = null;

	/**
	 * One shared instance, so removeCallbacks(retryRunnable) drops every pending retry before a
	 * new one is posted.
	 */
	private final Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			requestDecode();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "onCreate...");
		setContentView(R.layout.capture);
		previewView = (ImageView) findViewById(R.id.preview_view);
		statusView = (TextView) findViewById(R.id.status_view);
		previewView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap starts a new round of frames unless a code is already being looked up.
				if (!waitingReply) {
					attempts = 0;
					handler.removeCallbacks(retryRunnable);
					requestDecode();
				}
			}
		});
		CameraManager.init(getApplication());
		cameraManager = CameraManager.get();
		// Registered before any request goes out, so the reply cannot be missed.
		startReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// resumed must be true before requestDecode runs, or its first guard returns at once.
		resumed = true;
		cameraManager.openDriver();
		// A reply still pending from before the pause keeps the camera idle; MyReceiver stays
		// registered while paused and settles it.
		if (!waitingReply) {
			attempts = 0;
			requestDecode();
		}
	}

	@Override
	protected void onPause() {
		// Cleared first, so any decode result or retry that lands after this point is ignored; the
		// camera is closed only after the task is cancelled.
		resumed = false;
		handler.removeCallbacks(retryRunnable);
		cancelDecodeTask();
		cameraManager.closeDriver();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy...");
		handler.removeCallbacks(retryRunnable);
		cancelDecodeTask();
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * Takes one frame from the camera and decodes it in the background. Without a frame, waits
	 * and tries again.
	 */
	private void requestDecode() {
		// No decode runs while paused, while a code is being looked up, or while a previous frame
		// is still decoding, so at most one DecodeTask is alive.
		if (!resumed || waitingReply || decodeTask != null) {
			return;
		}
		// Counted before the frame is taken, so frames that fail to arrive also use up the round.
		// With MAX_ATTEMPTS 30 and a 1000 ms delay, a round that finds no code ends after the 30th
		// attempt, with 29 one-second waits plus decode time.
		attempts++;
		Bitmap frame = cameraManager.requestFrame();
		if (frame == null) {
			statusView.setText("未获取到摄像头画面");
			scheduleRetry();
			return;
		}
		previewView.setImageBitmap(frame);
		statusView.setText("正在识别二维码...");
		decodeTask = new DecodeTask();
		// decodeTask is set before execute so that onDecodeFinished can recognise this task's
		// result; the frame is passed as the single AsyncTask argument.
		new AsyncTaskExecManager().build().execute(decodeTask, frame);
	}

	private void scheduleRetry() {
		handler.removeCallbacks(retryRunnable);
		// Once the round is used up, nothing is posted, and only a tap on the preview starts
		// another round.
		if (attempts < MAX_ATTEMPTS) {
			handler.postDelayed(retryRunnable, RETRY_DELAY_MS);
		} else {
			statusView.setText("未识别到二维码，点击画面重新扫描");
		}
	}

	private void cancelDecodeTask() {
		if (decodeTask != null) {
			// cancel(true) may interrupt the background decode, and AsyncTask then skips
			// onPostExecute; nulling the field makes onDecodeFinished ignore any result that still
			// arrives.
			decodeTask.cancel(true);
			decodeTask = null;
		}
	}

	/** Called on the main thread with the decoded text, or null when the frame held no code. */
	private void onDecodeFinished(DecodeTask task, String text) {
		if (task != decodeTask) {
			return; // cancelled meanwhile
		}
		decodeTask = null;
		// The field is cleared before this check so that a later onResume can start a new decode.
		if (!resumed) {
			return;
		}
		// Null, empty and whitespace-only results all count as no code: "  " trims to empty and
		// leads to a retry.
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
			statusView.setText("未识别到二维码，请将二维码放入画面内");
			scheduleRetry();
			return;
		}
		handleDecode(text.trim());
	}

	/** A code was read: ask the server which merchant it belongs to. */
	private void handleDecode(final String code) {
		Log.i(tag, "decoded: " + code);
		scannedCode = code;
		// Set before the request goes out, so requestDecode, the preview tap and onResume all stay
		// idle until the reply or a failure.
		waitingReply = true;
		handler.removeCallbacks(retryRunnable);
		statusView.setText("扫描成功，正在查询商家...");
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				Gson gson = new Gson();
				// svcCont is itself JSON text nested as a string inside the packet's JSON, so the
				// request carries {"vCode": code} escaped within it.
				Map<String, String> cont = new LinkedHashMap<String, String>();
				cont.put(CODE_FIELD, code);
				CommPacket commPacket = new CommPacket();
				commPacket.setSvcCont(gson.toJson(cont));
				NotificationService.getmXMPPManager().requestServerData(gson.toJson(commPacket), REQUEST_NAME);
			}

			@Override
			public void preProccessFailed(int failType) {
				// 101 and 102 each show their own toast; any other failure type reaches scanFailed
				// with no message.
				switch (failType) {
				case 101:
					Toast.makeText(CaptureActivity.this, R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(CaptureActivity.this, R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				scanFailed();
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/** The lookup failed: leave the code and wait for a tap to scan again. */
	private void scanFailed() {
		waitingReply = false;
		scannedCode = null;
		statusView.setText("点击画面重新扫描");
	}

	/**
	 * Handles a successful reply: keeps the reply text and the code, then goes back to the main
	 * screen bound to the merchant.
	 *
	 * @return false when the reply names no merchant
	 */
	private boolean bindMerchant(String reply, CommPacket commPacket) {
		SweepResult sweepResult;
		try {
			// Parsed here the same way MyApplication.isBangdingSuccess parses the stored value,
			// so a value that would break it there is never stored.
			sweepResult = new Gson().fromJson(commPacket.getSvcCont(), SweepResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// A reply with isSuccess "1" but no company in its svcCont returns false here, and
		// MyReceiver then shows the not-found toast and calls scanFailed.
		if (sweepResult == null || sweepResult.getCompanyBean() == null) {
			return false;
		}
		// Both prefs are written before MainSlidingActivity starts, so it can read them when it
		// opens; the stored text is the whole reply, not only svcCont.
		MSharePrefsUtils.storePrefs(PREFS_SWEEP_COMPANY_RESULT, reply, getApplicationContext());
		// The register form shows this value from its second character on (substring(1)).
		MSharePrefsUtils.storePrefs(PREFS_INVITATION_CODE, scannedCode, getApplicationContext());
		Toast.makeText(this, "扫描成功", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, MainSlidingActivity.class);
		// CLEAR_TOP brings back an existing MainSlidingActivity and drops any activities above it;
		// finish() also removes this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		return true;
	}

	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter(BACK_ACTION);
				receiver = new MyReceiver();
				// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps
				// cannot deliver to it; older versions use the plain overload.
				if (Build.VERSION.SDK_INT >= 33) {
					this.registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					this.registerReceiver(receiver, localIntentFilter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void stopReceiver() {
		// A failure to unregister is only logged, and the field is cleared either way, so
		// startReceiver could register again.
		if (receiver != null) {
			try {
				this.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			receiver = null;
		}
	}

	/**
	 * A non-static inner class, so it can read waitingReply and call bindMerchant and scanFailed
	 * on this activity.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replies that arrive when no lookup is pending, such as one after scanFailed, are
			// ignored.
			if (!BACK_ACTION.equals(intent.getAction()) || !waitingReply) {
				return;
			}
			try {
				String code = intent.getStringExtra("ResultCode");
				// Only ResultCode "1" leads on to parsing the packet, and success still needs
				// isSuccess "1" and a company accepted by bindMerchant. Every other path, thrown
				// exceptions included, ends in a toast and scanFailed.
				if ("1".equals(code)) {
					String reply = intent.getStringExtra(RESPONSE_MODEL);
					CommPacket commPacket = TextUtils.isEmpty(reply) ? null
							: new Gson().fromJson(reply, CommPacket.class);
					if (commPacket != null && "1".equals(commPacket.getIsSuccess())) {
						// Returning here skips scanFailed, so waitingReply stays true while the
						// activity finishes.
						if (bindMerchant(reply, commPacket)) {
							return;
						}
						Toast.makeText(CaptureActivity.this, "未找到该二维码对应的商家", Toast.LENGTH_SHORT).show();
					} else if (commPacket != null && !TextUtils.isEmpty(commPacket.getErrorText())) {
						Toast.makeText(CaptureActivity.this, commPacket.getErrorText(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CaptureActivity.this, "未找到该二维码对应的商家", Toast.LENGTH_SHORT).show();
					}
				} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
					Toast.makeText(CaptureActivity.this, getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CaptureActivity.this, "扫描失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CaptureActivity.this, "扫描失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			scanFailed();
		}
	}

	/** Decodes one frame off the main thread. */
	private final class DecodeTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected String doInBackground(Bitmap... frames) {
			// Missing or null input yields null, which onDecodeFinished treats like a frame with
			// no code.
			if (frames == null || frames.length == 0 || frames[0] == null) {
				return null;
			}
			return decode(frames[0]);
		}

		@Override
		protected void onPostExecute(String text) {
			onDecodeFinished(this, text);
		}
	}

	/**
	 * Reads a QR code from a bitmap with ZXing.
	 *
	 * @return the code's text, or null when the bitmap holds no readable QR code
	 */
	static String decode(Bitmap bitmap) {
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			if (width <= 0 || height <= 0) {
				return null;
			}
			// One int per pixel, so a 640x480 frame needs 307200 ints; getPixels fills them row by
			// row with the width as stride.
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

			// The hints limit decoding to QR codes, allow the slower, more thorough search, and
			// read byte content as UTF-8.
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
			formats.add(BarcodeFormat.QR_CODE);
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

			MultiFormatReader reader = new MultiFormatReader();
			reader.setHints(hints);
			try {
				// HybridBinarizer is tried first; the finally reset clears the reader's state
				// before the second attempt reuses the same reader and hints.
				Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				return result.getText();
			} catch (ReaderException e) {
				// Try the other binarizer before giving up on this frame.
			} finally {
				reader.reset();
			}
			try {
				// GlobalHistogramBinarizer gives the same frame a second chance; failing here too
				// means the frame holds no readable code.
				Result result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
				return result.getText();
			} catch (ReaderException e) {
				return null;
			} finally {
				reader.reset();
			}
		} catch (Exception e) {
			// Any other exception is logged and reported as no code, so the scan loop keeps
			// retrying instead of stopping.
			Log.w(tag, "decode failed", e);
			return null;
		}
	}
}

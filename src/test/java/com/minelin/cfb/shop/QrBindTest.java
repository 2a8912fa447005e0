/*
 * Tests binding a guest to a merchant through the scan screen. frame() renders a code into a PNG
 * file and puts the file's path in the camera.frame property, where the scan screen gets its
 * image; the class runs with Robolectric's native graphics so that image's pixels are real.
 * scanner() opens the scan screen from the side menu. On success the app reopens the main screen
 * with the shop tab shown and stores the invitation code. A blank frame only updates the status
 * text, and an unknown code shows a toast and stores nothing.
 */
package com.minelin.cfb.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.utils.MSharePrefsUtils;

/** Bind to a merchant by scanning its QR code (side menu 扫一扫 -> CaptureActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrBindTest {

	@After
	public void tearDown() {
		TestBackend.stop();
		System.clearProperty("backend.route");
		// frame() sets this property, so it is cleared with the route.
		System.clearProperty("camera.frame");
	}

	/** A PNG holding the code's QR symbol (or a blank image for null) for the camera stand-in. */
	public static void frame(String code) throws Exception {
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		// The symbol is encoded at the image's size, so matrix cell (x, y) maps to pixel (x, y).
		BitMatrix m = code == null ? null : new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				// Dark modules are black (0) and the rest white (0xFFFFFF); with a null code every
				// pixel stays white.
				img.setRGB(x, y, m != null && m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File f = File.createTempFile("frame", ".png");
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		// Each call replaces the property, so the second frame in a test overrides the first.
		System.setProperty("camera.frame", f.getAbsolutePath());
	}

	static String pref(String key) {
		return MSharePrefsUtils.getStringPrefs(key, RuntimeEnvironment.getApplication());
	}

	static Activity scanner(MainSlidingActivity main) throws Exception {
		main.getSlidingMenu().showMenu();
		main.findViewById(R.id.layout_scan_code).performClick();
		return AppDriver.next();
	}

	@Test
	public void scanningAMerchantsCodeBindsTheGuestToIt() throws Exception {
		MainSlidingActivity main = MerchantListTest.start("B");
		// Before binding, the shop tab is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.rb_1).getVisibility());
		frame("CFB2002");
		scanner(main);
		// A successful scan opens a new main screen, on which the tab is checked.
		MainSlidingActivity bound = (MainSlidingActivity) AppDriver.next();
		assertTrue(ShadowToast.showedToast("扫描成功"));
		assertEquals("CFB2002", pref("invitation_code"));
		RadioButton tab = (RadioButton) bound.findViewById(R.id.rb_1);
		assertEquals(View.VISIBLE, tab.getVisibility());
		assertEquals("路路通", tab.getText().toString());
	}

	@Test
	public void aFrameWithoutACodeOrAnUnknownCodeBindsNothing() throws Exception {
		MainSlidingActivity main = MerchantListTest.start("B");
		frame(null);
		Activity scan = scanner(main);
		AppDriver.runUntil("no code", () -> ((android.widget.TextView) scan.findViewById(R.id.status_view)).getText()
				.toString().startsWith("未识别到二维码"));

		frame("NOSUCHCODE");
		Activity again = scanner(main);
		AppDriver.runUntil("unknown code", () -> "未找到该二维码对应的商家".equals(ShadowToast.getTextOfLatestToast()));
		// A null pref means the unknown code left no bound merchant stored.
		assertNull(pref("sweep_company_result"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The second scan screen is still open, so it is finished here.
		again.finish();
	}
}

/*
 * Robolectric tests drive MainActivity through its Fix button, the result dialog it opens, that
 * dialog's positive button and the Exit menu item, and check the effects in files under
 * target/device. The fix tests first break a target path on purpose to force the failure dialog,
 * then clear it and compare both written files byte for byte with the raw resources. JUnit makes a
 * new test instance per test, so each test gets its own activity.
 */
package itz.cod3r.mtk0x10;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Set up per test instance, so every test starts from a newly created, started and resumed
	 * activity.
	 */
	private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
	private static final String DEVICE = "target/device/", NVRAM = DEVICE + "data/nvram/APCFG/APRDEB/";

	private AlertDialog tapFix() {
		activity.findViewById(R.id.fix).performClick();
		// Takes the most recently shown dialog, which the tests treat as the one this click
		// opened.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String title(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
	}

	// The app does not wait for su -c: wait, with a bound, for what it writes.
	private static byte[] await(File file, int size) throws Exception {
		// Polls at most 100 times at 50 ms, about five seconds, stopping once the file holds size
		// bytes; a missing file has length 0, so the loop keeps waiting.
		for (int i = 0; i < 100 && file.length() < size; i++) Thread.sleep(50);
		return Files.readAllBytes(file.toPath());
	}

	private void assertWritten(int raw, String name) throws Exception {
		byte[] expected = activity.getResources().openRawResource(raw).readAllBytes();
		assertArrayEquals(expected, Files.readAllBytes(new File(NVRAM + name).toPath()));
	}

	@Test
	public void opensWithActionBarAndFixButton() {
		assertTrue(activity.getSupportActionBar().isShowing());
		assertEquals("Fix", ((TextView) activity.findViewById(R.id.fix)).getText().toString());
	}

	@Test
	public void fixWritesBothImagesThroughSu() throws Exception {
		File wifi = new File(NVRAM + "WIFI");
		// Putting a directory where WIFI should be written makes the first tap report failure.
		wifi.delete();
		wifi.mkdirs();
		assertEquals("Something went wrong!", title(tapFix()));
		wifi.delete();
		new File(NVRAM + "WIFI_CUSTOM").delete();
		assertEquals("Successful", title(tapFix()));
		assertWritten(R.raw.wifi, "WIFI");
		assertWritten(R.raw.wifi_custom, "WIFI_CUSTOM");
	}

	@Test
	public void fixFailsWhenACopyCannotBeMade() {
		// A directory named after the raw resource id in the cache dir stands in the way of the
		// copy the fix makes there.
		new File(activity.getCacheDir(), R.raw.wifi + "").mkdirs();
		assertEquals("Something went wrong!", title(tapFix()));
	}

	@Test
	public void rebootRunsSu() throws Exception {
		File log = new File(DEVICE + "su.log");
		log.delete();
		tapFix().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper by the click before waiting on su.log.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("reboot now\n", new String(await(log, "reboot now\n".length())));
	}

	@Test
	public void exitFinishesTheActivity() {
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.fix)).getMenu();
		activity.onCreateOptionsMenu(menu);
		MenuItem exit = menu.findItem(R.id.action_exit);
		assertEquals("Exit", exit.getTitle().toString());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, exit);
		assertTrue(activity.isFinishing());
	}
}

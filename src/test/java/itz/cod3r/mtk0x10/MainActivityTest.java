package itz.cod3r.mtk0x10;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

	@Test
	public void opensWithActionBarAndFixButton() {
		assertTrue(activity.getSupportActionBar().isShowing());
		assertEquals("Fix", ((TextView) activity.findViewById(R.id.fix)).getText().toString());
	}
}

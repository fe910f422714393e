/*
 * Checks that the device provider keeps one row per MAC address and that an update reaches the
 * data read through the ContentResolver.
 */
package com.obroria.alcohol.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.obroria.alcohol.model.AlcoholDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlcoholDeviceProviderTest {
	@Test
	public void devicesAreKeptOnePerMacAndReadBackThroughTheResolver() {
		Context context = RuntimeEnvironment.getApplication();
		AlcoholDeviceProvider provider = new AlcoholDeviceProvider(context);
		AlcoholDevice device = new AlcoholDevice(context);
		device.setMac("AA:BB:CC:DD:EE:FF");
		device.setDeviceId("112233445566");
		provider.insertDevice(device);
		// A second insert of the same MAC must not add a row.
		provider.insertDevice(device);
		device.setDeviceId("414243441234");
		device.setStatus(2);
		// The update matches the stored row by MAC and replaces the id and status.
		provider.updateDevice(device);
		// Reading through the resolver goes through the provider's URI and not through the helper
		// object.
		Cursor c = context.getContentResolver().query(AlcoholDeviceProvider.CONTENT_URI,
				new String[] { "device_id", "device_status" }, "device_mac is not null", null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("414243441234", c.getString(0));
		assertEquals(2, c.getInt(1));
		c.close();
	}
}

/*
 * Checks that the query and count builders frame the given six-byte address and close each frame
 * with its byte-sum checksum and 16.
 */
package com.obroria.alcohol.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexCommandsTest {
	@Test
	public void framesCarryTheAddressAndTheLowByteOfTheirSum() {
		// 68+11+22+33+44+55+66+68+04+03+00+04+FF+01 = 0x440: checksum 40.
		assertEquals("681122334455666804030004FF014016",
				HexCommands.buildQueryCommand("112233445566"));
		assertEquals("68112233445566680102000490CC16",
				HexCommands.buildCountCommand("112233445566"));
	}
}

/*
 * Checks that GetSeed maps each hex digit, in either case, to its value once dashes are dropped,
 * and that GetDateWith gives at least six digits that stay the same within one second.
 */
package com.velratro.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class GetUuidOneTest {
	@Test
	public void seedIsTheHexDigits() {
		assertArrayEquals(new int[] { 0, 9, 10, 15, 1 }, GetUuidOne.GetSeed("09aF-1"));
	}

	@Test
	public void codeDependsOnSeedAndSecond() {
		int[] seed = GetUuidOne.GetSeed("0123-4567");
		Date time = new Date(1700000000000L);
		String code = GetUuidOne.GetDateWith(seed, time);
		assertTrue(code, code.matches("\\d{6,}"));
		// 999 ms later is still the same second, so the code is the same; 30 s later, or a seed
		// that differs in one digit, gives a different code.
		assertEquals(code, GetUuidOne.GetDateWith(seed, new Date(1700000000999L)));
		assertNotEquals(code, GetUuidOne.GetDateWith(seed, new Date(1700000030000L)));
		assertNotEquals(code, GetUuidOne.GetDateWith(GetUuidOne.GetSeed("0123-4568"), time));
	}
}

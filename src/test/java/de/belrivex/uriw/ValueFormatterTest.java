/*
 * Checks how ValueFormatter shortens amounts to k, m and b, and turns minutes or milliseconds into
 * d, h, m and s parts.
 */
package de.belrivex.uriw;

import de.belrivex.uriw.util.ValueFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Amounts and times as the city and the building dialogs show them (in the host's locale, en-US). */
@RunWith(RobolectricTestRunner.class)
public class ValueFormatterTest {

	@Test
	public void amountsAndTimesAreShortened() {
		assertEquals("1000", ValueFormatter.formatAmount(1000));
		assertEquals("1.5k", ValueFormatter.formatAmount(1500));
		// 25400 shows no decimal, unlike 1500, which shows 1.5k.
		assertEquals("25k", ValueFormatter.formatAmount(25400));
		assertEquals("2.5m", ValueFormatter.formatAmount(2500000));
		assertEquals("1.2b", ValueFormatter.formatAmount(1200000000));
		// minutes
		assertEquals("0s", ValueFormatter.formatTime(0f));
		// 90.5 minutes is 1h 30m 30s, with a trailing space; 0 gives "0s" without one.
		assertEquals("1h 30m 30s ", ValueFormatter.formatTime(90.5f));
		// milliseconds
		assertEquals("0s", ValueFormatter.formatTimestamp(999));
		// 26 h 3 m 4 s shows as 1d 2h 3m 4s.
		assertEquals("1d 2h 3m 4s ", ValueFormatter.formatTimestamp(((26 * 60 + 3) * 60 + 4) * 1000L));
	}
}

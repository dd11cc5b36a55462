/*
 * Checks PlayMode's cycle LIST_LOOP, SINGLE_LOOP, SHUFFLE and back, and that fromString matches
 * exact names in any case, giving LIST_LOOP for null, blank or other text.
 */
package com.vellevex.pixelbeat.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PlayModeTest {
	@Test
	void cyclesAndWraps() {
		assertEquals(PlayMode.SINGLE_LOOP, PlayMode.LIST_LOOP.next());
		assertEquals(PlayMode.SHUFFLE, PlayMode.SINGLE_LOOP.next());
		assertEquals(PlayMode.LIST_LOOP, PlayMode.SHUFFLE.next());
	}

	@Test
	void parsesNamesIgnoringCaseAndFallsBackToList() {
		assertEquals(PlayMode.SHUFFLE, PlayMode.fromString("shuffle"));
		assertEquals(PlayMode.SINGLE_LOOP, PlayMode.fromString("SINGLE_LOOP"));
		assertEquals(PlayMode.LIST_LOOP, PlayMode.fromString(null));
		assertEquals(PlayMode.LIST_LOOP, PlayMode.fromString(" "));
		assertEquals(PlayMode.LIST_LOOP, PlayMode.fromString("Single"));
	}
}

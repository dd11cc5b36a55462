/*
 * The playback order choices, each with a short label for display. next cycles through them in
 * declaration order. fromString parses a stored name case-insensitively and falls back to
 * LIST_LOOP.
 */
package com.vellevex.pixelbeat.audio;

public enum PlayMode {
	LIST_LOOP("List"),
	SINGLE_LOOP("Single"),
	SHUFFLE("Shuffle");

	private final String label;

	PlayMode(String label) {
		this.label = label;
	}

	public String label() {
		return label;
	}

	public PlayMode next() {
		PlayMode[] values = values();
		// Wraps around, so SHUFFLE goes back to LIST_LOOP.
		return values[(ordinal() + 1) % values.length];
	}

	/**
	 * Null, blank or unknown names all give LIST_LOOP.
	 */
	public static PlayMode fromString(String value) {
		if (value == null || value.isBlank()) {
			return LIST_LOOP;
		}

		for (PlayMode mode : values()) {
			if (mode.name().equalsIgnoreCase(value)) {
				return mode;
			}
		}

		return LIST_LOOP;
	}
}

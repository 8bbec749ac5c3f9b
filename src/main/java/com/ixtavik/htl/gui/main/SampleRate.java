/*
 * Lists the supported sample rates, each with a display label, plus NO_CHANGE for keeping the
 * source rate.
 */
package com.ixtavik.htl.gui.main;

import java.util.Locale;

/** Sample rates for PCM audio files. */
public enum SampleRate {
	
	NO_CHANGE(-1,"No change"),
	HZ_44100(44100),
	HZ_48000(48000),
	HZ_88200(88200),
	HZ_96000(96000),
	HZ_176400(176400),
	HZ_192000(192000),
	HZ_352800(352800),
	HZ_384000(384000);
	
	private final int hz;
	private final String label;
	
	SampleRate(int sampleRate) {
		// The en-us locale forces a decimal point: 44100 becomes 44.1 and prints "44.1 kHz", and
		// 352800 prints "352.8 kHz".
		this(sampleRate, String.format(new Locale("en","us"),"%3.1f kHz", sampleRate/1000.0));
	}
	
	SampleRate(int sampleRate, String name) {
		this.hz = sampleRate;
		this.label = name;
	}
	
	public int getHz() {
		return this.hz;
	}

	/**
	 * Linear search; -1 returns NO_CHANGE, and any rate not listed returns null.
	 */
	public static SampleRate fromHz(int sampleRate) {
		for(SampleRate value : values()) {
			if(value.getHz() == sampleRate) {
				return value;
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		return this.label;
	}
}

/*
 * Collects the distinct sample rates, channel counts and bit depths that one mixer supports for a
 * fixed encoding and byte order. Each add method ignores duplicates and keeps first-insertion
 * order. The getters return read-only live views of those lists. A null Mixer.Info stands for
 * having no output device.
 */
package app.audio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Mixer;

public class MixerCapabilities {
	private final AudioFormat.Encoding encoding;
	private final List<Integer> sampleRates;
	private final List<Integer> channelCounts;
	private final List<BitDepth> bitDepths;
	private final boolean bigEndian;
	private final Mixer.Info mixerInfo;

	public MixerCapabilities(final Mixer.Info mixerInfo,
			final AudioFormat.Encoding encoding, final boolean bigEndian) {
		this.mixerInfo = mixerInfo;
		this.encoding = encoding;
		this.bigEndian = bigEndian;
		this.sampleRates = new ArrayList<>(0);
		this.channelCounts = new ArrayList<>(0);
		this.bitDepths = new ArrayList<BitDepth>(0);
	}

	public void addSampleRate(final int sampleRate) {
		// The contains check is a linear scan using Integer.equals, so adding 44100 twice keeps a
		// single entry.
		if (!sampleRates.contains(sampleRate)) {
			sampleRates.add(sampleRate);
		}
	}

	public void addChannelCount(final int channels) {
		if (!channelCounts.contains(channels)) {
			channelCounts.add(channels);
		}
	}

	public void addBitDepth(final BitDepth bitsPerSample) {
		if (!bitDepths.contains(bitsPerSample)) {
			bitDepths.add(bitsPerSample);
		}
	}

	// Getters ==================================================================
	public Mixer.Info getMixerInfo() {
		return mixerInfo;
	}

	public List<Integer> getSampleRates() {
		// The view tracks later additions made through the add methods, but callers cannot modify
		// the list through it.
		return Collections.unmodifiableList(sampleRates);
	}

	public List<Integer> getChannelCounts() {
		return Collections.unmodifiableList(channelCounts);
	}

	public List<BitDepth> getBitDepths() {
		return Collections.unmodifiableList(bitDepths);
	}

	@Override
	public String toString() {
		if (mixerInfo != null) {
			return mixerInfo.getName();
		} else {
			// Shown for the capabilities with a null mixer, such as the shared default set.
			return "No Audio Output";
		}
	}
}

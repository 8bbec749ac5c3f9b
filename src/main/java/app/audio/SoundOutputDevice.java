/*
 * Final output stage that plays decoded blocks through a PcmAudioPlayer. prepare() must run before
 * nextBlock(), since it picks the mixer and creates the line. It scans for mixers supporting the
 * listed rates, channels and depths, with the static default capabilities placed last. Each
 * nextBlock() pulls a block from the source, configures the line from the source format on first
 * use, and writes the samples.
 */
package app.audio;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class SoundOutputDevice extends OutputUnit {

	/**
	 * These arrays both drive the mixer scan and fill defaultCapabilities.
	 */
	private static final int[] SUPPORTED_SAMPLE_RATES = {44100, 48000, 88200,
			96000, 176400, 192000, 352800, 384000};
	private static final int[] SUPPORTED_CHANNELS = {2};
	private static final BitDepth[] SUPPORTED_BIT_DEPTHS = new BitDepth[]{
			BitDepth.BIT_16, BitDepth.BIT_24};
	/**
	 * Shared by all instances: signed PCM, little-endian, with a null mixer. Its toString is "No
	 * Audio Output".
	 */
	public static final MixerCapabilities defaultCapabilities
			= new MixerCapabilities(null, AudioFormat.Encoding.PCM_SIGNED, false);

	private PcmAudioPlayer line;
	private MetaInformation audioInfo;

	private LinkedList<MixerCapabilities> outputCapabilities;

	private Mixer.Info mixerInfo;

	// default format configuration
	// ============================================================
	static {
		for (BitDepth bits : SUPPORTED_BIT_DEPTHS) {
			defaultCapabilities.addBitDepth(bits);
		}
		for (int sample : SUPPORTED_SAMPLE_RATES) {
			defaultCapabilities.addSampleRate(sample);
		}
		for (int channel : SUPPORTED_CHANNELS) {
			defaultCapabilities.addChannelCount(channel);
		}
	}

	public SoundOutputDevice() {
		super();
	}

	@Override
	public void prepare() {
		outputCapabilities = new LinkedList<>();
		outputCapabilities.addAll(MixerScanner.findMatchingMixers(SourceDataLine.class,
				SUPPORTED_SAMPLE_RATES,
				SUPPORTED_CHANNELS,
				SUPPORTED_BIT_DEPTHS,
				false));
		// Appended after the scan results, so getFirst picks a scanned mixer when any exists. With
		// no matches the list is just [default], and mixerInfo becomes null.
		outputCapabilities.add(defaultCapabilities);
		mixerInfo = outputCapabilities.getFirst().getMixerInfo();
		line = new PcmAudioPlayer(mixerInfo);
	}

	@Override
	public void reset() {
		// The null check covers reset() being called before prepare().
		if (line != null) {
			line.close();
		}
	}

	@Override
	public AudioBlock nextBlock() {
		AudioBlock block = readSourceBlock(1024);
		// The source format is fetched once. Later calls reuse it, and it serves as both arguments
		// to configure.
		if (audioInfo == null) {
			audioInfo = getSourceFormat();
			line.configure(audioInfo, audioInfo);
		}
		// An empty block is returned as-is, without starting the line or writing to it.
		if (block instanceof EmptyAudioBlock) {
			return block;
		}
		try {
			// startLine runs for every non-empty block. A LineUnavailableException is only logged,
			// and the write below still happens.
			line.startLine();
		} catch (LineUnavailableException ex) {
			Logger.getLogger(SoundOutputDevice.class.getName()).log(Level.SEVERE, null,
					ex);
		}
		line.writeSamples(block);
		return block;
	}
}

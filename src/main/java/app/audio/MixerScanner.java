/*
 * Probes each installed mixer with every signed PCM format made from the given sample rates,
 * channel counts and bit depths. It keeps only the mixers that report at least one working value
 * for all three.
 */
package app.audio;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;

public class MixerScanner {

    public static <C extends DataLine> List<MixerCapabilities> findMatchingMixers(Class<C> lineType,
                                                                                  int[] sampleRates, int[] channels,
                                                                                  BitDepth[] bitsPerSamples,
                                                                                  boolean bigEndian) {

        List<MixerCapabilities> mixerSet = new ArrayList<>(0);

        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            // Every mixer starts a new capability set with the requested byte order.
            MixerCapabilities settings = new MixerCapabilities(mixerInfo, AudioFormat.Encoding.PCM_SIGNED, bigEndian);
            for (int sampleRate : sampleRates) {
                for (int channel : channels) {
                    for (BitDepth bitsPerSample : bitsPerSamples) {
                        // The frame size is channels times bytes per sample, and the frame rate
                        // equals the sample rate. Example: 2 channels at a 3-byte depth give
                        // 6-byte frames.
                        AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, sampleRate,
                                bitsPerSample.getBits(), channel, channel * bitsPerSample.getBytes(),
                                (float) sampleRate, bigEndian);
                        DataLine.Info info = new DataLine.Info(lineType, format);

                        // A format counts only if the line is supported and actually opens.
                        // Try-with-resources closes the line again straight after the check.
                        if (AudioSystem.getMixer(mixerInfo).isLineSupported(info)) {
                            try (DataLine dataLine = (DataLine) AudioSystem.getMixer(mixerInfo).getLine(info)) {
                                dataLine.open();
                                // Values are recorded on each axis separately, so a mixer that
                                // lists 2 channels and 96000 Hz may not accept both together.
                                settings.addBitDepth(bitsPerSample);
                                settings.addChannelCount(channel);
                                settings.addSampleRate(sampleRate);
                            } catch (LineUnavailableException e) {
                                // Ignore this exception.
                            }
                        }
                    }
                }
            }
            // A mixer on which no combination opened has all three sets empty and is left out.
            if (!settings.getBitDepths().isEmpty() && !settings.getChannelCounts().isEmpty()
                    && !settings.getSampleRates().isEmpty()) {
                mixerSet.add(settings);
            }
        }
        return mixerSet;
    }

}

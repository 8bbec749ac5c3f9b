/*
 * Builds and controls the playback chain for one track. A decoder tries several format sources,
 * and its output feeds a live source, then a demo limiter in free license mode. After that come a
 * reverb effect, a ditherer set to the decoder's output bit depth, and the sound output device.
 * Settings are forwarded to the reverb effect, and progress and playing state are written to the
 * TrackEntry.
 */
package app.audio;

import java.io.File;

import com.ixtavik.htl.gui.main.EncodingSettings;
import com.ixtavik.htl.gui.main.SampleRate;
import com.ixtavik.htl.gui.main.TrackEntry;

public class TrackPlayer {
    /**
     * This rate is passed only to the DSD source.
     */
    private static final SampleRate DEFAULT_SAMPLE_RATE = SampleRate.HZ_352800;
    private final OutputUnit player;
    private EncodingSettings config;
    private ReverbEffect effect;
    private TrackEntry trackItem;

    public TrackPlayer(TrackEntry tableItem, EncodingSettings configModel) throws TranscodeException {
        // config is assigned before createEngine, because createEngine ends by calling
        // applyConfig(config).
        this.config = configModel;
        this.trackItem = tableItem;
        player = createEngine(tableItem.getFile());
    }

    private OutputUnit createEngine(File audioFile) throws TranscodeException {
        ChainBuilder processorBuilder = new ChainBuilder();
        AudioDecoder audioController = new AudioDecoder(
                new WavFileSource(),
                new AiffFileSource(),
                new Mp3FileSource(),
                new WaveFileSource(),
                new FlacCodec(),
                new M4aDecoder(),
                new DsdFileSource(DEFAULT_SAMPLE_RATE.getHz()));
        // If open returns false, a TranscodeException naming the file is thrown before any chain
        // stage is built.
        if (!audioController.open(audioFile.getAbsolutePath())) {
            throw new TranscodeException("Cannot play " + audioFile);
        }
        // Stages run in the order they are added, so the reverb and ditherer act after any demo
        // limiting.
        processorBuilder.add(new LiveAudioSource(audioController));
        if (ActivationManager.getInstance().getState() == LicenseMode.FREE) {
            processorBuilder.add(new DemoLimiter(false));
        }
        // The effect is kept in a field because applyConfig and close use it after construction.
        effect = new ReverbEffect(audioController.getOutputFormat().getSampleRate());
        processorBuilder.add(effect);
        processorBuilder.add(new Ditherer(NoiseShaping.NO, audioController.getOutputFormat().getBitDepth().getBits()));
        processorBuilder.add(new SoundOutputDevice());
        OutputUnitWrapper buildProcessorEngine = processorBuilder.build();
        // This call must come after effect is assigned, otherwise applyConfig would dereference
        // null.
        applyConfig(config);
        return buildProcessorEngine;

    }

    public OutputUnit getEngine() {
        return player;
    }

    public void advanceTrack(){
        // Each call advances the entry's progress by exactly one.
        trackItem.setPlayerProgress(trackItem.getPlayerProgress() + 1);
    }

    public void setPlaying(boolean playing){
        trackItem.setPlaying(playing);
    }

    public void applyConfig(EncodingSettings configModel) {
        this.config = configModel;
        effect.setVolumeDb(configModel.getVolume());
        effect.setBypass(configModel.isBypass());
        effect.setStrength(configModel.getStrength());
        // setStereoWidth receives the delay setting.
        effect.setStereoWidth(configModel.getDelay());
        // Transcoding is always switched off on this playback path.
        effect.setTranscoding(false);
    }

    public void close() {
        // The engine is closed first and the effect reset afterwards. System.gc() only requests a
        // collection.
        player.close();
        effect.reset();
        System.gc();
    }
}

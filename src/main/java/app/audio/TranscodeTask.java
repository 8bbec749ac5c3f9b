/*
 * Preprocesses one track. It decodes the file, passes the audio through an optional free-mode
 * limiter and a reverb stage, and writes the result into a temporary file. produceItem first waits
 * for a shared semaphore permit. It then builds the chain, pulls blocks until the end of the
 * track, and reports progress in steps of one percent. On success the temp file, reverb scaling
 * factor and output format are handed to the track entry for the next stage. On error the entry is
 * marked ERROR.
 */
package app.audio;

import java.io.IOException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

import com.ixtavik.htl.gui.main.EncodingSettings;
import com.ixtavik.htl.gui.main.JobState;
import com.ixtavik.htl.gui.main.SampleRate;
import com.ixtavik.htl.gui.main.TrackEntry;

public class TranscodeTask extends ItemWorkerTask implements StepIncrementer {

	/**
	 * Passed as a rate in Hz to the DSD source.
	 */
	private static final SampleRate sampleRate = SampleRate.HZ_352800;

	private final ChainBuilder events = new ChainBuilder();
	/**
	 * The decoder is built from one source per supported container or codec and is reset after
	 * each run.
	 */
	private final AudioDecoder decoder = new AudioDecoder(
				new WavFileSource(), new AiffFileSource(),
				new Mp3FileSource(), new WaveFileSource(), new FlacCodec(),
				new M4aDecoder(), new DsdFileSource(sampleRate.getHz()));
	private ReverbEffect reverb;

	private TempFile tempFile;

	public TranscodeTask(TrackEntry item, EncodingSettings configModel, CoreController controller) {
		super(item, configModel, controller);
	}

	@Override
	public TrackEntry produceItem() throws Exception {
		synchronized (getSemaphore()) {
			// Waits on the semaphore's monitor until a permit is taken or the task becomes
			// inactive. An interrupt returns the entry unchanged.
			while (!getSemaphore().tryAcquire() && isActive()) {
				try {
					getSemaphore().wait();
				} catch (InterruptedException ie) {
					return getItem();
				}
			}
		}

		// Registers this task as the incrementer, so progress advances reach advance().
		setIncrementer(this);

		// check if file is compatible with process
		if (!decoder.open(getItem().getFile().getAbsolutePath())) {
			getItem().setState(JobState.ERROR);
			return getItem();
		}

		// create temporary file object for processed audio
		try {
			tempFile = new TempFile();
		} catch (IOException ex) {
			getItem().setState(JobState.ERROR);
			// The decoder was opened above, so it is reset before returning.
			decoder.reset();
			return getItem();
		}

		// try to read meta tags from current file
		try {
			AudioFile audioFile = AudioFileIO.read(getItem().getFile());
			getItem().setTags(audioFile.getTag());
		} catch (CannotReadException | IOException | ReadOnlyFileException | InvalidAudioFrameException | TagException ex) {
			// Unreadable tags are not fatal; the track continues with null tags.
			getItem().setTags((Tag) null);
		}

		events.add(new LiveAudioSource(decoder));
		getConfigModel().setMetaInfo(decoder.getOutputFormat());

		// check if trial mode is on
		if (ActivationManager.getInstance().getState() == LicenseMode.FREE) {
			events.add(new FreeModeLimiter());
		}
		reverb = new ReverbEffect(decoder.getOutputFormat().getSampleRate());
		events.add(reverb);
		// The temp file is added last, so it receives the output of every stage before it.
		events.add(tempFile);
		OutputUnit preProcessor = events.build();

		reverb.setVolumeDb(0.0);
		reverb.setBypass(false);
		reverb.setStrength(getConfigModel().getStrength());
		reverb.setStereoWidth(getConfigModel().getDelay());
		reverb.setTranscoding(true);
		
		// Converts the track size in bytes to frames per percent. For example, 10,584,000 bytes at
		// 3 bytes and 2 channels gives 1,764,000 frames, and divided by 100 gives 17,640.
		setStepSize(preProcessor.getFormat().getTrackSize());
		setStepSize(getStepSize() / preProcessor.getFormat().getBitDepth().getBytes());
		setStepSize(getStepSize() / preProcessor.getFormat().getChannelCount());
		setStepSize(getStepSize() / 100);
		setCurrentStep(getStepSize());

		getItem().setState(JobState.PREPROCESSING);
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 3);

		// pull audio events until end of file or thread is interrupted
		eventLoop:
		while (!Thread.currentThread().isInterrupted()) {
			try {
				AudioBlock block = preProcessor.nextBlock();

				// An empty block marks the end of the track. Results are handed over only when the
				// task is still active and not interrupted.
				if (block instanceof EmptyAudioBlock && !Thread.currentThread().isInterrupted() && isActive()) {
					getItem().setPreProgress(100);
					getItem().setState(JobState.WAITING);
					getItem().setScalingFactor(reverb.getScalingFactor());
					getItem().setTransferFile(tempFile.getFile());
					getItem().setTransferMetaData(preProcessor.getFormat());
					break eventLoop;

				}

				setReadCounter(getReadCounter() + block.getFrameCount());
				advanceProgress();

			} catch (Exception ex) {
				// Setting the interrupt flag ends the outer loop condition as well as the labelled
				// break.
				Thread.currentThread().interrupt();
				getItem().setState(JobState.ERROR);
				tempFile.discard();
				break eventLoop;
			}
		}

		// A cancelled task keeps no output.
		if (!isActive()) tempFile.discard();

		preProcessor.close();
		tempFile.cleanup();
		decoder.reset();

		return getItem();
	}

	@Override
	public void advance() {
		// Each call raises the entry's preprocessing progress by one step.
		getItem().incrementPreProgress();
	}

}

package app.audio;

import com.ixtavik.htl.gui.main.SampleRate;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 
 * Opens dff and dsf sources and reads them.
 * DsdFileSource implements a AudioSourceOpener
 * 
 */


@CodecInfo(value = {"dff", "dsf"})
public class DsdFileSource implements AudioSourceOpener {

	// DSD64 sources are always converted to 352800 Hz, whatever rate was asked for.
	private final static SampleRate defaultTargetRate = SampleRate.HZ_352800;
	private File sourceFile;
	private int targetSampleRate;
	private AudioFileReader dsdReader;
	private MetaInformation streamInfo;
	private final ArrayList<AudioFileFactory> readers;

	/**
	 * Default constructor uses provided target sample rate and the default list of readers.
	 *
	 * @param pcmSampleRate
	 */
	public DsdFileSource(int pcmSampleRate) {
		this.targetSampleRate = pcmSampleRate;
		// open tries the factories in this order, so DSDIFF is tried before DSF.
		this.readers = new ArrayList<>(0);
        this.readers.add(new DsdiffFileFactory());
        this.readers.add(new DsfFileFactory());
		this.sourceFile = null;
	}

	/**
	 * Constructor with a filePath, target sample rate and a reader.
	 *
	 * @param filePath
	 * @param pcmSampleRate
	 * @param reader
	 *
	 * @throws FileNotFoundException
	 */

	public DsdFileSource(String filePath, int pcmSampleRate, AudioFileFactory reader) throws FileNotFoundException {
		this(pcmSampleRate);
		this.sourceFile = new File(filePath);
		this.targetSampleRate = pcmSampleRate;
		// Opens a reader for the current source.
		// Sources at 2822400 Hz are read at the default target rate.
		if (reader.readMetadata(sourceFile).getSampleRate() == 2822400) {
			this.dsdReader = new AudioFileReader(sourceFile, defaultTargetRate.getHz(), reader);

		} else {
			this.dsdReader = new AudioFileReader(sourceFile, pcmSampleRate, reader);
		}

		this.streamInfo = dsdReader.getTrackInfo();
	}

	@Override
	public AudioSourceOpener open(String filePath) throws Exception {
		File file = new File(filePath);
		// The first factory that can read the file is used.
		for (var reader : this.readers) {
			if (reader.canRead(file)) {
				return new DsdFileSource(filePath, this.targetSampleRate, reader);
			}
		}
		// Null when no factory can read the file.
		return null;
	}

	@Override
	public int readBytes(byte[] buffer, int offset, int length) {
		if (this.dsdReader != null) {
			return this.dsdReader.read(buffer, offset, length);
		}
		// -1 when no reader was opened, as after the default constructor.
		return -1;
	}

	@Override
	public MetaInformation getMetaData() {
		return this.streamInfo;
	}

	@Override
	public MetaInformation getSourceMetaData() {

		// A copy, so the stored metadata keeps the source's DSD values.
		MutableTrackInfo trackInfoCopy = new MutableTrackInfo<>(this.streamInfo);

		// Sources at 2822400 Hz use the default target rate
		// Otherwise -> only selected sample rate

		if (this.streamInfo.getSampleRate() == 2822400) {
			trackInfoCopy.setSampleRate(defaultTargetRate.getHz());
		} else {
			trackInfoCopy.setSampleRate(this.targetSampleRate);
		}

		// Update sample model
		// Update byterate
		// Update tracksize
		trackInfoCopy.setBitDepth(BitDepth.BIT_24);
		trackInfoCopy.setFormat(SampleEncoding.INT);
		// For example, 3 bytes × 352800 Hz × 2 channels = 2116800 bytes per second.
		trackInfoCopy.setByteRate(BitDepth.BIT_24.getBytes() * trackInfoCopy.getSampleRate() * trackInfoCopy.getChannelCount());
		// DSD bits scaled to the output rate, times three bytes. One second of stereo DSD64
		// (705600 bytes) gives 705600 × 8 × 352800 / 2822400 × 3 = 2116800.
		trackInfoCopy.setTrackSize(this.streamInfo.getTrackSize() * 8 * trackInfoCopy.getSampleRate() / this.streamInfo.getSampleRate() * BitDepth.BIT_24.getBytes());

		return trackInfoCopy;
	}

	@Override
	public void reset() {
		this.dsdReader.close();
	}
}

package app.audio;

import com.ixtavik.flac.encoder.FlacEncoder;
import com.ixtavik.htl.HToLTranscoder;
import com.ixtavik.htl.gui.main.EncodingSettings;
import com.ixtavik.htl.gui.main.JobState;
import com.ixtavik.htl.gui.main.TrackEntry;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.flac.metadatablock.MetadataBlockDataPicture;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentFieldKey;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTagField;

/**
 * Worker task which runs a prepared item through the filter chain, writes the
 * output file (encoding it to flac if configured) and copies the tags of the
 * source to the output file.
 */
public class AudioConvertTask extends ItemWorkerTask implements StepIncrementer {

    /**
     * Delivers the item. produceItem blocks on it, so the task can be queued before the item
     * exists.
     */
    private final Future<TrackEntry> resultFuture;
    private final ChainBuilder filters;
    private FileNameParser outputNamer;
    private EncodedFile encodedFile;
    private FileAudioSource transferSource;


    /**
     * Creates the task for the item which the given future delivers.
     *
     * @param future       the reference to the item which will be processed by
     *                     this task.
     * @param configModel  defines how the output file will be formated and
     *                     prepared
     * @param controller passed on to the worker task
     */
    public AudioConvertTask(Future<TrackEntry> future, EncodingSettings configModel, CoreController controller) {
        // No item is passed here; produceItem sets it from the future.
        super(null, configModel, controller);
        this.resultFuture = future;
        this.filters = new ChainBuilder();
    }


    /**
     * This is the actual processing method. It builds up the filter chain and
     * sets up the progress steps before processing the item.
     *
     * @return the processed item, or null if the item could not be obtained
     * @throws Exception
     */
    @Override
    public TrackEntry produceItem() throws Exception {
        try {
            // Blocks until the item is ready. If the wait is interrupted or producing the item
            // failed, the semaphore is still released and null is returned, so callers must handle
            // a null result.
            setItem(resultFuture.get());
        } catch (InterruptedException | ExecutionException ex) {
            releaseSemaphore();
            return null;
        }
        // Thread.interrupted clears the flag. A cancelled task hands back its item unprocessed
        // after releasing the semaphore.
        if ( Thread.interrupted()) {
            releaseSemaphore();
            return getItem();
        }
        // Items already FINISHED skip the chain and are only returned.
        if (getItem().getState() != JobState.FINISHED) {
            //be aware that this section is not executed if the file is already processed.
            setIncrementer(this);
            // The source must be added first. Each later filter consumes what the one before it
            // produces, so the order of add calls is the processing order.
            transferSource = new FileAudioSource(getItem().getTransferMetaData(), getItem().getTransferFile());
            filters.add(transferSource);
            //scale the data if a factor below 1 is set
            final double scalingFactor = getItem().getScalingFactor();
            // Only attenuation is applied. Factors of 1 or more leave the samples unscaled.
            if (scalingFactor < 1) {
                filters.add(new ScalingFilter(getItem().getScalingFactor()));
            }
            //dither to the bits per sample of the transfer format
            filters.add(new Ditherer(NoiseShaping.NO, getItem().getTransferMetaData().getBitDepth().getBits()));
            if (filters.size() <= 0) {
                filters.add(new ItemWorkerTask.BufferHolder());
            }
            // The base name drops the extension plus one character for the dot, e.g. "song.wav"
            // with "wav" gives "song".
            final String extension = FileUtils.getExtension(getItem().getFile().getName());
            //get the name from the file
            String filename = getItem().getFile().getName();
            //substring the extension away
            filename = filename.substring(0, filename.length() - (extension.length() + 1));
            //keep the path from the file in
            String path = getItem().getFile().getParent();
            // With an output folder set, the item's relative folder is recreated below it.
            // Otherwise the output goes next to the source file.
            if (getConfigModel().isOutputFolderActive()) {
                //re-navigate the file structure
                File base = new File(getConfigModel().getOutputPath());
                String folder;
                try {
                    // this can fail, on root level
                    folder = getItem().getOutputPath().getParent().toString();
                } catch (Exception ex) {
                    // An output path with no parent maps straight onto the base folder.
                    folder = "";
                }
                File newDir = new File(base, folder);
                path = newDir.getAbsolutePath();
                if (!newDir.exists()) {
                    //create directories, if not any
                    newDir.mkdirs();
                }
            }

            // build the representation based on the config model data
            outputNamer = new FileNameParser(getConfigModel(), getItem().getTransferMetaData(), filename);
            // The grammar decides the base name. The extension is appended when the path is built.
            filename = outputNamer.format(getConfigModel().getGrammar());

            switch (getConfigModel().getFileExtension()) {
                case FLAC:
                    //write a temporary wav file, which is encoded to flac afterwards
                    File dir = HToLTranscoder.getWorkspace().acquire();
                    encodedFile = new EncodedFile(dir, FileExtension.WAV);
                    filters.add(encodedFile);
                    break;
                default:
                    // Other formats are written straight to the final path, following the override
                    // setting.
                    encodedFile = new EncodedFile(path + File.separatorChar + filename + "." + getConfigModel().getFileExtension().getExtension(), getConfigModel().getFileExtension(), getConfigModel().isOverrideFile());
                    filters.add(encodedFile);
                    break;
            }

            if (filters.isReady()) {
                OutputUnit postProcessor = filters.build();
                // The track size is divided down to frames per percent. For example, 10,584,000
                // bytes / 2 channels / 2 bytes per sample = 2,646,000 frames, and / 100 = 26,460
                // frames per step.
                setStepSize(postProcessor.getFormat().getTrackSize());
                setStepSize(getStepSize() / postProcessor.getFormat().getChannelCount());
                setStepSize(getStepSize() / postProcessor.getFormat().getBitDepth().getBytes());
                setStepSize(getStepSize() / 100L);
                setCurrentStep(getStepSize());


                getItem().setState(JobState.POSTPROCESSING);
                // Priority 8 lies between Thread.NORM_PRIORITY (5) and Thread.MAX_PRIORITY (10).
                Thread.currentThread().setPriority(8);
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        // Blocks keep arriving until an EmptyAudioBlock ends the stream. Each
                        // block read adds its frame count to the read counter.
                        AudioBlock block = postProcessor.nextBlock();
                        if (!(block instanceof EmptyAudioBlock) || Thread.currentThread().isInterrupted() || ! isActive()) {
                            setReadCounter(getReadCounter() + block.getFrameCount());
                            advanceProgress();
                            continue;
                        }
                        // The wav must be closed before the encoder reads it. encodeToFlac returns
                        // the absolute flac path, which replaces filename for tagging.
                        if (getConfigModel().getFileExtension() == FileExtension.FLAC) {
                            //if flac encoding is enabled,
                            getItem().setState(JobState.ENCODING);
                            encodedFile.close();
                            transferSource.reset();
                            filename = encodeToFlac(encodedFile.getFile().getAbsolutePath(), path + File.separatorChar + filename + "." + getConfigModel().getFileExtension().getExtension(), getConfigModel().getCompressionRate());
                        }
                        encodedFile.close();
                        getItem().setState(JobState.TAGGING);
                        // FLAC output is tagged by the returned path, because encodedFile still
                        // points at the temporary wav.
                        if (getConfigModel().getFileExtension() == FileExtension.FLAC) {
                            //tag flac file by file name
                            copyTags(new File(filename), getItem().getTags());
                        } else {
                            //tag other formats by File
                            copyTags(encodedFile.getFile(), getItem().getTags());
                        }
                        getItem().setProgress(100);
                        getItem().setState(JobState.FINISHED);
                        postProcessor.close();
                    } catch (Exception e) {
                        Thread.currentThread().interrupt();
                        getItem().setState(JobState.ERROR);
                        encodedFile.delete();
                    }
                    // Each iteration either finishes or fails. Only continue returns to the loop
                    // condition.
                    break;
                }
                // An inactive task removes whatever it has written.
                if ( ! isActive() ) {
                    encodedFile.delete();
                }
            } else {
                getItem().setState(JobState.ERROR);
            }
            // Runs after success and after errors alike, so close is called again after the
            // success path.
            encodedFile.close();
            transferSource.reset();
        }
        // Every return of this method releases the semaphore just before it.
        releaseSemaphore();
        return getItem();
    }

    /**
     * Encodes the written wav file to flac and copies the result to the
     * intended destination. It is only executed if the user expects flac
     * output and assumes that the wav file is found on disk.
     *
     * @param wavSource     the path of the wav file written by the current processing volume
     * @param intendedFile the intended destination for the flac file
     * @param compression  the compression rate the user specified
     * @return the absolute path of the written flac file.
     */
    private String encodeToFlac(String wavSource, String intendedFile, int compression) throws Exception {
        String destinationName;
        File flacSource;
        //depending on the settings, override files or just append the file
        destinationName = uniqueFileName(intendedFile);
        //encoding process
        FlacEncoder.create().setCompressionLevel(compression).setInputFile(new File(wavSource)).encode();
        //the encoder writes the flac file next to the wav source
        flacSource = new File(wavSource.substring(0, wavSource.lastIndexOf('.')) + ".flac");
        if (!getConfigModel().isOverrideFile()) {
            // Without REPLACE_EXISTING, Files.copy throws if the target exists by now.
            Files.copy(flacSource.toPath(), new File(destinationName).toPath());
        } else {
            Files.copy(flacSource.toPath(), new File(intendedFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
            destinationName = intendedFile;
        }

        //cleanup
        HToLTranscoder.getWorkspace().release(new File(wavSource));
        Files.delete(flacSource.toPath());
        return new File(destinationName).getAbsolutePath();
    }

    /**
     * If the intended filename for a given file exists, then this method will give a new name like "file x.extension" whereas X stands for a
     * number.
     *
     * @param intended is checked against the file system
     * @return new suggestion
     */
    static String uniqueFileName(String intended) {
        File dir = new File(intended);
        // The name must contain a dot. Otherwise lastIndexOf returns -1 and substring throws. If
        // "/m/a.flac" exists, "/m/a 1.flac" is tried, then "/m/a 2.flac", and so on.
        String fileNamePart = intended.substring(0, intended.lastIndexOf('.'));
        String fileEnding = intended.substring(intended.lastIndexOf('.'), intended.length());
        int copyIndex = 1;
        while (dir.exists()) {
            dir = new File(fileNamePart + " " + copyIndex + fileEnding);
            copyIndex++;
        }
        return dir.getAbsolutePath();
    }

    /**
     * For each type of file (or volume) the different tags for each format got
     * to be assigned to the file itself.
     *
     * @param destination  the file just created
     * @param source the source from where the tags can be gathered from.
     */
    private void copyTags(File destination, Tag source) {
        // Nothing is written for a missing destination, a null source or an empty source tag.
        if (destination != null && destination.exists() && source != null && !source.isEmpty()) {
            //get all the tags for every supported format
            try {
                AudioFile audioFile = AudioFileIO.read(destination);
                if (audioFile != null) {
                    Tag defaultTag = audioFile.getTagOrCreateDefault();
                    //fill the default tag with data from the source media
                    for (FieldKey key : FieldKey.values()) {
                        // The try sits inside the loop, so a key the destination format rejects is
                        // logged and the remaining keys are still copied.
                        try {
                            if (source.hasField(key)) {
                                for (String value : source.getAll(key)) {
                                    defaultTag.addField(key, value.trim());
                                }
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(AudioConvertTask.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    //check if the proprietary fields are any interesting.
                    for (VorbisCommentFieldKey key : VorbisCommentFieldKey.values()) {
                        boolean duplicate = false;
                        try {
                            if (source.hasField(key.getFieldName())) {
                                for (TagField tag : source.getFields(key.getFieldName())) {
                                    duplicate = false;
                                    String value = tag.toString();
                                    value = value.trim();
                                    VorbisCommentTagField field = new VorbisCommentTagField(key.getFieldName(), value);
                                    List<TagField> fields = defaultTag.getFields(key.getFieldName());
                                    for (TagField t : fields) {
                                        if (t.toString().equals(value)) {
                                            duplicate = true;
                                        }
                                    }
                                    if (!duplicate) {
                                        defaultTag.addField(field);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(AudioConvertTask.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    //first of all we clean up, then we add the newly extracted artwork field to the volume
                    defaultTag.deleteArtworkField();
                    // A FlacTag yields picture blocks that must be converted. Other tags return
                    // Artwork directly.
                    if (source instanceof FlacTag) {
                        List<MetadataBlockDataPicture> list = ((FlacTag) source).getImages();
                        for (MetadataBlockDataPicture p : list) {
                            Artwork artwork = ArtworkFactory.createArtworkFromMetadataBlockDataPicture(p);
                            defaultTag.addField(artwork);
                        }
                    } else {
                        List<Artwork> list = source.getArtworkList();
                        for (Artwork artwork1 : list) {
                            defaultTag.addField(artwork1);
                        }
                    }
                    audioFile.setTag(defaultTag);
                    // Read and write failures are logged, not thrown, so the item is still set to
                    // FINISHED.
                    audioFile.commit();
                }
            } catch (CannotReadException | IOException | TagException | ReadOnlyFileException |
                    InvalidAudioFrameException | CannotWriteException ex) {
                Logger.getLogger(AudioConvertTask.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Advances the progress of the item by one step. For flac output the
     * progress is not advanced once the pre progress has reached 80.
     */
    @Override
    public void advance() {
        // For FLAC, progress stops at 80 during writing. It is set to 100 only after encoding and
        // tagging complete.
        if (!(getItem().getProgress() >= 80 && getConfigModel().getFileExtension() == FileExtension.FLAC)) {
            getItem().incrementProgress();
        }
    }
}

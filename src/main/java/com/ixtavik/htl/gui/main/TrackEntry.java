/*
 * Holds one track's conversion and playback state, shown as a row of TrackTableModel. Setters that
 * change visible state call notifyTableModel, which queues a full table refresh on the Swing event
 * thread, so worker threads can update progress without touching the table. Conversion progress
 * runs in two 0–100 phases whose average drives one progress bar, and playback uses a second bar.
 * getState and getProgressBar switch to the playback view whenever playing is set.
 */
package com.ixtavik.htl.gui.main;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JProgressBar;

import app.audio.MetaInformation;
import app.audio.BitDepth;

import org.jaudiotagger.tag.Tag;

public class TrackEntry {

	private final JProgressBar conversionBar;
	private final JProgressBar playbackBar;

	private File file;
	private File transferFile;
	private Path outputPath;
	private JobState state;
	private MetaInformation transferMetaData;
	private SampleRate sampleRate;
	private int preProgress;
	private int progress;
	private int playerProgress;
	private int duration;
	private double scalingFactor;
	private TrackTableModel tableModel;
	private boolean selected;
	private boolean playing;
	private final BitDepth bitsPerSample;
	/**
	 * Starts true and is cleared by TrackTableModel.addTrack when FLAC output is configured and
	 * the depth exceeds 24 bit. reset reads it to choose IGNORED over PENDING.
	 */
	private boolean bitDepthValid = true;
	private Tag tags;

	public TrackEntry(File file, Path outputPath, SampleRate sampleRate, BitDepth bitsPerSample, int duration) {
		this.file = file;
		this.outputPath = outputPath;
		this.state = JobState.PENDING;
		this.sampleRate = sampleRate;
		this.bitsPerSample = bitsPerSample;
		this.duration = duration;
		this.preProgress = 0;
		this.progress = 0;
		this.conversionBar = new JProgressBar(0, 100);
		this.playbackBar = new JProgressBar(0, 100);
	}

	public void resetIfActive() {
		// Only states that report a fallback state are reset; any other state keeps its value and
		// progress.
		if (state.getFallbackState() != null) {
			reset();
		}
	}

	public void reset() {
		setState(isBitDepthValid() ? JobState.PENDING : JobState.IGNORED);
		setPreProgress(0);
		setProgress(0);
	}

	public File getFile() {
		return file;
	}

	public JobState getState() {
		// While playing, PLAYING overrides the stored conversion state, which is kept and returned
		// again once playback stops.
		return isPlaying() ? JobState.PLAYING : state;
	}

	public void setState(JobState state) {
		this.state = state;
		notifyTableModel();
	}

	public SampleRate getSampleRate() {
		return sampleRate;
	}

	public BitDepth getBitsPerSample() {
		return bitsPerSample;
	}

	public MetaInformation getTransferMetaData() {
		return transferMetaData;
	}

	public void setTransferMetaData(MetaInformation transferMetaData) {
		this.transferMetaData = transferMetaData;
	}

	public File getTransferFile() {
		return transferFile;
	}

	public void setTransferFile(File transferFile) {
		this.transferFile = transferFile;
	}

	public double getScalingFactor() {
		return scalingFactor;
	}

	public void setScalingFactor(double scalingFactor) {
		this.scalingFactor = scalingFactor;
	}

	public int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int postProgressValue) {
		// Out-of-range values are ignored rather than clamped, so incrementProgress at 100 leaves
		// progress at 100.
		if (postProgressValue <= 100 && postProgressValue >= 0) {
			this.progress = postProgressValue;
			notifyTableModel();
		}
	}

	public synchronized void setPreProgress(int preProgressValue) {
		if (preProgressValue <= 100 && preProgressValue >= 0) {
			this.preProgress = preProgressValue;
			notifyTableModel();
		}
	}

	public synchronized int getPreProgress() {
		return preProgress;
	}

	/**
	 * Drops what the finished conversion no longer needs: the transfer file, which the
	 * workspace keeps for reuse, and the tags.
	 */
	public void close() {
		transferFile = null;
		tags = null;
	}

	public synchronized void incrementPreProgress() {
		setPreProgress(preProgress + 1);
		// notifyTableModel runs here as well as inside setPreProgress, so a refresh is queued even
		// when the increment was rejected at 100.
		notifyTableModel();
	}

	public synchronized void incrementProgress() {
		setProgress(progress + 1);
		notifyTableModel();
	}

	public synchronized int getAverageProgress() {
		// This is the integer average of both phases; for example, preProgress 100 and progress 51
		// give 75.
		return (preProgress + progress) / 2;
	}

	public void setTableModel(TrackTableModel tableModel) {
		this.tableModel = tableModel;
	}

	public JProgressBar getProgressBar() {
		// Both bars are refreshed on every call, so whichever one is returned shows the current
		// value.
		conversionBar.setValue(getAverageProgress());
		playbackBar.setValue(getPlayerProgress());
		return isPlaying() ? playbackBar : conversionBar;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isPlaying() {
		return playing;
	}

	public int getDuration() {
		return duration;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
		if (!playing) {
			// Stopping playback resets the position, so the next playback bar starts empty.
			playerProgress = 0;
		}
		notifyTableModel();
	}

	public Tag getTags() {
		return tags;
	}

	public void setTags(Tag audioFileTags) {
		this.tags = audioFileTags;
	}

	public void setPlayerProgress(int playerProgressValue) {
		this.playerProgress = playerProgressValue;
		notifyTableModel();
	}

	public int getPlayerProgress() {
		return playerProgress;
	}

	private void notifyTableModel() {
		// An entry that has not been added to a model has no tableModel, so its changes queue no
		// refresh.
		if (tableModel != null) {
			// invokeLater lets the setters run on worker threads while the table event fires on
			// the event dispatch thread.
			EventQueue.invokeLater(new Runnable() {

				@Override
				public void run() {
					tableModel.fireTableDataChanged();
				}
			});
		}
	}

	public void setBitDepthValid(boolean bitDepthValid) {
		this.bitDepthValid = bitDepthValid;
		notifyTableModel();
	}

	public boolean isBitDepthValid() {
		return bitDepthValid;
	}

	public Path getOutputPath() {
		return outputPath;
	}

}

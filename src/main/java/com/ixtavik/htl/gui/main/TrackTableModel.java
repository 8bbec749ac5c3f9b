/*
 * Lists TrackEntry rows in six read-only columns: name, formatted duration, sample rate, bit
 * depth, state text and a progress bar component. Entries are added and removed through
 * synchronized methods. Each added entry gets a reference to this model, so its own setters can
 * trigger refreshes. Every refresh event passes through the fireTableDataChanged override.
 */
package com.ixtavik.htl.gui.main;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import app.audio.FileExtension;
import app.audio.BitDepth;

public class TrackTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final static String[] columnNames = { "Track",

			"Duration",

			"Sample Rate",

			"Bit",

			"State",

			"Progress" };

	private final static boolean[] columnEditable = { false, false, false, false, false, false };

	private final ArrayList<TrackEntry> tracks;

	private boolean fireEnabled = true;

	private EncodingSettings encoderSettings;

	public TrackTableModel() {
		tracks = new ArrayList<TrackEntry>(0);
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnEditable[columnIndex];
	}

	@Override
	public int getRowCount() {
		return tracks.size();
	}

	@Override
	public int getColumnCount() {
		// This count matches the length of columnNames and columnEditable, which are both indexed
		// by column.
		return 6;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		TrackEntry row = tracks.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return row.getFile().getName();
		case 1:
			return formatDuration(row.getDuration());
		case 2:
			return row.getSampleRate();
		case 3:
			return row.getBitsPerSample();
		case 4:
			return row.getState().getStateString();
		case 5:
			// This column returns the JProgressBar itself, whichever of the entry's two bars
			// currently applies.
			return row.getProgressBar();
		default:
			return null;
		}
	}

	public synchronized void addTrack(TrackEntry item) {
		if (item != null) {
			// FLAC output only accepts tracks up to 24 bit
			if (encoderSettings != null && encoderSettings.getFileExtension() == FileExtension.FLAC) {
				// For an entry not yet attached to a model, these calls queue no refresh of their
				// own; the fireTableDataChanged below covers them.
				item.setBitDepthValid(item.getBitsPerSample().getBits() <= BitDepth.BIT_24.getBits());
				item.setState(item.isBitDepthValid() ? JobState.PENDING : JobState.IGNORED);
			}
			item.setTableModel(this);
			tracks.add(item);
			fireTableDataChanged();
		}
	}

	public synchronized int indexOfTrack(TrackEntry item) {
		if (!tracks.isEmpty()) {
			return tracks.indexOf(item);
		} else {
			return -1;
		}
	}

	public synchronized void removeTrack(int index) {
		if (index >= 0 && index < tracks.size()) {
			tracks.remove(index);
			fireTableDataChanged();
			System.gc();
		}
	}

	public synchronized TrackEntry getTrack(int index) {
		if (index >= 0 && index < getRowCount()) {
			return tracks.get(index);
		}

		return null;
	}

	public synchronized void selectTrack(int index) {
		if (index >= 0 && index < getRowCount()) {
			// Exactly one entry ends up selected. An out-of-range index leaves the selection
			// untouched but still fires a refresh.
			for (int i = 0; i < getRowCount(); i++) {
				tracks.get(i).setSelected(i == index);
			}
		}
		fireTableDataChanged();
	}

	public synchronized TrackEntry getSelectedTrack() {
		for (TrackEntry tableItem : tracks) {
			if (tableItem.isSelected()) {
				return tableItem;
			}
		}
		return null;
	}

	public synchronized void clearTracks() {
		tracks.clear();
		System.gc();
		fireTableDataChanged();
	}

	private String formatDuration(long totalTimeSec) {
		// Splits the seconds into hours, minutes and seconds; for example, 3725 gives 1, 2 and 5,
		// printed as "1:02:05".
		int hour = (int) (totalTimeSec / 3600.0);
		int minute = (int) ((totalTimeSec / 60.0) - (hour * 60.0));
		int second = (int) (totalTimeSec - (minute * 60.0) - (hour * 3600.0));
		return String.format("%d:%02d:%02d", hour, minute, second);
	}

	public void setEncoderSettings(EncodingSettings configModel) {
		encoderSettings = configModel;
	}

	@Override
	public void fireTableDataChanged() {
		// While fireEnabled is false, every refresh is dropped, including those queued by
		// TrackEntry.
		if (fireEnabled) {
			super.fireTableDataChanged();
		}
	}
}

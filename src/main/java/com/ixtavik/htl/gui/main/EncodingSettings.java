/*
 * Holds the options for one encoding run: strength, delay, bypass, output folder and overwrite
 * flags, output path, grammar, file extension, compression rate and volume. The constructor is
 * package-private, so only code in this package builds instances. Every field except metaInfo is
 * final and read through a plain getter. metaInfo is the one mutable field and is attached
 * afterwards through setMetaInfo. copy is how a caller gets an independent instance to attach its
 * own metaInfo to.
 */
package com.ixtavik.htl.gui.main;

import app.audio.FileExtension;
import app.audio.MetaInformation;

public class EncodingSettings {

	private final boolean outputFolderActive;
	private final boolean overrideFile;
	private final boolean bypass;
	private final double volume;
	private final int strength;
	private final int delay;
	private final int compressionRate;
	private final FileExtension fileExtension;
	private final String outputPath;
	private final String grammar;
	/**
	 * Not set by the constructor; stays null until setMetaInfo is called.
	 */
	private MetaInformation metaInfo;
	
	EncodingSettings(int strength, int delay, boolean bypass, boolean outputFolderActive, 
			boolean overrideFile, String outputPath, String grammar, FileExtension fileExtension,
			int compressionRate, double volume) {
		
		this.strength = strength;
		this.delay = delay;
		this.bypass = bypass;
		this.outputFolderActive = outputFolderActive;
		this.outputPath = outputPath;
		this.overrideFile = overrideFile;
		this.fileExtension = fileExtension;
		this.grammar = grammar;
		this.compressionRate = compressionRate;
		this.volume = volume;
		
	}
	
	public String getGrammar() {
		return this.grammar;
	}
	
	public boolean isOutputFolderActive() {
		return outputFolderActive;
	}

	public boolean isOverrideFile() {
		return overrideFile;
	}

	public FileExtension getFileExtension() {
		return this.fileExtension;
	}
	
	public String getOutputPath() {
		return this.outputPath;
	}

	public void setMetaInfo(MetaInformation metaInfo) {
		this.metaInfo = metaInfo;
	}
	
	public boolean isBypass() {
		return this.bypass;
	}
	
	public int getStrength() {
		return this.strength;
	}
	
	public int getDelay() {
		return this.delay;
	}

	public double getVolume() {
		return this.volume;
	}
	
	public int getCompressionRate() {
		return this.compressionRate;
	}

	/**
	 * Copies every final field but not metaInfo, so the copy starts with metaInfo null.
	 */
	public EncodingSettings copy() {
		return new EncodingSettings(this.strength, this.delay, this.bypass, 
				this.outputFolderActive, this.overrideFile, this.outputPath, this.grammar, 
				this.fileExtension, this.compressionRate, this.volume);
	}
	
}

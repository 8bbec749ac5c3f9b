package com.ixtavik.htl.gui.main;

/** Shows a row's sample rate, marked like the other cells of the selected row. */
public class BitRateCellRenderer extends ItemCellRenderer {

	/**
	 * Adds nothing to ItemCellRenderer but the serial version.
	 */
	private static final long serialVersionUID = 1L;
}

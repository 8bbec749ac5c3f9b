/*
 * Renders table cells so that string cells of tracks marked selected appear bold in a darkened
 * light blue, and all other string cells appear plain black.
 */
package com.ixtavik.htl.gui.main;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ItemCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		// The view row can differ from the model row when the table is sorted or filtered, so the
		// track is looked up by model index.
		int rowIndex = table.convertRowIndexToModel(row);
		// The cast means this renderer works only on tables backed by a TrackTableModel.
		TrackTableModel model = (TrackTableModel)table.getModel();
		TrackEntry tableItem = model.getTrack(rowIndex);
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The renderer component is reused across cells, so both branches set the colour and bold
		// style explicitly; non-string values keep the defaults.
		if (value instanceof String) {
			Font font = c.getFont();
			if (tableItem.isSelected()) {
				c.setForeground(Color.decode("#55b9ff").darker());
				c.setFont(font.deriveFont( font.getStyle() | Font.BOLD ));
			} else {
				c.setForeground(Color.BLACK);
				c.setFont(font.deriveFont( font.getStyle() & ~Font.BOLD ));
			}
		}
		return c;
	}
	
	
	
}

/*
 * Converts between text and a Double for a JFormattedTextField, clamping parsed numbers into
 * [minValue, maxValue] and printing them with a fixed number of decimals. stringToValue strips the
 * unit before parsing. valueToString appends the unit in DEFAULT mode and leaves it off in EDIT
 * mode.
 */
package com.ixtavik.htl.gui.main;

import java.text.ParseException;
import java.util.Locale;

import javax.swing.JFormattedTextField;

public class BoundedNumberFormatter extends JFormattedTextField.AbstractFormatter {

	private static final long serialVersionUID = 1L;

	private final FormatMode mode;
	private final String unit;
	private final String pattern;
	private final double minValue;
	private final double maxValue;
	/**
	 * The US locale keeps '.' as the decimal separator, which is what Double.parseDouble reads
	 * back.
	 */
	private static final Locale numberLocale = Locale.US;

	public static enum FormatMode {
		DEFAULT, EDIT
	}

	public BoundedNumberFormatter(String unit, FormatMode mode, int digits, double minValue, double maxValue) {
		this.unit = unit;
		this.mode = mode;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.pattern = "%." + digits + "f";
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		double parseDouble = 0;
		if (text != null && !text.isEmpty()) {
			String value = text.trim();
			value = value.replaceAll(unit, "");
			try {
				parseDouble = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				// Unparseable text falls through as 0 and is then clamped, so with min 1 and max
				// 10 the text "abc" yields 1.0.
				parseDouble = 0;
			}
		}
		parseDouble = parseDouble < minValue ? minValue : parseDouble;
		parseDouble = parseDouble > maxValue ? maxValue : parseDouble;
		return new Double(parseDouble);
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		// A null value formats as 0 and is not clamped.
		double parseDouble = value != null ? ((Double) value) : 0;
		switch (mode) {
		case EDIT:
			// With digits 2 and unit "dB", 3.14159 prints as "3.14" here and as "3.14dB" in
			// DEFAULT mode.
			return String.format(numberLocale, pattern, parseDouble);
		default:
		case DEFAULT:
			return String.format(numberLocale, pattern + "%s", parseDouble, unit);
		}
	}
}

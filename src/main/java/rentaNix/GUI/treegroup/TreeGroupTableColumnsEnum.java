/*
 * Defines the tree group table's three columns and, for each one, its title and tooltip, preferred
 * width, cell class, and the checks that decide whether a row's value in that column is valid and
 * complete. Titles are looked up in the application resource bundle through toString, which
 * getTitle and getColumnToolTip both reuse. isCompleteMessage asks isRequired, reads the row's
 * value, tests it with isValidValue and builds a tooltip message on failure, and isComplete only
 * checks whether that message is empty.
 */
package rentaNix.GUI.treegroup;

import rentaNix.main.ENodeMain;
import rentaNix.treegroup.ENodeTreeGroupFieldType;

import enode.common.generic.ENodeToolTipGenerator;

import java.util.ResourceBundle;

/**
 * Enumerated table columns in the TreeGroupTableManager.
 */
public enum TreeGroupTableColumnsEnum {
	FIELD_TYPE, LABEL, DEFAULT_VALUE;

	/**
	 * Declaration order sets the table's column order, and each ordinal doubles as the model
	 * column index used by the table manager.
	 */
	public static final TreeGroupTableColumnsEnum[] values = TreeGroupTableColumnsEnum.values();

	public String getTitle() {
		return toString();
	}

	public String getColumnToolTip() {
		return getTitle();
	}

	/**
	 * A null width tells the caller to keep the table's default width.
	 */
	public Integer getPreferredColumnWidth() {
		switch (this) {
			case FIELD_TYPE:
			case LABEL:
				return 120;
			case DEFAULT_VALUE:
				return 350;
			default:
				return null;
		}
	}

	public Class getColumnClass() {
		switch (this) {
			case FIELD_TYPE:
				return ENodeTreeGroupFieldType.class;
			default:
				return String.class;
		}
	}

	public boolean isDisplayed(TreeGroupTableAttributes tableAttributes) {
		return true;
	}

	public boolean isRequired(TreeGroupTableRowInformation row) {
		return true;
	}

	/**
	 * The value must be an instance of the column class, so null is never valid here; minValue and
	 * maxValue bounds are checked only when the column class is a Number.
	 */
	public boolean isValidValue(Object value, TreeGroupTableRowInformation row) {
		boolean isValid;
		if (getColumnClass().isInstance(value)) {
			if (Number.class.isAssignableFrom(getColumnClass())) {
				Number nValue = (Number) value;
				isValid = true;
				isValid &= minValue(row) == null || nValue.doubleValue() >= minValue(row).doubleValue();
				isValid &= maxValue(row) == null || nValue.doubleValue() <= maxValue(row).doubleValue();
			} else if (String.class.isAssignableFrom(getColumnClass())) {
				isValid = true;
			} else {
				isValid = true;
			}
		} else {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Maps a model column index back to its constant; an index outside 0..2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static TreeGroupTableColumnsEnum fromOrdinal(int ordinal) {
		return TreeGroupTableColumnsEnum.values()[ordinal];
	}

	/**
	 * Null means no lower bound; maxValue uses null the same way for no upper bound.
	 */
	public Integer minValue(TreeGroupTableRowInformation row) {
		return null;
	}

	public Integer maxValue(TreeGroupTableRowInformation row) {
		return null;
	}

	public boolean isComplete(TreeGroupTableRowInformation row) {
		return isCompleteMessage(row).isEmpty();
	}

	/**
	 * Returns an empty string when complete. For example, a LABEL cell holding null is required
	 * and has no value, so the message is built from the LABEL title with no range.
	 */
	public String isCompleteMessage(TreeGroupTableRowInformation row) {
		boolean isComplete;
		if (isRequired(row)) {
			Object value = row.get(this);
			if (value == null) {
				isComplete = false;
			} else {
				isComplete = isValidValue(value, row);
			}
		} else {
			isComplete = true;
		}
		String message;
		if (isComplete) {
			message = "";
		} else {
			ENodeToolTipGenerator tooltipGenerator = new ENodeToolTipGenerator();
			tooltipGenerator.setMessageBefore(getTitle());
			tooltipGenerator.setRange(minValue(row) == null ? null : minValue(row), maxValue(row) == null ? null : maxValue(row));
			message = tooltipGenerator.generateTooltipString();
		}
		return message;
	}

	@Override
	public String toString() {
		// Bundle keys are looked up on every call, and the DEFAULT_VALUE key contains a space.
		ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
		switch (this) {
			case FIELD_TYPE:
				return eNodeBundle.getString("TreeGroupColumnTitleTYPE");
			case LABEL:
				return eNodeBundle.getString("TreeGroupColumnTitleLABEL");
			case DEFAULT_VALUE:
				return eNodeBundle.getString("TreeGroupColumnTitleDEFAULT VALUE");
			default:
				return name();
		}
	}
}

package rentaNix.GUI.treegroup;

import enode.common.datapoint.ENodeDataPoint;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Represents the row information in the TreeGroupTableManager.
 */
public class TreeGroupTableRowInformation {

	public static final Supplier<Boolean> ACCEPT = () -> true;
	public static final Supplier<Boolean> REJECT = () -> false;

	private final EnumMap<TreeGroupTableColumnsEnum, Object> map;

	private TreeGroupTableAttributes tableAttributes;

	/**
	 * Instantiates a new tree group table row information.
	 *
	 * @param tableAttributes the table attributes
	 */
	public TreeGroupTableRowInformation(TreeGroupTableAttributes tableAttributes) {
		// Every column starts present with null, so values() always yields one entry per column in
		// enum order. setTableRows relies on this to fill a model row.
		map = new EnumMap<>(TreeGroupTableColumnsEnum.class);
		this.tableAttributes = tableAttributes;
		for (TreeGroupTableColumnsEnum c : TreeGroupTableColumnsEnum.values) {
			map.put(c, null);
		}
	}

	/**
	 * Gets table attributes.
	 *
	 * @return the table attributes
	 */
	public TreeGroupTableAttributes getTableAttributes() {
		return tableAttributes;
	}

	/**
	 * Sets table attributes.
	 *
	 * @param tableAttributes the table attributes
	 */
	public void setTableAttributes(TreeGroupTableAttributes tableAttributes) {
		this.tableAttributes = tableAttributes;
	}

	/**
	 * Returns whether the row is complete.
	 *
	 * @return whether the row is complete
	 */
	public boolean isComplete() {
		boolean isComplete = true;
		// Checks every column without stopping early.
		for (TreeGroupTableColumnsEnum column : map.keySet()) {
			isComplete &= (column.isComplete(this));
		}
		return isComplete;
	}

	/**
	 * Returns a message of what is not complete.
	 *
	 * @return the message of what is not complete
	 */
	public String isCompleteMessage() {
		StringBuilder sb = new StringBuilder();
		// One line per incomplete column. The message is empty when the row is complete.
		for (TreeGroupTableColumnsEnum column : map.keySet()) {
			if (!column.isComplete(this)) {
				sb.append(column.isCompleteMessage(this)).append('\n');
			}
		}
		return sb.toString();
	}

	/**
	 * Gets the value for the key.
	 *
	 * @param key the key
	 *
	 * @return the value
	 */
	public Object get(TreeGroupTableColumnsEnum key) {
		return map.get(key);
	}

	/**
	 * Puts all of the entries in the map.
	 *
	 * @param m the map
	 */
	public void putAll(Map<? extends TreeGroupTableColumnsEnum, ? extends Object> m) {
		for (Map.Entry<? extends TreeGroupTableColumnsEnum, ? extends Object> entry : m.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Try to cast the value to the correct class, given the column class.
	 *
	 * @param key   the key, giving the column enumeration
	 * @param value the object value
	 *
	 * @return the try cast object
	 */
	public Object tryCast(TreeGroupTableColumnsEnum key, Object value) {
		Class keyColumnClass = key.getColumnClass();
		// Only String values are converted; other types pass through unchanged. An enum matches by
		// name() or toString(), and the first match wins. An unmatched string stays a String,
		// which isValidValue rejects.
		if ((value != null) && (value instanceof String)) {
			String stringValue = ((String) value);
			if (keyColumnClass.isEnum()) {
				for (Enum enumType : (Enum[]) keyColumnClass.getEnumConstants()) {
					if (enumType.name().equals(stringValue) || enumType.toString().equals(stringValue)) {
						value = enumType;
						break;
					}
				}
			} else if (keyColumnClass == Integer.class) {
				try {
					value = Integer.valueOf(((String) value));
				} catch (NumberFormatException ex) {
					// not a number: the string is kept, so put rejects it
				}
			}
		}
		return value;
	}

	/**
	 * Associates the specified value, cast to the column class where possible,
	 * with the specified key. A non-null value that is not valid for the column
	 * is rejected and the current value is kept.
	 *
	 * @param key   key with which the specified value is to be associated
	 * @param value value to be associated with the specified key
	 *
	 * @return the previous value associated with <tt>key</tt>, or the current value if the new value was rejected
	 */
	public Object put(TreeGroupTableColumnsEnum key, Object value) {
		Object originalValue = value;
		value = tryCast(key, value);
		boolean keyValid = key.isValidValue(value, this);
		// Null is always stored, even for required columns. Completeness checks report it later.
		if (!keyValid && (value != null)) {
			System.out.println("Invalid value for " + key + " = " + originalValue + "   " + (originalValue == null ? "" : originalValue.getClass()));
			// On rejection nothing is stored or fired, and the current value is returned.
			return map.get(key);
		}
		Object oldValue = map.put(key, value);
		// The property name is the enum name(). PropertyChangeSupport fires nothing when the old
		// and new values are equal and non-null.
		propertyChangeSupport.firePropertyChange(key.name(), oldValue, value);
		return oldValue;
	}

	/**
	 * Collection view of the values contained in this map.  The collection
	 * is backed by the map, so changes to the map are reflected in the
	 * collection, and vice-versa.  If the map is modified while an iteration
	 * over the collection is in progress (except through the iterator's own
	 * <tt>remove</tt>) the results of the iteration are undefined.  The
	 * collection supports element removal, which removes the corresponding
	 * mapping from the map.  It does not support the <tt>add</tt> or
	 * <tt>addAll</tt> operations.
	 *
	 * @return the collection view of the values contained in this map.
	 *
	 */
	public Collection<Object> values() {
		return map.values();
	}

	/**
	 * Gets additional mapping acceptance requirements.
	 *
	 * @return the additional mapping acceptance requirements
	 */
	protected Function<ENodeDataPoint, Boolean> getAdditionalMappingAcceptanceRequirements() {
		// Accepts every data point. A subclass may narrow this.
		return t -> true;
	}

	@Override
	public String toString() {
		return "Row{" +
				"map=" + map +
				'}';
	}

	private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	/**
	 * Adds a PropertyChangeListener that is notified when any column value changes.
	 *
	 * @param listener the listener to add
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Removes a PropertyChangeListener from the listener list.
	 *
	 * @param listener the listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}
}

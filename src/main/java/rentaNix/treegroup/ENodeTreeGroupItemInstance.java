package rentaNix.treegroup;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * One field of a tree group's user information: the style element it was
 * created from, and the value the user entered for it.
 *
 * The value starts as the style element's default value. Changes fire the
 * property "value".
 */
public class ENodeTreeGroupItemInstance
{
    /** Property name constant */
    private static final String PROP_VALUE = "value";

    private final ENodeTreeGroupStyleElement styleElement;
    private String value;

    /**
     * Constructor - instances are created by ENodeTreeGroupUserInformation.insertField.
     * @param styleElement the style element this field belongs to.
     */
    ENodeTreeGroupItemInstance(ENodeTreeGroupStyleElement styleElement)
    {
        this.styleElement = styleElement;
        // A null default becomes the empty string, so a new field never holds null. setValue can
        // still store null.
        this.value = styleElement.getDefaultValue() == null ? "" : styleElement.getDefaultValue();
    }

    /**
     * Get the style element this field belongs to.
     * @return the style element.
     */
    public ENodeTreeGroupStyleElement getStyleElement()
    {
        return styleElement;
    }

    /**
     * Get the value of this field.
     * @return the value.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Set the value of this field.
     * @param value the new value.
     */
    public void setValue(String value)
    {
        String oldValue = this.value;
        this.value = value;
        // PropertyChangeSupport sends no event when the old and new values are equal and non-null,
        // so setting the same text twice notifies listeners once.
        propertyChangeSupport.firePropertyChange(PROP_VALUE, oldValue, value);
    }

    /**
     * Field initialisers run before the constructor body, so this support object exists before
     * setValue can be called, even though it is declared below the constructor.
     */
    private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Add a property change listener.
     * @param listener the listener to add
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Remove a property change listener.
     * @param listener the listener to remove
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}

package rentaNix.treegroup;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class for a tree group style element.
 *
 * Each style element has a field type, label, and a DEFAULT VALUE.
 *
 */
public class ENodeTreeGroupStyleElement
    {
    /**
     * Items in tree nodes refer to these objects by identity. Changing the type, label or default
     * here affects every item that points at this element.
     */
    private ENodeTreeGroupFieldType itemType;
    private String label;
    private String defaultValue;

    /**Constructor*/
    public ENodeTreeGroupStyleElement(ENodeTreeGroupFieldType itemType,
                                      String label)
        {
        this.itemType = itemType;
        this.label = label;
        }

    /**
     * Get the field type.
     * @return the field type.
     */
    public ENodeTreeGroupFieldType getItemType()
        {
        return itemType;
        }

    /**
     * Set the field type.
     * @param itemType the field type.
     */
    public void setItemType(ENodeTreeGroupFieldType itemType)
        {
        this.itemType = itemType;
        }

    /**
     * Get the label of style element.
     * @return the label.
     */
    public String getLabel()
        {
        return label;
        }

    /**
     * Set the label of this style element.
     * @param label text value.
     */
    public void setLabel(String label)
        {
        this.label = label;
        }

    /**
     * Get the default value of this style element.
     * @return the DEFAULT VALUE.
     */
    public String getDefaultValue()
        {
        return defaultValue;
        }

    /**
     * Set the default value of this style element.
     * @param defaultValue text value.
     */
    public void setDefaultValue(String defaultValue)
        {
        this.defaultValue = defaultValue;
        }

    /**
     * Save this objects data to an XML element.
     * @param doc Document for which the element will be a part of.
     * @param elem the XML element to add the data to.
     * @return the XML element.
     */
    public Element saveToXMLElement(Document doc, Element elem)
        {
        // The enum name is written, not the localised toString(), so saved files do not depend on
        // the locale. itemType must be set before saving.
        elem.setAttribute("itemType", itemType.name());
        elem.setAttribute("label", label);
        elem.setAttribute("defaultValue", defaultValue);

        return elem;
        }

    /**
     * Load the data for this object from the elem in doc.
     * @param elem
     */
    public void loadFromXMLElement(Element elem)
        {
        // valueOf throws for an unknown or empty name; the sheet loader catches that and skips
        // this element. Absent label and defaultValue attributes read as "", not null.
        itemType = ENodeTreeGroupFieldType.valueOf(elem.getAttribute("itemType"));
        label = elem.getAttribute("label");
        defaultValue = elem.getAttribute("defaultValue");
        }
    }

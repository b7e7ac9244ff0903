package rentaNix.treegroup;

import rentaNix.main.ENodeLogger;
import rentaNix.main.ENodeMain;

import enode.common.generic.XMLHelper;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class forms the style sheet of a Tree Group (see ENodeTreeGroupManager).
 *
 */
public class ENodeTreeGroupStyleSheet implements Comparable<ENodeTreeGroupStyleSheet>
    {
    /**
     * Sheets sort by name, ignoring case, through compareTo. Name uniqueness is kept by
     * ENodeTreeGroupManager, which is why setName is package-private.
     */
    private String name;
    private final ArrayList<ENodeTreeGroupStyleElement> styleElements;

    /**
     * Constructor
     * @param name style sheet name.
     */
    public ENodeTreeGroupStyleSheet(String name)
        {
        // setName turns null into "", so name is never null. compareTo and the manager's name
        // lookups rely on that.
        setName(name);
        styleElements = new ArrayList<>();
        }

    /**
     * Get the element count of styleElements.
     * @return the elements count of styleElements.
     */
    public int elementCount()
        {
        return styleElements.size();
        }

    /**
     * Add a new field to this style sheet.
     *
     * @return The recently added eNodeTreeGroupStyleElement.
     */
    ENodeTreeGroupStyleElement addField()
        {
        // New fields are single-line inputs with an empty label. They are appended last, matching
        // how the manager appends the same field to every user's items.
        ENodeTreeGroupStyleElement eNodeTreeGroupStyleElement = new ENodeTreeGroupStyleElement(ENodeTreeGroupFieldType.SINGLE_LINE_INPUT, "");
        styleElements.add(eNodeTreeGroupStyleElement);

        return eNodeTreeGroupStyleElement;
        }

    /**
     * Remove a style element (e.g. when the user clicks on the remove button in the
     * Tree Group panel of the ENodeConfigMainFrame.
     *
     * @param eNodeTreeGroupStyleElement field to remove.
     * @return true if the style element removal was successful, else false.
     */
    boolean removeField(ENodeTreeGroupStyleElement eNodeTreeGroupStyleElement)
        {
        // ENodeTreeGroupStyleElement does not override equals, so this removes the exact instance.
        return styleElements.remove(eNodeTreeGroupStyleElement);
        }

    /**
     * Get a new tree group user information object based on this style sheet.
     * @return a new tree group user information object based on this style sheet.
     */
    public ENodeTreeGroupUserInformation newInstance()
        {
        ENodeTreeGroupUserInformation eNodeTreeGroupInstance = new ENodeTreeGroupUserInformation(this);

        // Items are created in element order. Saving and loading values, and moveFields, depend on
        // this positional match.
        for(int indx = 0; indx < styleElements.size(); indx++)
            {
            eNodeTreeGroupInstance.insertField(styleElements.get(indx));
            }

        return eNodeTreeGroupInstance;
        }

    /**
     * Get the name of the style sheet.
     * @return name of style sheet.
     */
    public String getName()
        {
        return name;
        }

    /**
     * Set the name of the style sheet.
     * @param name name of style sheet.
     */
    void setName(String name)
        {
        // Normalises null to "" so sorting and lookups never see a null name.
        if(name == null)
            name = "";

        this.name = name;
        }

    /**
     * Get the styleElements that form the style sheet.
     * @return the styleElements of this style sheet.
     */
    public ArrayList<ENodeTreeGroupStyleElement> getStyleElements()
        {
        // This is the live list; the manager's moveFields reorders it in place.
        return styleElements;
        }

    @Override
    public String toString()
        {
        return getName();
        }

    /**
     * Create a default tree group style sheet.
     *
     * @return the default tree group style sheet.
     */
    public static ENodeTreeGroupStyleSheet newDefaultStyleSheet()
        {
        ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
        // Only the sheet name is localised; the six field labels are fixed English text.
        ENodeTreeGroupStyleSheet defaultSheet = new ENodeTreeGroupStyleSheet(eNodeBundle.getString("eNodeDefaultStyleSheetName"));
        defaultSheet.styleElements.add(new ENodeTreeGroupStyleElement(ENodeTreeGroupFieldType.TITLE_EDITABLE,   "Title"));
        defaultSheet.styleElements.add(new ENodeTreeGroupStyleElement(ENodeTreeGroupFieldType.SINGLE_LINE_INPUT, "Location 1"));
        defaultSheet.styleElements.add(new ENodeTreeGroupStyleElement(ENodeTreeGroupFieldType.SINGLE_LINE_INPUT, "Location 2"));
        defaultSheet.styleElements.add(new ENodeTreeGroupStyleElement(ENodeTreeGroupFieldType.SINGLE_LINE_INPUT, "Location 3"));
        defaultSheet.styleElements.add(new ENodeTreeGroupStyleElement(ENodeTreeGroupFieldType.SINGLE_LINE_INPUT, "Description"));
        defaultSheet.styleElements.add(new ENodeTreeGroupStyleElement(ENodeTreeGroupFieldType.MULTI_LINE_INPUT,  "More information"));

        return defaultSheet;
        }

    /**
     * Save this objects data to an XML element.
     * @param doc Document for which the element will be a part of.
     * @param elem the XML element to add the data to.
     * @return the XML element.
     */
    public Element saveToXMLElement(Document doc, Element elem)
        {
        // The name attribute is followed by one styleElement child per field, in field order.
        elem.setAttribute("name", name);

        for (ENodeTreeGroupStyleElement styleElement : styleElements)
            {
            elem.appendChild(styleElement.saveToXMLElement(doc, doc.createElement("styleElement")));
            }

        return elem;
        }

    /**
     * Load the data for this object from the elem in doc.
     * @param elem
     */
    public void loadFromXMLElement(Element elem)
        {
        // Elements are appended, so this expects a freshly constructed sheet.
        name = elem.getAttribute("name");

        for (Element elemStyleElement : XMLHelper.getElementChildren(elem))
            {
            ENodeTreeGroupStyleElement styleElement = new ENodeTreeGroupStyleElement(null, null);

            try
                {
                styleElement.loadFromXMLElement(elemStyleElement);
                styleElements.add(styleElement);
                }
            catch(Exception ex)
                {
                // A bad element is skipped, so the sheet can end up with fewer fields. Values
                // saved for later fields then shift down by one position on reload.
                ENodeLogger.log(Level.WARNING, ex.toString(), ex);
                }
            }
        }

    /**
     * Compare based on name (alphabetically).
     * @param obj
     * @return comparison result.
     */
    @Override
    public int compareTo(ENodeTreeGroupStyleSheet obj)
        {
        // Ignoring case here means list order ignores case, while name lookups in the manager do
        // not.
        return name.compareToIgnoreCase(obj.getName());
        }
    }

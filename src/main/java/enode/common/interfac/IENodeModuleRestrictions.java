package enode.common.interfac;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * User restrictions of one module type (what a user group may do with the
 * module). The platform keeps one instance per user group and module, saves it
 * in the users file and hands the logged-in user's instance to the module.
 */
public interface IENodeModuleRestrictions
{
    /**
     * Save the restrictions into a new element.
     *
     * @param document The document that creates the element
     * @return The new element (not yet attached)
     */
    Element saveToXMLElement(Document document);

    /**
     * Load restrictions written by {@link #saveToXMLElement(Document)}.
     *
     * @param element The saved element
     */
    void loadFromXMLElement(Element element);
}

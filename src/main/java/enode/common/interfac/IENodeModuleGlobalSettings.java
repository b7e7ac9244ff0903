package enode.common.interfac;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Settings of one module type that hold for the whole installation (not per
 * project). The platform saves them and gives them to every module instance.
 */
public interface IENodeModuleGlobalSettings
{
    /**
     * Save the settings into a new element.
     *
     * @param document The document that creates the element
     * @return The new element (not yet attached)
     */
    Element saveToXMLElement(Document document);

    /**
     * Load settings written by {@link #saveToXMLElement(Document)}.
     *
     * @param element The saved element, or null when nothing was saved (the
     * settings then go back to their defaults)
     */
    void loadFromXMLElement(Element element);
}

/*
 * Keeps one settings holder per module save ID, created on first request from a module and never
 * discarded until the next load or reload. A loaded XML element is held unparsed; each module's
 * entry is parsed only when that module first asks for its settings. The entry is then detached
 * from the unparsed tree so that saving writes it once. Saving writes every parsed holder, then
 * copies whatever entries are still unparsed, so settings of modules that never asked are kept.
 */
package rentaNix.main;

import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeModuleID;
import enode.common.interfac.IENodeModule;
import enode.common.interfac.IENodeModuleGlobalSettings;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A helper class to save load and store persistent data for the module.
 */
public class ENodeModuleGlobalSettingsManager {

    /**
     * Holds settings already resolved for a module, searched linearly by save ID; at most one
     * holder per save ID, since holders are only added after a failed lookup.
     */
    ArrayList<GlobalSettingsHolder> globalSettingsHolderList = new ArrayList<>();
    /**
     * Root element from the last load; its element children are the per-module entries not yet
     * parsed.
     */
    private Element unloadedGlobalSettings = null;

    /**
     * Resolves settings in three steps: an existing holder, then an unparsed XML entry, then the
     * module's defaults. The same settings object is returned on later calls until the next load
     * or reload.
     */
    public IENodeModuleGlobalSettings getGlobalSettingsFor(IENodeModule module) {
        GlobalSettingsHolder holder = getExistingGlobalSettingsHolder(module);
        if (holder == null) {
            Element unloadedElement = findUnloadedElementForModule(module);
            if (unloadedElement != null) {
                holder = loadFromXMLIndividual(unloadedElement, module);
                globalSettingsHolderList.add(holder);
                // Detaching the entry stops saveToXMLElement from writing it a second time, once
                // from the new holder and once as an unparsed child.
                XMLHelper.removeElementAndPrecedingTextNode(unloadedElement);
            }
        }

        if (holder == null) {
            holder = new GlobalSettingsHolder(module.getENodeModuleInformation().getModuleID().getSaveID(),
                    module.getENodeModuleInformation().getModuleVersion(),
                    module.getDefaultModuleGlobalSettings());
            globalSettingsHolderList.add(holder);
        }
        return holder.settings;
    }

    private GlobalSettingsHolder getExistingGlobalSettingsHolder(IENodeModule module) {
        for (GlobalSettingsHolder holder : this.globalSettingsHolderList) {
            if (module.getENodeModuleInformation().getModuleID().getSaveID().equals(holder.moduleIDSaveID)) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Saves everything to a new document and loads it back, so every holder becomes an unparsed
     * entry again. Each module's next request then builds a fresh defaults object and loads it
     * from that entry.
     */
    public void reload(ArrayList<ENodeModuleID> modifiedModules) {
        Document document = XMLHelper.getNewDefaultDocument();
        Element element = saveToXMLElement(document, document.createElement("save"));
        loadFromXMLElement(element);
    }

    /**
     * Holders with null settings still get an entry with only the ID and version attributes.
     */
    public Element saveToXMLElement(Document document, Element element) {
        for (GlobalSettingsHolder holder : globalSettingsHolderList) {
            Element eHolder = (Element) element.appendChild(document.createElement("GlobalModuleSettings"));
            eHolder.setAttribute("moduleID", holder.moduleIDSaveID);
            eHolder.setAttribute("moduleVersion", String.valueOf(holder.moduleVersion));
            if (holder.settings != null) {
                eHolder.appendChild(holder.settings.saveToXMLElement(document));
            }
        }
        if (unloadedGlobalSettings != null && unloadedGlobalSettings.hasChildNodes()) {
            NodeList children = unloadedGlobalSettings.getChildNodes();
            // All child nodes are imported, including text between elements. importNode copies
            // rather than moves, so the list keeps its length during the loop.
            for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {
                element.appendChild(document.importNode(children.item(childIndex), true));
            }            
        }
        return element;
    }

    /**
     * Drops every resolved holder; the element is parsed module by module when settings are
     * requested.
     */
    public void loadFromXMLElement(Element element) {
        globalSettingsHolderList.clear();
        unloadedGlobalSettings = element;
    }

    private GlobalSettingsHolder loadFromXMLIndividual(Element eHolder, IENodeModule module) {
        String moduleIDSaveID = eHolder.getAttribute("moduleID");
        // A missing or non-numeric version attribute makes Integer.valueOf throw
        // NumberFormatException.
        int moduleVersion = Integer.valueOf(eHolder.getAttribute("moduleVersion"));
        if (moduleIDSaveID.equals(module.getENodeModuleInformation().getModuleID().getSaveID())) {
            IENodeModuleGlobalSettings settings = module.getDefaultModuleGlobalSettings();
            if (settings != null) {
                ArrayList<Element> elementChilden = XMLHelper.getElementChildren(eHolder);
                // Only the first element child is read as the settings body; with none, the
                // settings receive null.
                if (!elementChilden.isEmpty()) {
                    Element restrictionsElement = elementChilden.get(0);
                    settings.loadFromXMLElement(restrictionsElement);
                } else {
                    settings.loadFromXMLElement(null);
                }
            }
            return new GlobalSettingsHolder(moduleIDSaveID, moduleVersion, settings);
        }
        // Reached only when the entry's save ID differs from the module's. The one caller finds
        // entries by that same ID.
        throw new RuntimeException("Load from XML failed");
    }

    private Element findUnloadedElementForModule(IENodeModule module) {
        if (unloadedGlobalSettings != null) {
            ArrayList<Element> children = XMLHelper.getElementChildren(unloadedGlobalSettings);
            for (Element eHolder : children) {
                String moduleIDSaveID = eHolder.getAttribute("moduleID");
                if (moduleIDSaveID.equals(module.getENodeModuleInformation().getModuleID().getSaveID())) {
                    return eHolder;
                }
            }
        }
        return null;
    }

    private static class GlobalSettingsHolder {

        private String moduleIDSaveID;
        private int moduleVersion;
        private IENodeModuleGlobalSettings settings;

        public GlobalSettingsHolder(String moduleIDSaveID, int moduleVersion, IENodeModuleGlobalSettings settings) {
            this.moduleIDSaveID = moduleIDSaveID;
            this.moduleVersion = moduleVersion;
            this.settings = settings;
        }
    }
}

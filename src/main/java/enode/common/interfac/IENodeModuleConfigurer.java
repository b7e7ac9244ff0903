package enode.common.interfac;

import enode.common.comport.IENodeCommunicationPort;
import enode.common.datapoint.AENodeDataPoint;
import enode.common.treenode.ENodeTreeNode;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handed by the platform to modules while they save or load themselves: it
 * saves and loads the tree nodes below a module (ports and ADH applications)
 * and the module's data points in the project format.
 */
public interface IENodeModuleConfigurer
{
    /**
     * @return true while a whole project is loaded; false for a paste or a
     * single module
     */
    boolean getIsLoadingProject();

    /**
     * Save a tree node with everything below it.
     *
     * @param treeNode The tree node
     * @param document The document that creates the element
     * @return A new element
     */
    Element saveTreeNode(ENodeTreeNode treeNode, Document document);

    /**
     * Load a tree node saved by {@link #saveTreeNode(ENodeTreeNode, Document)}
     * into a destination.
     *
     * @param element The saved element
     * @param destination The tree node that receives the loaded node
     * @param possiblePortClasses The port classes a saved port may have
     * @return The loaded tree node, or null if it could not be loaded
     */
    ENodeTreeNode loadTreeNode(Element element, ENodeTreeNode destination, Class<? extends IENodeCommunicationPort>... possiblePortClasses);

    /**
     * Save every child of a tree node into an element.
     *
     * @param treeNode The tree node whose children are saved
     * @param document The document that creates the elements
     * @param element The element that receives one element per child
     * @return element
     */
    Element saveChildren(ENodeTreeNode treeNode, Document document, Element element);

    /**
     * Load children saved by
     * {@link #saveChildren(ENodeTreeNode, Document, Element)}.
     *
     * @param element The element holding the children
     * @param destination The tree node that receives the children
     * @param possiblePortClasses The port classes a saved port may have
     * @return The loaded tree nodes
     */
    ArrayList<ENodeTreeNode> loadChildren(Element element, ENodeTreeNode destination, Class<? extends IENodeCommunicationPort>... possiblePortClasses);

    /**
     * Save a data point of a module into an element.
     *
     * @param dataPoint The data point
     * @param document The document that creates the elements
     * @param element The element that receives the data point
     * @return element
     */
    Element saveDataPoint(AENodeDataPoint dataPoint, Document document, Element element);

    /**
     * Load a data point saved by
     * {@link #saveDataPoint(AENodeDataPoint, Document, Element)}, without its
     * mappings (the platform restores them once the whole tree is loaded).
     *
     * @param element The element given to saveDataPoint
     * @param ownerModule The module that owns the data point
     * @return The loaded data point
     */
    AENodeDataPoint loadDataPointSkeleton(Element element, IENodeModule ownerModule);
}

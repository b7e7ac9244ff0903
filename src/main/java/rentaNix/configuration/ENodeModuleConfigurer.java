/*
 * Gathers what a project load or save turns up, for callers to read back afterwards. This covers
 * error messages, unknown module identifiers, mapping entries, data points whose loading is
 * deferred along with an object number, and tree nodes to expand. Each add method appends to its
 * own collection, and each getter hands back that same live collection rather than a copy. The
 * loading flag is fixed at construction; subclasses supply the rest of the interface.
 */
package rentaNix.configuration;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.datapoint.ENodeDataPointReference;
import enode.common.error.ENodeErrorMessage;
import enode.common.generic.ArrayListMap;
import enode.common.interfac.IENodeModuleConfigurer;
import enode.common.treenode.ENodeTreeNode;

import java.util.ArrayList;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public abstract class ENodeModuleConfigurer  implements IENodeModuleConfigurer{
    private final ArrayList<String> unknownModuleIDs;
    private final ArrayList<ENodeErrorMessage> eNodeErrorMessages;
    /**
     * Kept in step with mappedWithIDs, so the reference at index i was mapped with the ID at the
     * same index; addMappingEntry is the only method that adds to them.
     */
    private final ArrayList<ENodeDataPointReference> mappedReferences;
    private final ArrayList<String> mappedWithIDs;
    private final Map<AENodeDataPoint, Integer> delayedLoadPointsWithObjectNumber;
    private final ArrayList<ENodeTreeNode> expansionTreeNodes;
    private final boolean isLoadingProject;
    
    public ENodeModuleConfigurer(boolean isLoadingProject){
        this.isLoadingProject = isLoadingProject;
        unknownModuleIDs = new ArrayList<>();
        eNodeErrorMessages = new ArrayList<>();
        mappedReferences = new ArrayList<>();
        mappedWithIDs = new ArrayList<>();
        expansionTreeNodes = new ArrayList<ENodeTreeNode>();
        // Built as an ArrayListMap and assigned through the raw type.
        delayedLoadPointsWithObjectNumber = new ArrayListMap();
    }
    
    @Override
    public boolean getIsLoadingProject(){
        return isLoadingProject;
    }
    
    public void addMappingEntry(ENodeDataPointReference reference, String mappedWithID){
        mappedReferences.add(reference);
        mappedWithIDs.add(mappedWithID);
    }
    
    public ArrayList<ENodeDataPointReference> getMappedReferences(){
        // Returns the live list, so callers that add or remove entries change this configurer's
        // state.
        return mappedReferences;
    }
    
    public ArrayList<String> getMappedWithIDs(){
        return mappedWithIDs;
    }
    
    public ArrayList<String> getUnknownModuleIDs(){
        return unknownModuleIDs;
    }
    
    public void addUnknownModuleID(String moduleIDSaveID, int version){
        // For example, ("Diagnostics", 1) gives "Diagnostics  v1" with two spaces. Repeating it
        // adds nothing, but version 2 becomes a separate entry.
        String string = moduleIDSaveID+"  v"+version;
        if (!unknownModuleIDs.contains(string)){
            unknownModuleIDs.add(string);
        }
    }

    public void addDelayedLoadPointObjectNumber(AENodeDataPoint dataPoint, Integer objectNumber){
        // Stores each point with its object number for callers to resolve after the main load.
        delayedLoadPointsWithObjectNumber.put(dataPoint, objectNumber);
    }
    
    public Map<AENodeDataPoint, Integer> getDelayedLoadPointAndObjectNumbers(){
        return delayedLoadPointsWithObjectNumber;
    }
    
    public void addErrorMessage(String string, Throwable thrown){
        eNodeErrorMessages.add(new ENodeErrorMessage(string, thrown));
    }
    
    public void addErrorMessage(String string){
        // Records the message with a null throwable.
        addErrorMessage(string, null);
    }
    
    public ArrayList<String> getErrorMessageStrings(){
        // A new list is built on each call from each message's toString, in the order the messages
        // were added.
        ArrayList<String> messages = new ArrayList<>();
        for (ENodeErrorMessage pair : eNodeErrorMessages){
            messages.add(pair.toString());
        }
        return messages;
    }
    
    public ArrayList<ENodeErrorMessage> getENodeErrorMessages(){
        return eNodeErrorMessages;
    }
    
    public boolean hasNoErrors(){
        return !hasErrors();
    }
    
    public boolean hasErrors(){
        // Any recorded message counts, whether or not it has a throwable.
        return eNodeErrorMessages.size()>0;
    }
    
    public void addTreeExpansion(ENodeTreeNode treeNode){
        expansionTreeNodes.add(treeNode);
    }
    
    public ArrayList<ENodeTreeNode> getTreeExpansions(){
        return expansionTreeNodes;
    }
    
    public void expandJTree(JTree jTree){
        // Expands nodes in the order they were added, using each node's getPath to build the
        // TreePath.
        for (ENodeTreeNode treeNode : expansionTreeNodes){
            jTree.expandPath(new TreePath(treeNode.getPath()));
        }
    }
}

/*
 * Declares an empty public class with no fields or methods.
 */
package rentaNix.GUI.treegroup;

public class TreeGroupTableAttributes {
}

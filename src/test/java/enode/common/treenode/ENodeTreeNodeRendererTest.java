/*
 * Renders a group node under a root node through ENodeTreeNodeRenderer and checks two things: the
 * colour set for that node in the label colour map becomes the component's foreground, and the
 * node's user messages show in the component's tooltip.
 */
package enode.common.treenode;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import enode.common.usermessage.ENodeUserMessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class ENodeTreeNodeRendererTest
{
    private final ENodeTreeNode root = new ENodeTreeNode("Project", null, ENodeTreeNodeType.TREENODE_ROOT);
    private final ENodeTreeNode group = new ENodeTreeNode("Group", null, ENodeTreeNodeType.TREENODE_GROUP);
    private final JTree tree = new JTree(root);
    private final ENodeTreeNodeRenderer renderer = new ENodeTreeNodeRenderer(true);

    public ENodeTreeNodeRendererTest()
    {
        // The group is the root's only child, so in the JTree it is row 1, the row passed to the
        // renderer below; it is passed as an unselected, collapsed leaf without focus.
        root.add(group);
    }

    @Test
    public void labelColourOfANodeShowsOnTheRenderedComponent()
    {
        Map<ENodeTreeNode, Color> colours = new HashMap<>();
        colours.put(group, Color.MAGENTA);
        renderer.setLabelColours(colours);

        Component component = renderer.getTreeCellRendererComponent(tree, group, false, false, true, 1, false);

        assertEquals(Color.MAGENTA, component.getForeground());
        assertEquals(colours, renderer.getLabelColours());
    }

    @Test
    public void userMessagesOfANodeShowInItsTooltip()
    {
        // The message is stored under the test instance as its key; the tooltip only has to
        // contain its text.
        group.getENodeUserMessageHandler().putMessage(this, new ENodeUserMessage("connecting", false));

        JComponent component = (JComponent) renderer.getTreeCellRendererComponent(tree, group, false, false, true, 1, false);

        assertTrue(component.getToolTipText().contains("connecting"));
    }
}

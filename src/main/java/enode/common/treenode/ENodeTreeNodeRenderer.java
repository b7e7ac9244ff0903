package enode.common.treenode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

import enode.common.icons.IconHandler;
import enode.common.usermessage.IENodeUserMessage;

/**
 * Renders the nodes of the project tree: the node's text and icon (the module's image, else a
 * picture for the node type), a label colour per node, bold and italic paths (e.g. the owner of
 * the selected data point and the owners of the points mapped to it) and the node's user messages
 * (listed in the tooltip; a node with a warning is drawn in the warning colour unless it has a label colour).
 */
public class ENodeTreeNodeRenderer extends DefaultTreeCellRenderer
{
    private static final int ICON_SIZE = 16;
    private static final Color WARNING_COLOUR = new Color(200, 0, 0);

    private final boolean showUserMessages;
    /**
     * The map is the one the caller passed in, not a copy, so the caller's later changes to it
     * show at the next repaint.
     */
    private Map<ENodeTreeNode, Color> labelColours;
    private final Set<ENodeTreeNode> boldNodes = new HashSet<>();
    private final Set<ENodeTreeNode> italicNodes = new HashSet<>();
    private final Map<Image, WeakReference<Icon>> imageIcons = new WeakHashMap<>();

    /**
     * @param showUserMessages whether the nodes' user messages are shown (tooltip, warning colour)
     */
    public ENodeTreeNodeRenderer(boolean showUserMessages)
    {
        this.showUserMessages = showUserMessages;
    }

    /**
     * @return the label colour of each coloured node, null if none were set
     */
    public Map<ENodeTreeNode, Color> getLabelColours()
    {
        return labelColours;
    }

    /**
     * @param colours the label colour of each node to colour (null: no colours)
     */
    public void setLabelColours(Map<ENodeTreeNode, Color> colours)
    {
        this.labelColours = colours;
    }

    /**
     * Draw all nodes plain again.
     */
    public void clearPathStyles()
    {
        boldNodes.clear();
        italicNodes.clear();
    }

    /**
     * Draw the nodes from the root to node in italics (in addition to earlier italic paths).
     * @param node last node of the path; null adds nothing
     */
    public void addItalicPathTo(ENodeTreeNode node)
    {
        addPath(italicNodes, node);
    }

    /**
     * Draw the nodes from the root to node in bold (replacing the earlier bold path).
     * @param node last node of the path; null leaves no bold path
     */
    public void setBoldPathTo(ENodeTreeNode node)
    {
        boldNodes.clear();
        addPath(boldNodes, node);
    }

    private static void addPath(Set<ENodeTreeNode> nodes, ENodeTreeNode node)
    {
        if (node != null)
        {
            for (TreeNode pathNode : node.getPath())
            {
                nodes.add((ENodeTreeNode) pathNode);
            }
        }
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus)
    {
        // The same component renders every cell, so super resets text, colours and icons for this
        // cell first.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // Without this, a node without messages would show the tooltip of the cell rendered before
        // it.
        setToolTipText(null);
        // Values of other types keep the default rendering from super.
        if (!(value instanceof ENodeTreeNode))
        {
            return this;
        }
        ENodeTreeNode node = (ENodeTreeNode) value;
        setText(node.getText());

        Icon icon = getNodeIcon(node, expanded, leaf);
        // A disabled tree shows the look and feel's disabled version of the same icon.
        if (tree.isEnabled())
        {
            setIcon(icon);
        }
        else
        {
            setDisabledIcon(UIManager.getLookAndFeel().getDisabledIcon(tree, icon));
        }

        // The flags combine, e.g. BOLD | ITALIC gives 3; PLAIN is 0, so a node in neither set
        // stays plain.
        int style = (boldNodes.contains(node) ? Font.BOLD : Font.PLAIN) | (italicNodes.contains(node) ? Font.ITALIC : Font.PLAIN);
        Font treeFont = tree.getFont();
        if (treeFont != null)
        {
            // A plain node uses the tree's font as it is, so no font is derived for it.
            setFont(style == Font.PLAIN ? treeFont : treeFont.deriveFont(style));
        }

        // With messages turned off, the empty list means no tooltip and no warning colour.
        ArrayList<IENodeUserMessage> messages = showUserMessages
                ? node.getENodeUserMessageHandler().getMessages() : new ArrayList<>();
        boolean hasWarning = false;
        if (!messages.isEmpty())
        {
            // Texts are escaped because the tooltip is HTML; a "<" in a name would otherwise start
            // a tag.
            StringBuilder tooltip = new StringBuilder("<html><b>").append(escape(node.getText())).append("</b>");
            for (IENodeUserMessage message : messages)
            {
                hasWarning |= message.isWarning();
                tooltip.append("<br>");
                if (message.isWarning())
                {
                    // #C80000 is WARNING_COLOUR, i.e. (200, 0, 0), so a warning looks the same in
                    // the tooltip and in the tree.
                    tooltip.append("<font color=\"#C80000\">").append(escape(message.getUserMessage())).append("</font>");
                }
                else
                {
                    tooltip.append(escape(message.getUserMessage()));
                }
            }
            setToolTipText(tooltip.append("</html>").toString());
        }

        // A selected cell keeps the selection colour from super; otherwise a label colour wins
        // over the warning colour.
        if (!selected)
        {
            Color labelColour = labelColours == null ? null : labelColours.get(node);
            if (labelColour != null)
            {
                setForeground(labelColour);
            }
            else if (hasWarning)
            {
                setForeground(WARNING_COLOUR);
            }
        }
        return this;
    }

    /**
     * @return the node's own image, else the picture of its type
     */
    private Icon getNodeIcon(ENodeTreeNode node, boolean expanded, boolean leaf)
    {
        Image image = node.getIcon();
        if (image != null)
        {
            // the cache holds its icons weakly: an icon refers to its image, which would keep the weak key alive
            WeakReference<Icon> cached = imageIcons.get(image);
            // The weak reference may already have been cleared, in which case the icon is built
            // again.
            Icon icon = (cached == null) ? null : cached.get();
            if (icon == null)
            {
                icon = toIcon(image);
                imageIcons.put(image, new WeakReference<>(icon));
            }
            return icon;
        }
        ENodeTreeNodeType type = node.getENodeTreeNodeType();
        if (type == null)
        {
            // A node without a type gets the default leaf, open or closed icon.
            return leaf ? getLeafIcon() : (expanded ? getOpenIcon() : getClosedIcon());
        }
        switch (type)
        {
            case TREENODE_DEVICE:
                return TypeIcon.DEVICE;
            case TREENODE_COMMUNICATION_PORT:
                return TypeIcon.PORT;
            case TREENODE_ADH_APPLICATION:
                return IconHandler.Settings;
            default:
                // Root and group nodes get folder icons, even when they have no children.
                return expanded ? getOpenIcon() : getClosedIcon();
        }
    }

    /** a module's image as an icon no higher than the tree's icons */
    private static Icon toIcon(Image image)
    {
        ImageIcon icon = new ImageIcon(image);
        if (icon.getIconHeight() > ICON_SIZE)
        {
            // A width of -1 keeps the aspect ratio, e.g. a 64x32 image becomes 32x16.
            return new ImageIcon(image.getScaledInstance(-1, ICON_SIZE, Image.SCALE_SMOOTH));
        }
        return icon;
    }

    private static String escape(String text)
    {
        // "&" is replaced first; doing it later would turn the "&lt;" just produced into
        // "&amp;lt;".
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Pictures of node types without an image of their own, drawn in code.
     */
    private enum TypeIcon implements Icon
    {
        /** a box with status lights */
        DEVICE,
        /** a network socket */
        PORT;

        @Override
        public int getIconWidth()
        {
            return ICON_SIZE;
        }

        @Override
        public int getIconHeight()
        {
            return ICON_SIZE;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            // A copy is drawn on, so the hint and the translation do not leak into the caller's
            // Graphics; the finally block disposes of it.
            Graphics2D g2 = (Graphics2D) g.create();
            try
            {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Translated so that the shapes below use 0 to 15 coordinates inside the 16x16
                // icon.
                g2.translate(x, y);
                if (this == DEVICE)
                {
                    g2.setColor(new Color(90, 110, 140));
                    g2.fillRoundRect(1, 3, 14, 10, 3, 3);
                    g2.setColor(new Color(40, 50, 70));
                    g2.drawRoundRect(1, 3, 14, 10, 3, 3);
                    g2.setColor(Color.GREEN);
                    g2.fillOval(3, 9, 2, 2);
                    g2.setColor(Color.ORANGE);
                    g2.fillOval(6, 9, 2, 2);
                }
                else
                {
                    g2.setColor(new Color(200, 200, 200));
                    g2.fillRect(2, 3, 12, 10);
                    g2.setColor(new Color(80, 80, 80));
                    g2.drawRect(2, 3, 12, 10);
                    g2.setColor(new Color(40, 40, 40));
                    g2.fillRect(5, 6, 6, 5);
                    g2.fillRect(7, 11, 2, 1);
                }
            }
            finally
            {
                g2.dispose();
            }
        }
    }
}

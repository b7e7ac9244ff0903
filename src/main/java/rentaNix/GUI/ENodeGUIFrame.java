package rentaNix.GUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;

/**
 * The main window of the eNode Designer: the menu bar, the project tree on the left and the panel of the
 * selected tree node on the right.
 * <p>
 * ENodeMain fills the public components: it puts the project tree into {@link #jScrollPaneLeft}, rebuilds
 * {@link #jMenuBar} and puts exactly one module panel at a time into {@link #jScrollPaneRight}. The title
 * is set by ENodeMain as well.
 */
public class ENodeGUIFrame extends JFrame
{
    /** Default size of the window, reduced to the screen when the screen is smaller. */
    private static final Dimension DEFAULT_SIZE = new Dimension(1280, 860);

    /** Default width of the project tree. */
    private static final int DEFAULT_DIVIDER_LOCATION = 320;

    /**
     * Creates the main window with all of its components. The window is not shown and has no native
     * resources until it is made visible, so ENodeMain may also create unshown instances.
     */
    public ENodeGUIFrame()
    {
        // The components must exist before anything else runs, because the public fields are null
        // until then.
        initComponents();
    }

    /**
     * Creates the components of the window.
     */
    private void initComponents()
    {
        jMenuBar = new JMenuBar();
        jSplitPane = new JSplitPane();
        jScrollPaneLeft = new JScrollPane();
        jScrollPaneRightContainer = new JScrollPane();
        jScrollPaneRight = new JPanel();

        // Closing releases the window but does not call System.exit.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        jMenuBar.setName("jMenuBar"); // NOI18N
        setJMenuBar(jMenuBar);

        jSplitPane.setName("jSplitPane"); // NOI18N
        jSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        jSplitPane.setContinuousLayout(true);
        jSplitPane.setOneTouchExpandable(true);
        // Weight 0.0 gives all width gained or lost by resizing the window to the right side, so
        // the tree keeps its width.
        jSplitPane.setResizeWeight(0.0);
        // The absolute pixel form is used because it works before the split pane has a size of its
        // own.
        jSplitPane.setDividerLocation(DEFAULT_DIVIDER_LOCATION);

        jScrollPaneLeft.setName("jScrollPaneLeft"); // NOI18N
        // This limits how far the divider can be dragged; the one-touch arrows can still collapse
        // the tree completely.
        jScrollPaneLeft.setMinimumSize(new Dimension(100, 100));
        jScrollPaneLeft.setPreferredSize(new Dimension(DEFAULT_DIVIDER_LOCATION, 600));
        jSplitPane.setLeftComponent(jScrollPaneLeft);

        // The module panel fills the visible area and scrolls when the area is smaller than the panel.
        jScrollPaneRight.setName("jScrollPaneRight"); // NOI18N
        // A child added without a constraint goes to CENTER and fills the panel. A second CENTER
        // child takes the place of the first in the layout, but the first stays a child until it
        // is removed.
        jScrollPaneRight.setLayout(new BorderLayout());
        jScrollPaneRightContainer.setName("jScrollPaneRightContainer"); // NOI18N
        jScrollPaneRightContainer.setMinimumSize(new Dimension(200, 100));
        // A plain panel scrolls 1 pixel per arrow click or wheel step by default; 16 keeps
        // scrolling usable.
        jScrollPaneRightContainer.getVerticalScrollBar().setUnitIncrement(16);
        jScrollPaneRightContainer.getHorizontalScrollBar().setUnitIncrement(16);
        jScrollPaneRightContainer.setViewportView(jScrollPaneRight);
        jSplitPane.setRightComponent(jScrollPaneRightContainer);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jSplitPane, BorderLayout.CENTER);

        // setSize rather than pack, so that an unshown instance creates no native window
        setSize(getDefaultSize());
        // Null centres the window on the screen. This needs the final size, so it must stay after
        // setSize.
        setLocationRelativeTo(null);
    }

    /**
     * The default window size, no larger than the usable screen area.
     */
    private static Dimension getDefaultSize()
    {
        // The maximum window bounds leave out taskbars and docks, so the window is not placed
        // under them.
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // Example: usable area 1366 x 728 gives 1280 x 728, since only the height is reduced.
        return new Dimension(Math.min(DEFAULT_SIZE.width, screen.width), Math.min(DEFAULT_SIZE.height, screen.height));
    }

    // Variables declaration - do not modify
    /** The menu bar of the window, rebuilt by ENodeMain. */
    public JMenuBar jMenuBar;
    /** Holds the project tree. */
    public JScrollPane jScrollPaneLeft;
    /**
     * The container the panel of the selected tree node is put in (one child at a time, filling it).
     * It is itself shown inside a scroll pane.
     */
    public JPanel jScrollPaneRight;
    private JScrollPane jScrollPaneRightContainer;
    private JSplitPane jSplitPane;
    // End of variables declaration
}

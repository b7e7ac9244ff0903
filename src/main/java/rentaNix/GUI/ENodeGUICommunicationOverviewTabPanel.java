/*
 * Shows the modules of an ENodeADHGroup as labelled, bordered panels spaced evenly around an
 * ellipse. Lines join each module to the modules that its data points are mapped to, with blue
 * arrow heads for data mappings and orange ones for command mappings. A JLayeredPane stacks two
 * transparent full-size panels: the lower one paints the legend, lines and arrow heads, and the
 * upper one holds the module panels. refresh rebuilds and places the module panels, then passes
 * the module list and the panel list to the line panel in the same order. The lines are worked out
 * again from the mapping lists on every paint.
 */
package rentaNix.GUI;

import rentaNix.main.ENodeADHGroup;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.generic.ENodeHelper;
import enode.common.icons.ShapeIcon;
import enode.common.interfac.IENodeModule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public final class ENodeGUICommunicationOverviewTabPanel extends JPanel
{
    private ENodeADHGroup eNodeADHGroup;
    /**
     * Lower layer. Its paint reads the module and panel lists that refresh hands to it.
     */
    private JPanelLines jPanelLines;
    /**
     * Upper layer. It has a null layout, so the module panels stay exactly where refresh puts them
     * with setBounds.
     */
    private JPanel jPanelMain;
    

    public ENodeGUICommunicationOverviewTabPanel(ENodeADHGroup eNodeADHGroup)
    {
        // This must run first because it creates jLayeredPane, which the lines below use.
        initComponents();
        this.eNodeADHGroup = eNodeADHGroup;
        this.jPanelLines = new JPanelLines();
        this.jPanelMain = new JPanel(null);
        this.jPanelMain.setLayout(null);
        // Lines are drawn on the lower layer, module panels on top
        this.jLayeredPane.removeAll();
        this.jLayeredPane.add(this.jPanelLines, new Integer(0));
        this.jLayeredPane.add(this.jPanelMain, new Integer(1));
        this.jPanelLines.setOpaque(false);
        this.jPanelMain.setOpaque(false);
        // Before the panel is shown, getWidth and getHeight are normally 0, so this first pass
        // sizes both layers to zero. refresh must be called again once the panel has its real
        // size.
        this.refresh();
    }
    
    
    /**
     * Each call throws away the old module panels with removeAll and builds new ones from the
     * current module list. With an empty list both loops are skipped, no panels are added and the
     * line panel gets empty lists.
     */
    public void refresh()
    {
        // Update Layout
        this.jPanelLines.setBounds(0, 0, this.getWidth(), this.getHeight());
        this.jPanelMain.setBounds(0, 0, this.getWidth(), this.getHeight());
        
        this.jPanelMain.removeAll();
        
        Insets insets = this.jPanelMain.getInsets();
        
        int count = this.eNodeADHGroup.getModuleList().size();
        int maxWidth = 0;
        int maxHeight = 0;
        int index;
        ArrayList<Container> modulePanels = new ArrayList<>(count);
        
        // Create a panel per module and find the largest preferred size
        for (index = 0; index < count; index++)
        {
            IENodeModule module = this.eNodeADHGroup.getModuleList().get(index);
            JPanel modulePanel = this.getNewPanel(module);
            modulePanels.add(modulePanel);
            maxWidth = Math.max(maxWidth, modulePanel.getPreferredSize().width);
            maxHeight = Math.max(maxHeight, modulePanel.getPreferredSize().height);
        }
        
        // Position the module panels around an ellipse
        for (index = 0; index < count; index++)
        {
            // Every panel uses the largest width and height, so the ellipse leaves room for the
            // biggest panel whatever each panel's own size.
            Point moduleCentre = this.calculateCentreOfModule(index, maxWidth, maxHeight);
            Container modulePanel = modulePanels.get(index);
            Dimension size = modulePanel.getPreferredSize();
            // This centres the panel on its ellipse point. For example, point (200,150) with size
            // 80x30 gives the bounds x 160, y 135, 80 wide and 30 high.
            modulePanel.setBounds(insets.left + moduleCentre.x - size.width /2, insets.top + moduleCentre.y - size.height /2, size.width, size.height);
            this.jPanelMain.add(modulePanel);
        }
        
        // Both lists are in the same order, so index i in each refers to the same module; paint
        // and addLines depend on this.
        this.jPanelLines.setup(this.eNodeADHGroup.getModuleList(), modulePanels);
        this.jPanelLines.repaint();
        
        this.jPanelMain.revalidate();
        this.jPanelMain.repaint();
    }
    
    
    /**
     * Modules are spread evenly by angle. Index 0 is at the top, because sin 0 = 0 and cos 0 = 1
     * give y = centre.y - radY, and the rest follow clockwise because screen y grows downward. For
     * example, a 500x400 panel, a widest module of 100x40 and 4 modules give centre (250,200),
     * radX 195 and radY 155, so index 1 (angle π/2) lands at (445,200).
     */
    private Point calculateCentreOfModule(int index, int maxWidth, int maxHeight)
    {
        int count = this.eNodeADHGroup.getModuleList().size();
        // Multiplying by 1.0 forces floating-point division. count is at least 1 here, because the
        // only caller loops only while index < count.
        double arcFraction = 1.0 * index / count;
        double angleRad = arcFraction * 2 * Math.PI;
        
        Point centre = new Point(this.getWidth() / 2, this.getHeight() / 2);
  
        // Half the widest and tallest panel is taken off each radius so the panels stay inside
        // this panel. The extra 5 and 25 pixels shrink the radii further.
        double radX = (this.getWidth() - maxWidth) / 2.0 - 5;
        double radY = (this.getHeight() - maxHeight) / 2.0 - 25;
        
        int x = (int)(centre.x + radX * Math.sin(angleRad));
        int y = (int)(centre.y - radY * Math.cos(angleRad));
        
        return new Point(x, y);
    }
    
    
    /**
     * The panel's preferred size comes from its single label, which shows the module's concise
     * tree location. refresh uses that size to place it.
     */
    private JPanel getNewPanel(IENodeModule module)
    {
        JPanel modulePanel = new JPanel();
        modulePanel.setBorder(BorderFactory.createEtchedBorder());
        modulePanel.add(new JLabel(module.getTreeNode().getTreeLocationStringConcise()));
        modulePanel.revalidate();
        modulePanel.repaint();
        return modulePanel;
    }
    
    
    /**
     * Its FlowLayout puts the legend at the top-left. paint draws the lines after super.paint, so
     * they lie over the legend.
     */
    private class JPanelLines extends JPanel
    {
        private ArrayList<IENodeModule> moduleList;
        private ArrayList<Container> moduleGraphicsList;
        private final Color DATA_COLOUR = Color.BLUE;
        private final Color COMMAND_COLOUR = Color.ORANGE;
        
        public JPanelLines()
        {
            FlowLayout layout = new FlowLayout(FlowLayout.LEADING, 5, 5);
            this.setLayout(layout);
            JPanel legend = new JPanel();
            legend.setBorder(new EtchedBorder());
            legend.setOpaque(false);
            JLabel labelData = new JLabel("Data");
            // arrowHead is set by a field initialiser. Initialisers run before the constructor
            // body, so it is already set when it is used here.
            labelData.setIcon(new ShapeIcon(arrowHead, DATA_COLOUR));
            legend.add(labelData);
            JLabel labelCommand = new JLabel("Command");
            labelCommand.setIcon(new ShapeIcon(arrowHead, COMMAND_COLOUR));
            legend.add(labelCommand);
            this.add(legend);
        }


        public void setup(ArrayList<IENodeModule> moduleList, ArrayList<Container> moduleGraphicsList)
        {
            this.moduleList = moduleList;
            this.moduleGraphicsList = moduleGraphicsList;
        }
        
        
        /**
         * Keeps one entry per destination module, so several points mapped to the same module
         * produce only one line.
         */
        private void addUnique(ArrayList list, Object o)
        {
            if (!list.contains(o))
                list.add(o);
        }
        
        
        @Override
        public void paint(Graphics g)
        {
            super.paint(g);
            Graphics2D g2 = (Graphics2D)g;
            // The list is rebuilt on each paint, so arrow heads from earlier paints do not build
            // up.
            lineList = new ArrayList<>();
            int index;
            // Lines are drawn in black. drawArrowHead changes the colour afterwards, so it has to
            // be set again on each paint.
            g2.setColor(Color.BLACK);
            for (index = 0; index < this.moduleList.size(); index++)
            {
                IENodeModule myModule = this.moduleList.get(index);
                Container myContainer = this.moduleGraphicsList.get(index);
                Point myCentre = getCentre(myContainer);
                ArrayList <AENodeDataPoint> myDataPoints = ENodeHelper.getDataPointsOfDescendants(myModule.getTreeNode(), true);
                ArrayList <IENodeModule> data_modulesMappedTo = new ArrayList<>();
                ArrayList <IENodeModule> command_modulesMappedTo = new ArrayList<>();
                for (AENodeDataPoint myDataPoint : myDataPoints)
                {
                    // A point is followed only when isRealPoint equals isData, that is, real data
                    // points and non-real command points. All other points are ignored.
                    if (myDataPoint.isRealPoint() == myDataPoint.isData())
                    {
                        ArrayList<AENodeDataPoint> mappedNodeList = myDataPoint.getMappedList();
                        for (AENodeDataPoint mappedToPoint : mappedNodeList)
                        {
                            // Each mapped point is reduced to the device ancestor of its owner
                            // module. addLines then looks that module up in moduleList.
                            IENodeModule module = ENodeHelper.getDeviceAncestor(mappedToPoint.getOwnerModule());
                            if (myDataPoint.isData())
                                addUnique(data_modulesMappedTo, module);
                            else
                                addUnique(command_modulesMappedTo, module);
                        }
                    }
                }
                // Data and command destinations are drawn separately. The same pair of modules can
                // therefore get two lines that lie on top of each other, and the arrow-head offset
                // in drawArrowHead keeps their heads apart.
                addLines(g2, myCentre, data_modulesMappedTo, true);
                addLines(g2, myCentre, command_modulesMappedTo, false);
            }
            // Arrow heads are drawn last so they lie on top of all lines
            drawArrowHeads(g2);
        }
        
        
        private ArrayList <LineInfo> lineList;
        
        private void drawArrowHeads(Graphics2D g2)
        {
            for (LineInfo li : this.lineList)
                drawArrowHead(g2, li.line, li.minDistance, li.isData);
        }
        

        /**
         * For each destination, the module's index in moduleList selects its panel. A line is
         * drawn from centre to centre and recorded so drawArrowHead can use it later.
         */
        private void addLines(Graphics2D g2, Point myCentre, ArrayList<IENodeModule> destinationModules, boolean isData)
        {
            int i;
            for (i = 0; i < destinationModules.size(); i++)
            {
                IENodeModule otherModule = destinationModules.get(i);
                int otherModuleIndex = this.moduleList.indexOf(otherModule);
                Point otherCentre;
                double minDistance;
                if (otherModuleIndex >= 0)
                {
                    Container otherContainer = this.moduleGraphicsList.get(otherModuleIndex);
                    otherCentre = getCentre(otherContainer);
                    double w = otherContainer.getWidth() / 2.0;
                    double h = otherContainer.getHeight() / 2.0;
                    // minDistance is half the diagonal of the destination panel, which puts the
                    // arrow tip outside even the panel's corners. An 80x30 panel gives sqrt(1600 +
                    // 225), about 42.7.
                    minDistance = Math.sqrt(w*w + h*h);
                }
                else
                {
                    // A destination that is not in moduleList gets a line to the origin, with an
                    // arrow 1 pixel short of it.
                    otherCentre = new Point(0, 0);
                    minDistance = 1;
                }
                    
                Line2D.Double line = new Line2D.Double(myCentre.x, myCentre.y, otherCentre.x, otherCentre.y);
                g2.drawLine(myCentre.x, myCentre.y, otherCentre.x, otherCentre.y);
                
                this.lineList.add(new LineInfo(line, isData, minDistance));
            }
        }
        

        /**
         * The triangle's tip is at (0,5), pointing along +y. Rotating by angle - π/2 turns +y onto
         * the line direction (cos angle, sin angle).
         */
        private final Polygon arrowHead = new Polygon(new int[] {  0, -5, 5 }, new int[] {  5, -5, -5 }, 3);
        private void drawArrowHead(Graphics2D g2, Line2D.Double line, double minDistance, boolean isData)
        {
            Color colour = (isData) ? DATA_COLOUR : COMMAND_COLOUR;
            g2.setColor(colour);
            AffineTransform tx = new AffineTransform();
            tx.setToIdentity();
            double angle = Math.atan2(line.y2 - line.y1, line.x2 - line.x1);
            // Command arrows sit further back so they don't overlap data arrows
            double distanceAway = minDistance + ((isData) ? 0 : 8);
            double xd = line.x2 - line.x1;
            double yd = line.y2 - line.y1;
            double length = Math.sqrt(xd*xd + yd*yd);
            double desiredLength = length - distanceAway;
            double x = line.x1 + xd * desiredLength / length;
            double y = line.y1 + yd * desiredLength / length;
            tx.translate(x, y);
            tx.rotate((angle - Math.PI / 2d));
            g2.fill(tx.createTransformedShape(arrowHead));
        }
        
        
        /**
         * Integer division rounds the centre down for panels with an odd width or height.
         */
        private Point getCentre(Container c)
        {
            return new Point(c.getX() + c.getWidth() / 2, c.getY() + c.getHeight() / 2);
        }
    }


    /**
     * Holds one line drawn in addLines until drawArrowHeads draws its head.
     */
    private class LineInfo
    {
        Line2D.Double line; 
        boolean isData; 
        double minDistance; 

        public LineInfo(Line2D.Double line, boolean isData, double minDistance)
        {
            this.line = line;
            this.isData = isData;
            this.minDistance = minDistance;
        }
    }


    private JLayeredPane jLayeredPane;
    

    /**
     * The layered pane fills the centre of this panel. The gaps in its GroupLayout give it no
     * minimum size, a preferred size of 498x477 and no maximum size.
     */
    private void initComponents()
    {
        jLayeredPane = new javax.swing.JLayeredPane();
        
        setBackground(new java.awt.Color(250, 250, 250));
        setLayout(new BorderLayout());
        
        GroupLayout jLayeredPaneLayout = new GroupLayout(jLayeredPane);
        jLayeredPane.setLayout(jLayeredPaneLayout);
        jLayeredPaneLayout.setHorizontalGroup(
            jLayeredPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 498, Short.MAX_VALUE)
        );
        jLayeredPaneLayout.setVerticalGroup(
            jLayeredPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 477, Short.MAX_VALUE)
        );
        
        add(jLayeredPane, BorderLayout.CENTER);
    }
    
    
}

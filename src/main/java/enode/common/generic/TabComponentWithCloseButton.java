package enode.common.generic;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Tab header showing the tab's title (read from the tabbed pane, so renaming the tab
 * shows at once) and a small close button that calls the given listener.
 */
public class TabComponentWithCloseButton extends JPanel
{
    private static final String CLOSE_TOOLTIP = "Close";

    private final JTabbedPane pane;

    /**
     * @param pane          the tabbed pane this component is the tab header of
     * @param closeListener called when the close button is pressed
     */
    public TabComponentWithCloseButton(JTabbedPane pane, ActionListener closeListener)
    {
        // No gaps between the parts; the label's right border spaces the title from the button.
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.pane = pane;
        // Not opaque, so the tab's own background shows through.
        setOpaque(false);

        JLabel label = new JLabel()
        {
            @Override
            public String getText()
            {
                // The title is looked up on every paint, so a title set on the pane shows without
                // updating the label. While the panel is not a tab component of the pane, the
                // index is -1 and the text is empty.
                int index = TabComponentWithCloseButton.this.pane.indexOfTabComponent(TabComponentWithCloseButton.this);
                return index < 0 ? "" : TabComponentWithCloseButton.this.pane.getTitleAt(index);
            }
        };
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        add(label);

        CloseButton button = new CloseButton();
        button.addActionListener(closeListener);
        add(button);
        // A 2 pixel top inset lines the header up with the tab's height.
        setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
    }

    /**
     * Small flat button painting a cross.
     */
    private static final class CloseButton extends JButton
    {
        private static final int SIZE = 15;

        private CloseButton()
        {
            // BasicButtonUI gives a plain button that does not depend on the look and feel.
            setUI(new BasicButtonUI());
            setPreferredSize(new Dimension(SIZE, SIZE));
            setToolTipText(CLOSE_TOOLTIP);
            setContentAreaFilled(false);
            // Not focusable, so clicking it leaves the focus where it was.
            setFocusable(false);
            setBorder(BorderFactory.createEtchedBorder());
            // The etched border is shown only while the mouse is over the button, through the
            // listener below.
            setBorderPainted(false);
            setRolloverEnabled(true);
            addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseEntered(MouseEvent e)
                {
                    setBorderPainted(true);
                }

                @Override
                public void mouseExited(MouseEvent e)
                {
                    setBorderPainted(false);
                }
            });
        }

        @Override
        public void updateUI()
        {
            // keep the flat BasicButtonUI set in the constructor
        }

        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            // A copy of the graphics is used so the translation, stroke and hints do not leak into
            // later painting. It is disposed in finally.
            Graphics2D g2 = (Graphics2D) g.create();
            try
            {
                if (getModel().isPressed())
                {
                    // Shifting 1 pixel makes the cross look pressed in.
                    g2.translate(1, 1);
                }
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setStroke(new BasicStroke(2));
                g2.setColor(getModel().isRollover() ? Color.RED : Color.DARK_GRAY);
                // The cross is inset 5 pixels. At the size of 15, each line runs from 5 to 9 (15 -
                // 5 - 1).
                int delta = 5;
                g2.drawLine(delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
                g2.drawLine(getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
            }
            finally
            {
                g2.dispose();
            }
        }
    }
}

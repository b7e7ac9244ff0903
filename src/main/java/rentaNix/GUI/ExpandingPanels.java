package rentaNix.GUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * A stack of titled sections, each of which can be collapsed and expanded by clicking its title.
 * <p>
 * Add the sections with {@link #add(String, JPanel)} and show {@link #getPanel()}, typically in a scroll pane.
 * Sections start expanded.
 */
public class ExpandingPanels
{
    /** The component returned by getPanel: the sections at the top, free space below. */
    private final JPanel panel = new JPanel(new BorderLayout());
    /** The sections, one under the other. */
    private final JPanel sectionsPanel = new JPanel();

    public ExpandingPanels()
    {
        sectionsPanel.setLayout(new BoxLayout(sectionsPanel, BoxLayout.Y_AXIS));
        // At NORTH the sections keep their preferred height and the free space collects below
        // them, instead of stretching them.
        panel.add(sectionsPanel, BorderLayout.NORTH);
    }

    /**
     * Adds a section at the bottom.
     *
     * @param title        the title of the section
     * @param sectionPanel the contents of the section; null gives a title without contents
     */
    public void add(String title, JPanel sectionPanel)
    {
        JPanel section = new JPanel(new BorderLayout());
        // BoxLayout lines children up by alignmentX. Every section must use the same value or the
        // sections are shifted sideways.
        section.setAlignmentX(Component.LEFT_ALIGNMENT);
        section.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));

        JToggleButton header = new JToggleButton(title);
        header.setHorizontalAlignment(JToggleButton.LEADING);
        header.setMargin(new Insets(2, 4, 2, 4));
        header.setFocusPainted(false);
        Icon collapsedIcon = UIManager.getIcon("Tree.collapsedIcon");
        Icon expandedIcon = UIManager.getIcon("Tree.expandedIcon");
        // Not selected means collapsed, selected means expanded.
        header.setIcon(collapsedIcon);
        header.setSelectedIcon(expandedIcon);
        header.setIconTextGap(8);
        section.add(header, BorderLayout.NORTH);

        if (sectionPanel == null)
        {
            header.setEnabled(false);
            // Shows the collapsed arrow while disabled, so a section without contents looks
            // closed.
            header.setDisabledIcon(collapsedIcon);
        }
        else
        {
            JPanel content = new JPanel(new BorderLayout());
            content.setBorder(BorderFactory.createEmptyBorder(4, 16, 4, 0));
            content.add(sectionPanel, BorderLayout.CENTER);
            section.add(content, BorderLayout.CENTER);

            // Set before the listener is added, so no event fires for the initial state; the
            // content starts visible.
            header.setSelected(true);
            header.addItemListener(ie ->
            {
                content.setVisible(header.isSelected());
                // Revalidates the whole panel, so a change in height reaches an enclosing scroll
                // pane.
                panel.revalidate();
                panel.repaint();
            });
        }

        sectionsPanel.add(section);
    }

    /**
     * The component showing all sections.
     */
    public JComponent getPanel()
    {
        return panel;
    }
}

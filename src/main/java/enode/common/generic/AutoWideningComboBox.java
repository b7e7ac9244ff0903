package enode.common.generic;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * Combo box whose drop-down list is at least as wide as its widest item, even when the
 * box itself is narrower (e.g. as the editor of a narrow table column).
 */
public class AutoWideningComboBox extends JComboBox<Object>
{
    private boolean layingOut;

    public AutoWideningComboBox()
    {
        super();
    }

    @Override
    public void doLayout()
    {
        // While laying out, getSize must report the real width so the arrow button and editor stay
        // inside the box; finally resets the flag even if layout throws.
        layingOut = true;
        try
        {
            super.doLayout();
        }
        finally
        {
            layingOut = false;
        }
    }

    /**
     * The drop-down takes its width from getSize(): outside of laying out the box,
     * report at least the preferred width, which fits the widest item.
     */
    @Override
    public Dimension getSize()
    {
        Dimension size = super.getSize();
        if (!layingOut)
        {
            // E.g. a box 60 wide whose widest item needs 140 reports 140, so the list opens 140
            // wide.
            size.width = Math.max(size.width, getPreferredSize().width);
        }
        return size;
    }
}

package enode.common.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Icon that paints a polygon filled with one colour (e.g. the arrow heads of a legend).
 * The icon is as large as the polygon's bounds; the polygon may use negative coordinates.
 */
public class ShapeIcon implements Icon
{
    private final Polygon shape;
    private final Color colour;
    private final Rectangle bounds;

    /**
     * @param shape  the polygon to paint
     * @param colour the fill colour
     */
    public ShapeIcon(Polygon shape, Color colour)
    {
        this.shape = new Polygon(shape.xpoints, shape.ypoints, shape.npoints);
        this.colour = colour;
        this.bounds = this.shape.getBounds();
    }

    @Override
    public int getIconWidth()
    {
        return bounds.width + 1;
    }

    @Override
    public int getIconHeight()
    {
        return bounds.height + 1;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        Graphics2D g2 = (Graphics2D) g.create();
        try
        {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.translate(x - bounds.x, y - bounds.y);
            g2.setColor(colour);
            g2.fill(shape);
        }
        finally
        {
            g2.dispose();
        }
    }
}

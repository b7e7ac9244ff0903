package enode.common.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * The platform's own small icons, drawn in code. Each constant is an Icon of
 * {@link #DEFAULT_SIZE} pixels square; {@link #newSize(int, int)} gives the same picture in another size.
 */
public enum IconHandler implements Icon
{
    /** a gear wheel */
    Settings,
    /** an open folder */
    FolderOpen,
    /** a pencil */
    Edit;

    private static final int DEFAULT_SIZE = 16;

    /**
     * @param width  width in pixels, or -1 to follow height (the pictures are square)
     * @param height height in pixels, or -1 to follow width
     * @return this picture as an icon of the given size
     */
    public Icon newSize(int width, int height)
    {
        int newWidth = width < 0 ? (height < 0 ? DEFAULT_SIZE : height) : width;
        int newHeight = height < 0 ? newWidth : height;
        return new SizedIcon(this, newWidth, newHeight);
    }

    @Override
    public int getIconWidth()
    {
        return DEFAULT_SIZE;
    }

    @Override
    public int getIconHeight()
    {
        return DEFAULT_SIZE;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        paint(g, x, y, DEFAULT_SIZE, DEFAULT_SIZE);
    }

    /**
     * Paint the picture, drawn on a 16 x 16 grid, scaled into the given rectangle.
     */
    private void paint(Graphics g, int x, int y, int width, int height)
    {
        Graphics2D g2 = (Graphics2D) g.create();
        try
        {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
            g2.translate(x, y);
            g2.scale(width / 16.0, height / 16.0);
            g2.setStroke(new BasicStroke(1f));
            switch (this)
            {
                case Settings:
                    paintGear(g2);
                    break;
                case FolderOpen:
                    paintOpenFolder(g2);
                    break;
                case Edit:
                    paintPencil(g2);
                    break;
            }
        }
        finally
        {
            g2.dispose();
        }
    }

    private static void paintGear(Graphics2D g2)
    {
        Area gear = new Area(new Ellipse2D.Double(2.5, 2.5, 11, 11));
        for (int tooth = 0; tooth < 8; tooth++)
        {
            Path2D.Double toothShape = new Path2D.Double(new Rectangle2D.Double(6.5, 0.5, 3, 4));
            toothShape.transform(AffineTransform.getRotateInstance(Math.PI / 4 * tooth, 8, 8));
            gear.add(new Area(toothShape));
        }
        gear.subtract(new Area(new Ellipse2D.Double(5.5, 5.5, 5, 5)));
        g2.setColor(new Color(120, 120, 130));
        g2.fill(gear);
        g2.setColor(new Color(60, 60, 70));
        g2.draw(gear);
    }

    private static void paintOpenFolder(Graphics2D g2)
    {
        Polygon back = new Polygon(new int[] {1, 1, 6, 7, 13, 13}, new int[] {13, 3, 3, 5, 5, 13}, 6);
        g2.setColor(new Color(220, 170, 60));
        g2.fill(back);
        g2.setColor(new Color(140, 100, 20));
        g2.draw(back);
        Polygon front = new Polygon(new int[] {1, 4, 15, 13}, new int[] {13, 7, 7, 13}, 4);
        g2.setColor(new Color(250, 210, 100));
        g2.fill(front);
        g2.setColor(new Color(140, 100, 20));
        g2.draw(front);
    }

    private static void paintPencil(Graphics2D g2)
    {
        Path2D.Double body = new Path2D.Double();
        body.moveTo(11, 1.5);
        body.lineTo(14.5, 5);
        body.lineTo(5.5, 14);
        body.lineTo(2, 10.5);
        body.closePath();
        g2.setColor(new Color(250, 190, 40));
        g2.fill(body);
        g2.setColor(new Color(120, 80, 0));
        g2.draw(body);

        Path2D.Double tip = new Path2D.Double();
        tip.moveTo(2, 10.5);
        tip.lineTo(5.5, 14);
        tip.lineTo(1, 15);
        tip.closePath();
        g2.setColor(new Color(240, 220, 180));
        g2.fill(tip);
        g2.setColor(new Color(60, 60, 60));
        g2.draw(tip);

        Path2D.Double eraser = new Path2D.Double();
        eraser.moveTo(11, 1.5);
        eraser.lineTo(14.5, 5);
        eraser.lineTo(13, 6.5);
        eraser.lineTo(9.5, 3);
        eraser.closePath();
        g2.setColor(new Color(230, 110, 120));
        g2.fill(eraser);
    }

    /**
     * One of the pictures in a given size.
     */
    private static final class SizedIcon implements Icon
    {
        private final IconHandler picture;
        private final int width;
        private final int height;

        private SizedIcon(IconHandler picture, int width, int height)
        {
            this.picture = picture;
            this.width = width;
            this.height = height;
        }

        @Override
        public int getIconWidth()
        {
            return width;
        }

        @Override
        public int getIconHeight()
        {
            return height;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            picture.paint(g, x, y, width, height);
        }
    }
}

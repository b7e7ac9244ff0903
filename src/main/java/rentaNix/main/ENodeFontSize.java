/*
 * Three preset font sizes, each holding its numeric size and displaying as a label taken from the
 * ABundleLocator resource bundle.
 */
package rentaNix.main;

import rentaNix.resources.ABundleLocator;

import java.util.ResourceBundle;

/**
 * Set default font size for JComponentss
 *
 */

public enum ENodeFontSize
  {
  SMALL(15),
  MEDIUM(20),
  LARGE(24);

  private final int font_size;

  private ENodeFontSize(final int size)
    {
    font_size = size;
    }

  public int getSize()
    {
    return font_size;
    }

  @Override
  public String toString()
    {
    // The bundle is fetched on each call; the default branch falls back to the constant's name.
    final ResourceBundle bundleString = ABundleLocator.getResourceBundle();
    switch (this)
      {
      case SMALL:
        return bundleString.getString("SMALL");
      case MEDIUM:
        return bundleString.getString("MEDIUM");
      case LARGE:
        return bundleString.getString("LARGE");
      default:
        return name();
      }
    }

  }

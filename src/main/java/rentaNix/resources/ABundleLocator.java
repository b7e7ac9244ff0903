package rentaNix.resources;

import enode.common.generic.ENodeLocaliser;

import java.util.ResourceBundle;

/**
 * Class for locating the resource bundle for this platform provider.
 */
public class ABundleLocator extends ENodeLocaliser.ENodeBundleLocator
    {
    /**
     * Created eagerly once; the private constructor keeps this the only instance.
     */
    private static final ABundleLocator _instance = new ABundleLocator();

    private ABundleLocator()
        {
        // The argument below is the base name of the resource bundle files.
        super("ENodeBundle");
        }

    /**
     * Get the resource bundle appropriate for the current Locale.
     *
     * @return An appropriate resource bundle.
     */
    public static ResourceBundle getResourceBundle()
        {
        // The bundle choice is left to the base locator on every call.
        return _instance.getBundle();
        }
    }

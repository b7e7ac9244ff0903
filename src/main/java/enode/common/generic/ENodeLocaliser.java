package enode.common.generic;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The language of the user interface, shared by the platform and the plug-in
 * modules, and the flag telling plug-ins which side of a protocol to take when
 * the platform adds them automatically.
 */
public class ENodeLocaliser
{
    /** The locale of the user interface; null until the platform sets one. */
    private static volatile Locale locale;

    /**
     * Read by protocol modules the platform adds automatically; stays 1 (client/master) until
     * setAutoClient is called.
     */
    private static volatile int autoClient = 1;

    /**
     * The platform changed the locale of the user interface: every
     * {@link ENodeBundleLocator} gives bundles of newLocale from now on.
     *
     * @param oldLocale the locale used so far (null at the first call)
     * @param newLocale the new locale
     */
    public static void fireLocaleChanged(Locale oldLocale, Locale newLocale)
    {
        // Bundle locators compare this locale on their next getBundle and reload only then.
        // oldLocale is not used.
        locale = newLocale;
    }

    /**
     * Set the side a protocol module takes when the platform adds it
     * automatically (for the protocols a device reports).
     *
     * @param mode 1 = client/master, 0 = server/slave
     */
    public static void setAutoClient(int mode)
    {
        autoClient = mode;
    }

    /**
     * The side a protocol module added automatically takes: 1 = client/master
     * (the default), 0 = server/slave.
     */
    public static int getAutoClient()
    {
        return autoClient;
    }

    private static Locale getLocale()
    {
        // Read the volatile field once, so the null check and the returned value cannot see two
        // different writes.
        Locale current = locale;
        return current == null ? Locale.getDefault() : current;
    }

    /**
     * Finds the resource bundle of a provider (the platform or a plug-in) for
     * the current locale. The bundle files lie in the package of the subclass and
     * are loaded by its class loader.
     */
    public static abstract class ENodeBundleLocator
    {
        private final String bundleName;
        private ResourceBundle bundle;
        private Locale bundleLocale;

        /**
         * @param baseName the base name of the bundle files in the package of the
         *        subclass (e.g. "ENodeBundle" for ENodeBundle.properties)
         */
        public ENodeBundleLocator(String baseName)
        {
            String packageName = getClass().getPackageName();
            // A class in the default package has an empty package name, so no leading dot is
            // added.
            bundleName = packageName.isEmpty() ? baseName : packageName + "." + baseName;
        }

        /**
         * The resource bundle for the current locale.
         */
        public synchronized ResourceBundle getBundle()
        {
            Locale currentLocale = getLocale();
            // Reload only when the locale differs (equals) from the one the cached bundle was
            // loaded for.
            if (bundle == null || !currentLocale.equals(bundleLocale))
            {
                // Use the subclass's class loader so that a plug-in's bundle files are found next
                // to the plug-in classes.
                bundle = ResourceBundle.getBundle(bundleName, currentLocale, getClass().getClassLoader());
                bundleLocale = currentLocale;
            }
            return bundle;
        }
    }
}

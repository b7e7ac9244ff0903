package enode.common.interfac;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JMenu;

/**
 * The menus a module (or a port or tree node) offers: menus for the menu bar
 * and components for the tree node's popup menu. The platform copies their
 * items into its own menus. The owner fills the lists returned by
 * {@link #getMenus()} and {@link #getMenus(boolean)} with {@code true}.
 */
public class ENodeModuleMenus
{
    /**
     * Final lists: every call returns the same list objects, which is why the owner can fill them
     * through the getters.
     */
    private final ArrayList<JMenu> menuBarMenus = new ArrayList<>();
    private final ArrayList<Component> popupMenuItems = new ArrayList<>();

    /**
     * Create empty menus.
     */
    public ENodeModuleMenus()
    {
    }

    /**
     * @return The menu-bar menus (the list itself, to be filled by the owner);
     * each menu's text names the main menu that receives its items
     */
    public ArrayList<JMenu> getMenus()
    {
        return menuBarMenus;
    }

    /**
     * @param popup true for the popup menu components, false for the menu-bar
     * menus
     * @return For popup, the popup menu components (the list itself, to be
     * filled by the owner); otherwise a new list of the menu-bar menus
     */
    public ArrayList<Component> getMenus(boolean popup)
    {
        if (popup)
        {
            return popupMenuItems;
        }
        // A copy is needed because an ArrayList<JMenu> cannot be returned as ArrayList<Component>.
        // Adding to this copy does not change the menu-bar menus, unlike the popup list returned
        // above.
        return new ArrayList<>(menuBarMenus);
    }
}

package enode.common.generic;

import enode.common.datapoint.AENodeDataPoint;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;
import enode.common.treenode.ENodeTreeNode;
import enode.common.treenode.ENodeTreeNodeType;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.DefaultFormatter;
import javax.swing.tree.ExpandVetoException;

/**
 * Static helpers shared by the platform and the plug-in modules: project tree
 * walks, window handling, file choosing and small text conversions.
 */
public class ENodeHelper
{
    private static final Logger LOGGER = Logger.getLogger(ENodeHelper.class.getName());

    private static final String CLOSE_WINDOW_ACTION_KEY = "enode.closeWindow";

    /**
     * Volatile, so a frame set on one thread is seen by the others.
     */
    private static volatile Component activeFrame;

    /**
     * The window to show messages over: the active window of the program, else
     * the main frame given to {@link #setActiveFrame(Component)}; may be null.
     */
    public static Component getActiveFrame()
    {
        // The focus manager reports only a window of this program, and null while another program
        // is in front; then the main frame is used.
        Window activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (activeWindow != null)
        {
            return activeWindow;
        }
        return activeFrame;
    }

    /**
     * Set the program's main frame, used by {@link #getActiveFrame()} when no
     * window of the program is active.
     */
    public static void setActiveFrame(Component frame)
    {
        activeFrame = frame;
    }

    /**
     * The SHA-256 hash of the UTF-8 bytes of text, as lower case hex digits.
     */
    public static String getSHA256(String text)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // toHexString gives upper case pairs with no separator, so the result is 64 lower case
            // characters; a null text throws NullPointerException.
            return toHexString(digest.digest(text.getBytes(StandardCharsets.UTF_8)), "").toLowerCase();
        }
        catch (NoSuchAlgorithmException ex)
        {
            // every Java platform has SHA-256
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The device module of the nearest device node at or above treeNode, or null
     * if there is none.
     */
    public static IENodeDeviceModule getDeviceAncestor(ENodeTreeNode treeNode)
    {
        // Walks up to the root; a device node whose module is not an IENodeDeviceModule is passed
        // over.
        for (ENodeTreeNode node = treeNode; node != null; node = node.getParent())
        {
            if (node.getENodeTreeNodeType() == ENodeTreeNodeType.TREENODE_DEVICE
                    && node.getENodeModule() instanceof IENodeDeviceModule)
            {
                return (IENodeDeviceModule) node.getENodeModule();
            }
        }
        return null;
    }

    /**
     * The device module at or above the tree node of module, or null if there is
     * none.
     */
    public static IENodeDeviceModule getDeviceAncestor(IENodeModule module)
    {
        if (module == null)
        {
            return null;
        }
        return getDeviceAncestor(module.getTreeNode());
    }

    /**
     * Keep the root of tree always expanded: collapsing it is vetoed.
     */
    public static void refuseCollapseRoot(JTree tree)
    {
        tree.addTreeWillExpandListener(new TreeWillExpandListener()
        {
            @Override
            public void treeWillExpand(TreeExpansionEvent event)
            {
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
            {
                // A path of one element is the root itself; deeper nodes may still collapse.
                if (event.getPath().getPathCount() == 1)
                {
                    throw new ExpandVetoException(event, "The root cannot be collapsed");
                }
            }
        });
    }

    /**
     * Prepare a number model for spinner; it is put on the spinner by
     * {@link SpinnerModelSetter#reinstall()}.
     *
     * @param spinner the spinner
     * @param min the smallest value
     * @param max the largest value
     * @param step the step
     * @param plainNumbers show the value without grouping separators (e.g. 65535, not 65,535)
     * @param commitOnValidEdit take over each valid value while it is typed
     */
    public static ENodeHelper.SpinnerModelSetter setSpinnerModelValues(JSpinner spinner, int min, int max, int step, boolean plainNumbers, boolean commitOnValidEdit)
    {
        // The spinner is not changed until reinstall is called on the result.
        return new SpinnerModelSetter(spinner, min, max, step, plainNumbers, commitOnValidEdit);
    }

    /**
     * Pressing Escape in window closes it as if the user closed it.
     */
    public static void addEscapeCloseOperation(final Window window)
    {
        // Windows without a root pane, such as plain AWT windows, get no Escape binding.
        if (window instanceof RootPaneContainer)
        {
            JRootPane rootPane = ((RootPaneContainer) window).getRootPane();
            // WHEN_IN_FOCUSED_WINDOW makes Escape work wherever the focus is inside the window.
            rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE_WINDOW_ACTION_KEY);
            rootPane.getActionMap().put(CLOSE_WINDOW_ACTION_KEY, new AbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    closeWindow(window);
                }
            });
        }
    }

    /**
     * Pressing button closes window as if the user closed it.
     */
    public static void addCloseOperation(JButton button, final Window window)
    {
        button.addActionListener(e -> closeWindow(window));
    }

    /**
     * Close window as if the user closed it: the window gets a WINDOW_CLOSING
     * event, so its default close operation and window listeners apply.
     */
    public static void closeWindow(Window window)
    {
        // Unlike dispose, this lets the window refuse: e.g. with DO_NOTHING_ON_CLOSE it stays open
        // unless a listener closes it.
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * The items of list, one per line; at most maxLines items, followed by a
     * line "..." when there are more.
     */
    public static String listToLines(List<?> list, int maxLines)
    {
        StringBuilder lines = new StringBuilder();
        int count = 0;
        // E.g. [a, b, c] with maxLines 2 gives "a\nb\n..."; exactly maxLines items give no "...",
        // maxLines 0 gives "..." alone, and a negative maxLines keeps every item.
        for (Object item : list)
        {
            if (count > 0)
            {
                lines.append('\n');
            }
            if (count == maxLines)
            {
                lines.append("...");
                break;
            }
            lines.append(item);
            count++;
        }
        return lines.toString();
    }

    /**
     * Open a file or directory with the program the operating system uses for it.
     *
     * @param file the file or directory
     * @param onError called with the exception when the file cannot be opened;
     *        when null the failure is only logged
     */
    public static void openExternalFile(File file, Consumer<Exception> onError)
    {
        try
        {
            // Desktop support missing, a missing file or no program for the file type all throw
            // here, and all end in the catch below.
            Desktop.getDesktop().open(file);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, "Cannot open " + file, ex);
            if (onError != null)
            {
                onError.accept(ex);
            }
        }
    }

    /**
     * The bytes as upper case hex pairs, joined by separator (empty for null: a command without contents).
     */
    public static String toHexString(byte[] bytes, String separator)
    {
        StringBuilder hex = new StringBuilder();
        // Null bytes give "".
        for (int i = 0; bytes != null && i < bytes.length; i++)
        {
            if (i > 0)
            {
                hex.append(separator);
            }
            // Masking with 0xFF keeps a negative byte to two digits: -1 gives "FF", not
            // "FFFFFFFF".
            hex.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return hex.toString();
    }

    /**
     * The modules of all module nodes in the subtree of treeNode (treeNode
     * included), in pre-order.
     */
    public static ArrayList<IENodeModule> getModuleDescendants(ENodeTreeNode treeNode)
    {
        ArrayList<IENodeModule> modules = new ArrayList<>();
        // The pre-order starts with treeNode itself; only device and ADH application nodes give a
        // module.
        Enumeration<?> nodes = treeNode.preorderEnumeration();
        while (nodes.hasMoreElements())
        {
            IENodeModule module = getModuleOf((ENodeTreeNode) nodes.nextElement());
            if (module != null)
            {
                modules.add(module);
            }
        }
        return modules;
    }

    /**
     * A short readable description of object for the log and messages: modules
     * are described by their module information and place in the tree.
     */
    public static String stringForLog(Object object)
    {
        if (object instanceof IENodeModule)
        {
            IENodeModule module = (IENodeModule) object;
            // valueOf writes "null" when the module has no module information.
            String text = String.valueOf(module.getENodeModuleInformation());
            if (module.getTreeNode() != null)
            {
                text += " at " + module.getTreeNode().getTreeLocationStringFull();
            }
            return text;
        }
        if (object instanceof ENodeTreeNode)
        {
            return ((ENodeTreeNode) object).getTreeLocationStringFull();
        }
        return String.valueOf(object);
    }

    /**
     * object.toString(), or null when object is null.
     */
    public static String stringOrNull(Object object)
    {
        return object == null ? null : object.toString();
    }

    /**
     * The data points of all modules in the subtree of treeNode, in pre-order of
     * the tree.
     *
     * @param treeNode the top of the subtree
     * @param includeSelf whether the data points of treeNode's own module are included
     */
    public static ArrayList<AENodeDataPoint> getDataPointsOfDescendants(ENodeTreeNode treeNode, boolean includeSelf)
    {
        ArrayList<AENodeDataPoint> dataPoints = new ArrayList<>();
        Enumeration<?> nodes = treeNode.preorderEnumeration();
        while (nodes.hasMoreElements())
        {
            ENodeTreeNode node = (ENodeTreeNode) nodes.nextElement();
            IENodeModule module = getModuleOf(node);
            // Only treeNode's own node is left out when includeSelf is false (compared by
            // identity); modules whose point list is null add nothing.
            if (module != null && (includeSelf || node != treeNode) && module.getDataPoints() != null)
            {
                dataPoints.addAll(module.getDataPoints());
            }
        }
        return dataPoints;
    }

    /**
     * Add a copy of a menu component (menu item, check box or radio button item,
     * menu with its items, or separator) to destinationMenu. The copy shows the
     * same text and icon and runs the same actions; a toggled copy toggles the
     * original too. Other components are added themselves.
     *
     * @return the copy
     */
    public static Component addMenuItemCloneTo(Component menuComponent, JComponent destinationMenu)
    {
        // A component that is not a menu component is not copied: adding it here moves it out of
        // its current parent, since a Swing component has only one parent.
        Component copy = cloneMenuComponent(menuComponent);
        destinationMenu.add(copy);
        return copy;
    }

    /**
     * Let the user choose a file to open or save.
     *
     * @param parent the component to show the dialog over
     * @param save a save dialog (else an open dialog)
     * @param directory the directory shown first (null: the user's default)
     * @param fileSelectionMode a JFileChooser selection mode, null for files only
     * @param confirmOverwrite ask before an existing file is chosen for saving
     * @param overwriteMessage the question asked before overwriting (the file's path is added)
     * @param overwriteTitle the title of that question
     * @param fileDescription the description of the file type
     * @param extensions the file name extensions of the type (the first is added
     *        to a saved file name that has none of them)
     * @return the chosen file, or null when the user cancelled
     */
    public static File selectFile(Component parent, boolean save, File directory, Integer fileSelectionMode, boolean confirmOverwrite, String overwriteMessage, String overwriteTitle, String fileDescription, String... extensions)
    {
        JFileChooser chooser = new JFileChooser(directory);
        // Null selection mode means files only.
        int selectionMode = fileSelectionMode == null ? JFileChooser.FILES_ONLY : fileSelectionMode;
        chooser.setFileSelectionMode(selectionMode);
        // Extensions are ignored when only directories may be chosen.
        boolean filesWithExtension = extensions.length > 0 && selectionMode != JFileChooser.DIRECTORIES_ONLY;
        if (filesWithExtension)
        {
            // E.g. "Project" with xml and prj gives "Project (*.xml, *.prj)".
            String description = fileDescription + " (*." + String.join(", *.", extensions) + ")";
            chooser.setFileFilter(new FileNameExtensionFilter(description, extensions));
        }

        while (true)
        {
            int result = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
            // A cancel, a closed dialog or no selected file all count as cancelling.
            if (result != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null)
            {
                return null;
            }

            File file = chooser.getSelectedFile();
            // E.g. "plant" is saved as "plant.xml"; "plant.XML" is kept, since the check ignores
            // case.
            if (save && filesWithExtension && !hasExtension(file, extensions))
            {
                file = new File(file.getPath() + "." + extensions[0]);
            }
            // The overwrite question is asked about the file after the extension is added, which
            // is the file returned.
            if (!save || !confirmOverwrite || !file.exists())
            {
                return file;
            }

            int answer = JOptionPane.showConfirmDialog(parent, overwriteMessage + "\n" + file.getAbsolutePath(),
                    overwriteTitle, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if (answer == JOptionPane.YES_OPTION)
            {
                return file;
            }
            // Cancel or closing the question returns null; NO shows the chooser again.
            if (answer != JOptionPane.NO_OPTION)
            {
                return null;
            }
            // NO: choose again
        }
    }

    /**
     * The elements of a list written with List.toString() or Arrays.toString()
     * ("[a, b, c]"), as strings.
     */
    public static List<String> getArrayToStringReversal(String text)
    {
        String elements = text.trim();
        // Without brackets the whole text is split as it is.
        if (elements.startsWith("[") && elements.endsWith("]"))
        {
            elements = elements.substring(1, elements.length() - 1);
        }
        // "[]" and "" give an empty list.
        if (elements.isEmpty())
        {
            return new ArrayList<>();
        }
        // The limit -1 keeps empty elements, so "[a, ]" gives "a" and ""; an element that itself
        // contains ", " comes back as several elements.
        return new ArrayList<>(Arrays.asList(elements.split(", ", -1)));
    }

    /**
     * Move the elements at indices of list one place up (towards index 0) or
     * down, in place. Elements already at the end they move towards stay, and
     * so do selected elements blocked by them.
     *
     * @return the new indices of the moved elements, ascending
     */
    public static <T> ArrayList<Integer> moveUpDown(List<T> list, List<Integer> indices, boolean up)
    {
        ArrayList<Integer> sortedIndices = new ArrayList<>(indices);
        ArrayList<Integer> newIndices = new ArrayList<>();
        if (up)
        {
            // Going up, the smallest index moves first, so each element can take the place the one
            // before it left.
            Collections.sort(sortedIndices);
            int firstFree = 0;
            for (int index : sortedIndices)
            {
                int newIndex = index;
                // E.g. up on [A, B, C, D] with indices 0, 1 and 3: A and B stay, since 0 is the
                // top and B is blocked by A, and D swaps with C, giving indices 0, 1 and 2.
                if (index > firstFree)
                {
                    Collections.swap(list, index, index - 1);
                    newIndex = index - 1;
                }
                newIndices.add(newIndex);
                // Elements after a stuck selected element can only move to the place after it.
                firstFree = newIndex + 1;
            }
        }
        else
        {
            // Going down, the largest index moves first, mirroring the way up.
            sortedIndices.sort(Comparator.reverseOrder());
            int lastFree = list.size() - 1;
            for (int index : sortedIndices)
            {
                int newIndex = index;
                if (index < lastFree)
                {
                    Collections.swap(list, index, index + 1);
                    newIndex = index + 1;
                }
                newIndices.add(newIndex);
                lastFree = newIndex - 1;
            }
        }
        // The way down collects indices from the largest, so sort them ascending.
        Collections.sort(newIndices);
        return newIndices;
    }

    /**
     * The node, in the tree under root, of the module owning point; null if the
     * module is not in that tree.
     */
    public static ENodeTreeNode findTreeNodeOwner(AENodeDataPoint point, ENodeTreeNode root)
    {
        IENodeModule owner = point.getOwnerModule();
        Enumeration<?> nodes = root.preorderEnumeration();
        while (nodes.hasMoreElements())
        {
            ENodeTreeNode node = (ENodeTreeNode) nodes.nextElement();
            // Modules are compared by identity; with no owner module every node is walked and null
            // is returned.
            if (owner != null && getModuleOf(node) == owner)
            {
                return node;
            }
        }
        return null;
    }

    /**
     * Tab and Shift-Tab move the focus out of area instead of typing a tab.
     */
    public static void setTextAreaTabFocusTraversal(JTextArea area)
    {
        // Null makes the area inherit the traversal keys of its ancestors, which include Tab and
        // Shift-Tab, instead of typing a tab.
        area.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        area.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
    }

    /**
     * Delete everything in directory (nothing happens if it does not exist).
     *
     * @param directory the directory
     * @param deleteRoot also delete the directory itself
     */
    public static void deleteDirectory(Path directory, boolean deleteRoot) throws IOException
    {
        if (!Files.exists(directory))
        {
            return;
        }
        ArrayList<Path> paths = new ArrayList<>();
        // All paths are collected first, so deleting does not happen while the walk's stream is
        // open; links are not followed, so a link is deleted itself, not what it points to.
        try (Stream<Path> walk = Files.walk(directory))
        {
            walk.forEach(paths::add);
        }
        // deepest first, so that each directory is empty when it is deleted
        Collections.reverse(paths);
        for (Path path : paths)
        {
            if (deleteRoot || !path.equals(directory))
            {
                // The first failure throws IOException and leaves the paths not yet deleted in
                // place.
                Files.delete(path);
            }
        }
    }

    private static IENodeModule getModuleOf(ENodeTreeNode node)
    {
        ENodeTreeNodeType type = node.getENodeTreeNodeType();
        // Only device and ADH application nodes count as module nodes here.
        if (type == ENodeTreeNodeType.TREENODE_DEVICE || type == ENodeTreeNodeType.TREENODE_ADH_APPLICATION)
        {
            return node.getENodeModule();
        }
        return null;
    }

    private static boolean hasExtension(File file, String[] extensions)
    {
        // The extension check ignores case.
        String name = file.getName().toLowerCase();
        for (String extension : extensions)
        {
            if (name.endsWith("." + extension.toLowerCase()))
            {
                return true;
            }
        }
        return false;
    }

    private static Component cloneMenuComponent(Component component)
    {
        if (component instanceof JSeparator)
        {
            // Any separator is copied as a popup menu separator.
            return new JPopupMenu.Separator();
        }
        if (component instanceof JMenu)
        {
            JMenu menu = (JMenu) component;
            JMenu menuCopy = new JMenu();
            copyMenuItem(menu, menuCopy);
            for (Component child : menu.getMenuComponents())
            {
                // Submenus are copied deeply, item by item.
                menuCopy.add(cloneMenuComponent(child));
            }
            return menuCopy;
        }
        if (component instanceof JMenuItem)
        {
            final JMenuItem item = (JMenuItem) component;
            final JMenuItem itemCopy;
            if (item instanceof JCheckBoxMenuItem)
            {
                itemCopy = new JCheckBoxMenuItem();
            }
            else if (item instanceof JRadioButtonMenuItem)
            {
                itemCopy = new JRadioButtonMenuItem();
            }
            else
            {
                itemCopy = new JMenuItem();
            }
            copyMenuItem(item, itemCopy);
            itemCopy.setAccelerator(item.getAccelerator());
            itemCopy.setSelected(item.isSelected());
            if (item instanceof JCheckBoxMenuItem || item instanceof JRadioButtonMenuItem)
            {
                // the original's own item listeners run when its state follows the copy
                itemCopy.addItemListener(e -> item.setSelected(itemCopy.isSelected()));
            }
            return itemCopy;
        }
        return component;
    }

    private static void copyMenuItem(JMenuItem item, JMenuItem itemCopy)
    {
        if (item.getAction() != null)
        {
            // setAction comes first because it also sets text, icon and other properties from the
            // action; the lines below then make them match the item as it is now.
            itemCopy.setAction(item.getAction());
        }
        itemCopy.setText(item.getText());
        itemCopy.setIcon(item.getIcon());
        itemCopy.setToolTipText(item.getToolTipText());
        itemCopy.setMnemonic(item.getMnemonic());
        itemCopy.setEnabled(item.isEnabled());
        itemCopy.setVisible(item.isVisible());
        itemCopy.setActionCommand(item.getActionCommand());
        for (ActionListener listener : item.getActionListeners())
        {
            // setAction already registered the action as a listener; adding it again would run it
            // twice per click.
            if (listener != item.getAction())
            {
                itemCopy.addActionListener(listener);
            }
        }
    }

    /**
     * Puts a number model with given limits on a spinner; made by
     * {@link ENodeHelper#setSpinnerModelValues}.
     */
    public static class SpinnerModelSetter
    {
        private final JSpinner spinner;
        private final int min;
        private final int max;
        private final int step;
        private final boolean plainNumbers;
        private final boolean commitOnValidEdit;
        private int defaultValue;

        private SpinnerModelSetter(JSpinner spinner, int min, int max, int step, boolean plainNumbers, boolean commitOnValidEdit)
        {
            this.spinner = spinner;
            this.min = min;
            this.max = max;
            this.step = step;
            this.plainNumbers = plainNumbers;
            this.commitOnValidEdit = commitOnValidEdit;
            // Until setDefaultValue is called, the default value is min.
            this.defaultValue = min;
        }

        /**
         * The value the spinner gets when its current value is not a number
         * between the limits.
         */
        public ENodeHelper.SpinnerModelSetter setDefaultValue(int value)
        {
            defaultValue = value;
            // Returns this, so the call can be chained before reinstall.
            return this;
        }

        /**
         * Put the model on the spinner, keeping the spinner's value when it is
         * between the limits and taking the default value otherwise.
         */
        public void reinstall()
        {
            int value = defaultValue;
            Object currentValue = spinner.getValue();
            if (currentValue instanceof Number)
            {
                // A fractional value is cut off, e.g. 3.7 becomes 3, before it is checked against
                // the limits.
                int current = ((Number) currentValue).intValue();
                if (current >= min && current <= max)
                {
                    value = current;
                }
            }
            // SpinnerNumberModel throws IllegalArgumentException when value is outside min to max,
            // so a default value outside the limits fails here.
            spinner.setModel(new SpinnerNumberModel(value, min, max, step));
            if (plainNumbers)
            {
                // The number editor needs the number model, so it is made after setModel; the
                // pattern "#" shows 65535, not 65,535.
                spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));
            }
            if (commitOnValidEdit && spinner.getEditor() instanceof JSpinner.DefaultEditor)
            {
                JFormattedTextField textField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
                // Each valid number typed is taken over at once instead of only on Enter or focus
                // loss.
                if (textField.getFormatter() instanceof DefaultFormatter)
                {
                    ((DefaultFormatter) textField.getFormatter()).setCommitsOnValidEdit(true);
                }
            }
            spinner.setValue(value);
        }
    }
}

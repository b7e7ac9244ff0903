package rentaNix.main;

import enode.common.generic.ENode;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import rentaNix.GUI.ENodeGUIFrame;
import rentaNix.GUI.ENodeGUIWelcomeScreen;

/**
 * Starts the program the way ENodeMain.main does, in the test's home (system property enode.home),
 * and drives its windows the way a user would: typing, pressing buttons, choosing menu items.
 * The shipped home (system property enode.shipped.home: users file, module JARs, report template)
 * is copied into the test home first.
 */
public final class ProgramDriver
{
    /**
     * The limit for every waitFor and waitUntil: 20 s.
     */
    public static final long TIMEOUT_MS = 20000;

    public final ENodeMain main;

    private ProgramDriver(ENodeMain main)
    {
        this.main = main;
    }

    /**
     * Lays out a fresh test home from the shipped one and starts the program up to its login window.
     */
    public static ProgramDriver start() throws Exception
    {
        // enode.home must be set; the shipped home defaults to target/home.
        File home = new File(System.getProperty("enode.home"));
        File shipped = new File(System.getProperty("enode.shipped.home", "target/home"));
        // Initialised before the users file is copied to the place ENode reports for it.
        ENode.initialise();
        // Replaced on every start, so users added by an earlier test through
        // startAndLoginAsNewUser do not carry over.
        Files.copy(new File(shipped, "users.xml").toPath(), ENode.getUserManagementFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        for (String folder : new String[] {"modules", "report-templates"})
        {
            // listFiles gives null for a missing folder, which counts as empty.
            File[] files = new File(shipped, folder).listFiles();
            for (File file : files == null ? new File[0] : files)
            {
                // Only the folder's direct entries are copied, into home/modules or
                // home/report-templates. Files.copy does not create that folder.
                Files.copy(file.toPath(), new File(new File(home, folder), file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The program is built and started on the event thread, as Swing requires.
        ENodeMain main = onEdt(ENodeMain::new);
        onEdt(() -> invoke(main, "start"));
        return new ProgramDriver(main);
    }

    /**
     * Starts the program and logs in, returning when the main window shows.
     */
    public static ProgramDriver startAndLogin(String username, String password) throws Exception
    {
        ProgramDriver driver = start();
        driver.login(username, password);
        // login only queues the click, so the main window is waited for.
        driver.waitFor(ENodeGUIFrame.class);
        return driver;
    }

    /**
     * Types username and password into the login window and presses Login (later, on the event thread,
     * so that a message box it opens does not block the test).
     */
    public void login(String username, String password) throws Exception
    {
        ENodeGUIWelcomeScreen welcome = waitFor(ENodeGUIWelcomeScreen.class);
        onEdt(() ->
        {
            // JPasswordField is a JTextField too, so it is excluded to find the username field.
            find(welcome, JTextField.class, field -> !(field instanceof JPasswordField)).setText(username);
            find(welcome, JPasswordField.class, field -> true).setText(password);
            return null;
        });
        SwingUtilities.invokeLater(welcome.getRootPane().getDefaultButton()::doClick);
    }

    /**
     * The main window.
     */
    public ENodeGUIFrame frame() throws Exception
    {
        return (ENodeGUIFrame) field(main, "mainScreen");
    }

    /**
     * Chooses a menu item of the main window by the texts on its path, e.g. menu("File", "New project").
     * Runs later on the event thread, so a modal dialog it opens does not block the test.
     */
    public void menu(String... path) throws Exception
    {
        ENodeGUIFrame frame = frame();
        JMenuItem item = onEdt(() ->
        {
            JMenuItem current = null;
            // Takes the first top-level menu with that text; the loop stops on the match.
            for (int i = 0; i < frame.jMenuBar.getMenuCount() && current == null; i++)
            {
                if (path[0].equals(frame.jMenuBar.getMenu(i).getText()))
                {
                    current = frame.jMenuBar.getMenu(i);
                }
            }
            for (int p = 1; p < path.length && current != null; p++)
            {
                JMenuItem next = null;
                // Every path element but the last must name a JMenu. Within a menu, the last item
                // with the text wins.
                for (Component child : ((JMenu) current).getMenuComponents())
                {
                    if (child instanceof JMenuItem && path[p].equals(((JMenuItem) child).getText()))
                    {
                        next = (JMenuItem) child;
                    }
                }
                current = next;
            }
            return current;
        });
        // null when any step of the path found no item.
        if (item == null)
        {
            throw new AssertionError("no menu item " + String.join(" > ", path));
        }
        SwingUtilities.invokeLater(item::doClick);
    }

    /**
     * Waits until a showing window of the given type exists and returns it.
     */
    public <T extends Window> T waitFor(Class<T> type) throws Exception
    {
        return waitFor(type, window -> true);
    }

    public <T extends Window> T waitFor(Class<T> type, Predicate<T> accept) throws Exception
    {
        // Polls every 50 ms until TIMEOUT_MS has passed.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end)
        {
            T found = onEdt(() ->
            {
                for (Window window : Window.getWindows())
                {
                    // Window.getWindows also lists hidden and disposed windows, so only showing
                    // ones count.
                    if (type.isInstance(window) && window.isShowing() && accept.test(type.cast(window)))
                    {
                        return type.cast(window);
                    }
                }
                return null;
            });
            if (found != null)
            {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no window " + type.getSimpleName() + " showed");
    }

    /**
     * Presses the button with the given text in a showing window of the given type (e.g. the OK of a
     * JOptionPane's JDialog), waiting for the window first; returns the window's text content.
     */
    public String press(Class<? extends Window> type, String buttonText) throws Exception
    {
        // Waits for a window that already holds the button, not just any window of the type.
        Window window = waitFor(type, w -> findOrNull(w, AbstractButton.class, b -> buttonText.equals(b.getText())) != null);
        // The text is read before the click, while the box still shows.
        String text = texts(window);
        // Clicked later so that a modal dialog the button closes or opens does not block the test.
        SwingUtilities.invokeLater(() -> find(window, AbstractButton.class, b -> buttonText.equals(b.getText())).doClick());
        return text;
    }

    /**
     * All texts of labels and text areas in a container, one per line (to read a message box).
     */
    public static String texts(Container container) throws Exception
    {
        return onEdt(() ->
        {
            StringBuilder builder = new StringBuilder();
            collectTexts(container, builder);
            return builder.toString();
        });
    }

    private static void collectTexts(Container container, StringBuilder builder)
    {
        for (Component child : container.getComponents())
        {
            // Labels without text are skipped; text components add their text even when it is
            // empty.
            if (child instanceof javax.swing.JLabel && ((javax.swing.JLabel) child).getText() != null)
            {
                builder.append(((javax.swing.JLabel) child).getText()).append('\n');
            }
            else if (child instanceof javax.swing.text.JTextComponent)
            {
                builder.append(((javax.swing.text.JTextComponent) child).getText()).append('\n');
            }
            // Every Swing component is a Container, so nested panels and their labels are searched
            // too.
            if (child instanceof Container)
            {
                collectTexts((Container) child, builder);
            }
        }
    }

    public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> accept)
    {
        T found = findOrNull(container, type, accept);
        if (found == null)
        {
            throw new AssertionError("no " + type.getSimpleName() + " found in " + container.getClass().getSimpleName());
        }
        return found;
    }

    public static <T extends Component> T findOrNull(Container container, Class<T> type, Predicate<T> accept)
    {
        for (Component child : container.getComponents())
        {
            // Depth first in component order: a matching child is returned before its own children
            // are searched.
            if (type.isInstance(child) && accept.test(type.cast(child)))
            {
                return type.cast(child);
            }
            if (child instanceof Container)
            {
                T found = findOrNull((Container) child, type, accept);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Presses the mouse on a row of a table, as a user clicking it (mouse listeners run), on the event thread.
     */
    public static void pressRow(javax.swing.JTable table, int row) throws Exception
    {
        onEdt(() ->
        {
            java.awt.Rectangle cell = table.getCellRect(row, 0, true);
            // Dispatches only a MOUSE_PRESSED event with button 1, 2 pixels inside the row's first
            // cell. No release or click follows, so only mousePressed listeners react.
            table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON1_DOWN_MASK, cell.x + 2, cell.y + 2, 1, false,
                    java.awt.event.MouseEvent.BUTTON1));
            return null;
        });
    }

    /**
     * Waits until the condition (checked on the event thread) holds; fails after TIMEOUT_MS.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // The condition is checked at least once, even when the time is already up. An exception
        // from it ends the wait.
        while (!onEdt(condition))
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /**
     * Calls a (private) method of the program's ENodeMain, as its action listeners do, on the event thread.
     */
    public Object call(String method, Object... arguments) throws Exception
    {
        return onEdt(() -> invoke(main, method, arguments));
    }

    public static Object invoke(Object target, String method, Object... arguments) throws Exception
    {
        // Searches from the runtime class upwards and takes the first method with that name and
        // parameter count. Argument types are not checked, and getDeclaredMethods lists in no set
        // order, so overloads with the same count are not told apart.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
        {
            for (Method candidate : type.getDeclaredMethods())
            {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == arguments.length)
                {
                    candidate.setAccessible(true);
                    // An exception from the method arrives wrapped in an
                    // InvocationTargetException.
                    return candidate.invoke(target, arguments);
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    public static Object field(Object target, String name) throws Exception
    {
        // The field declared lowest in the hierarchy wins, so a subclass field hides one of the
        // same name above it.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
        {
            try
            {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            }
            catch (NoSuchFieldException ex)
            {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Runs on the event thread and returns the result (exceptions are passed on).
     */
    public static <T> T onEdt(Callable<T> task) throws Exception
    {
        // Already on the event thread, the task runs directly, since invokeAndWait from the event
        // thread throws an Error.
        if (SwingUtilities.isEventDispatchThread())
        {
            return task.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        // An Exception from the task is carried over and thrown again here unwrapped. An Error
        // such as AssertionError is not caught and arrives wrapped in the
        // InvocationTargetException of invokeAndWait.
        SwingUtilities.invokeAndWait(() ->
        {
            try
            {
                result.set(task.call());
            }
            catch (Exception ex)
            {
                failure.set(ex);
            }
        });
        if (failure.get() != null)
        {
            throw failure.get();
        }
        return result.get();
    }

    /**
     * Starts the program, adds a user of the administrators' group (password = username) through the program's
     * user manager, as an administrator does in user management, and logs in as that user (e.g. ATOP_Superuser).
     */
    public static ProgramDriver startAndLoginAsNewUser(String username) throws Exception
    {
        ProgramDriver driver = start();
        // The password equals the username, and the group is taken from the admin user.
        onEdt(() -> driver.main.eNodeUserManager.addNewUser(username, username,
                driver.main.eNodeUserManager.getUserByUsername("admin").getUserGroup()));
        driver.login(username, username);
        driver.waitFor(ENodeGUIFrame.class);
        return driver;
    }

    /**
     * Calls a (private) method of the program's ENodeMain later on the event thread, as an action listener
     * does, so that a modal dialog it opens does not block the test.
     */
    public void callLater(String method, Object... arguments)
    {
        SwingUtilities.invokeLater(() ->
        {
            try
            {
                // A failure is thrown on the event thread, not in the test. The test notices it
                // only when what it waits for does not appear.
                invoke(main, method, arguments);
            }
            catch (Exception ex)
            {
                throw new RuntimeException(ex);
            }
        });
    }

    /**
     * Presses a button of a showing message box or question (a JOptionPane), waiting for it first;
     * returns its text content.
     */
    public String pressOption(String buttonText) throws Exception
    {
        // Any window holding a JOptionPane counts, whatever its type.
        return press(Window.class, window -> findOrNull(window, javax.swing.JOptionPane.class, pane -> true) != null, buttonText);
    }

    /**
     * Types text into a showing input box (a JOptionPane with a text field) and presses its OK.
     */
    public void answerInput(String text) throws Exception
    {
        // Needs both a JOptionPane and a text field, to tell an input box from a message box.
        Window window = waitFor(Window.class, w -> findOrNull(w, javax.swing.JOptionPane.class, pane -> true) != null
                && findOrNull(w, JTextField.class, field -> true) != null);
        onEdt(() ->
        {
            find(window, JTextField.class, field -> true).setText(text);
            return null;
        });
        // Pressed on that same window, so another open message box is not answered instead.
        press(Window.class, w -> w == window, "OK");
    }

    /**
     * Presses the button with the given text in a showing window that the predicate accepts.
     */
    public String press(Class<? extends Window> type, Predicate<Window> accept, String buttonText) throws Exception
    {
        Window window = waitFor(Window.class, w -> type.isInstance(w) && accept.test(w)
                && findOrNull(w, AbstractButton.class, b -> buttonText.equals(b.getText())) != null);
        String text = texts(window);
        SwingUtilities.invokeLater(() -> find(window, AbstractButton.class, b -> buttonText.equals(b.getText())).doClick());
        return text;
    }

    /**
     * Chooses a file in a showing file chooser and approves it (as typing its name and pressing Open / Save).
     */
    public void chooseFile(File file) throws Exception
    {
        Window window = waitFor(Window.class, w -> findOrNull(w, javax.swing.JFileChooser.class, chooser -> true) != null);
        // Approved later so that the dialog it closes does not block the test. With
        // multi-selection, the selected files are set as well.
        SwingUtilities.invokeLater(() ->
        {
            javax.swing.JFileChooser chooser = find(window, javax.swing.JFileChooser.class, c -> true);
            chooser.setSelectedFile(file);
            if (chooser.isMultiSelectionEnabled())
            {
                chooser.setSelectedFiles(new File[] {file});
            }
            chooser.approveSelection();
        });
    }

    /**
     * Adds a module by its name (a device under the project root or a group, an ADH application under a port), as
     * the tree's popup menu items Add device / Add ADH application do; returns the new module.
     */
    public enode.common.interfac.IENodeModule addModule(enode.common.treenode.ENodeTreeNode parent, String moduleName) throws Exception
    {
        return onEdt(() ->
        {
            // Device modules are searched before ADH applications; the first with the name is
            // added.
            java.util.ArrayList<ENodeModuleJARReference> references = new java.util.ArrayList<>(main.eNodeModuleLoadingManager.getEnabledDeviceReferences());
            references.addAll(main.eNodeModuleLoadingManager.getEnabledADHApplicationReferences());
            for (ENodeModuleJARReference reference : references)
            {
                if (reference.getENodeModuleInformation().getModuleID().getModuleName().equals(moduleName))
                {
                    // The children before the add, to find the new child by difference.
                    java.util.List<javax.swing.tree.TreeNode> before = java.util.Collections.list(parent.children());
                    main.tryAddModuleToProjectAndLog(parent, reference);
                    for (javax.swing.tree.TreeNode child : java.util.Collections.list(parent.children()))
                    {
                        if (!before.contains(child))
                        {
                            return ((enode.common.treenode.ENodeTreeNode) child).getENodeModule();
                        }
                    }
                    throw new AssertionError("module " + moduleName + " not added under " + parent);
                }
            }
            throw new AssertionError("no module " + moduleName);
        });
    }

    /**
     * Closes every window of this program (the test's end; the program's own exit would end the JVM).
     */
    public void close() throws Exception
    {
        // Every window in the JVM is disposed, including any message box left open by a failed
        // test.
        onEdt(() ->
        {
            for (Window window : Window.getWindows())
            {
                window.dispose();
            }
            return null;
        });
        // release the log files each start opens (as the program's exit does): a JVM holds at most 100 locks
        // per log file name, after which ENodeLogger.setup shows an error and exits
        for (java.util.logging.Handler handler : java.util.logging.Logger.getGlobal().getHandlers())
        {
            // Only the global logger's FileHandlers are removed and closed; other handlers stay.
            if (handler instanceof java.util.logging.FileHandler)
            {
                java.util.logging.Logger.getGlobal().removeHandler(handler);
                handler.close();
            }
        }
    }
}

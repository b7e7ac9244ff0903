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
        File home = new File(System.getProperty("enode.home"));
        File shipped = new File(System.getProperty("enode.shipped.home", "target/home"));
        ENode.initialise();
        Files.copy(new File(shipped, "users.xml").toPath(), ENode.getUserManagementFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        for (String folder : new String[] {"modules", "report-templates"})
        {
            File[] files = new File(shipped, folder).listFiles();
            for (File file : files == null ? new File[0] : files)
            {
                Files.copy(file.toPath(), new File(new File(home, folder), file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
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
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end)
        {
            T found = onEdt(() ->
            {
                for (Window window : Window.getWindows())
                {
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
        Window window = waitFor(type, w -> findOrNull(w, AbstractButton.class, b -> buttonText.equals(b.getText())) != null);
        String text = texts(window);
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
            if (child instanceof javax.swing.JLabel && ((javax.swing.JLabel) child).getText() != null)
            {
                builder.append(((javax.swing.JLabel) child).getText()).append('\n');
            }
            else if (child instanceof javax.swing.text.JTextComponent)
            {
                builder.append(((javax.swing.text.JTextComponent) child).getText()).append('\n');
            }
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
     * Calls a (private) method of the program's ENodeMain, as its action listeners do, on the event thread.
     */
    public Object call(String method, Object... arguments) throws Exception
    {
        return onEdt(() -> invoke(main, method, arguments));
    }

    public static Object invoke(Object target, String method, Object... arguments) throws Exception
    {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
        {
            for (Method candidate : type.getDeclaredMethods())
            {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == arguments.length)
                {
                    candidate.setAccessible(true);
                    return candidate.invoke(target, arguments);
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    public static Object field(Object target, String name) throws Exception
    {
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
        if (SwingUtilities.isEventDispatchThread())
        {
            return task.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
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
     * Closes every window of this program (the test's end; the program's own exit would end the JVM).
     */
    public void close() throws Exception
    {
        onEdt(() ->
        {
            for (Window window : Window.getWindows())
            {
                window.dispose();
            }
            return null;
        });
    }
}

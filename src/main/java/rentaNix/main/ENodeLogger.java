/*
 * Static helpers around the java.util.logging global logger and error dialogs. setup, run with a
 * logging directory, copies stderr into stderr.log, opens the console output to all levels and
 * adds text and HTML file handlers. log writes a message and its throwables. The dialog helpers
 * show an error with options to copy it or save it, and can also log it.
 */
package rentaNix.main;

import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;
import enode.common.generic.PrintStreamDuplicator;
import enode.common.interfac.IENodeModule;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;

public class ENodeLogger
  {
  /**
   * @return the global logger
   */
  public static Logger getLogger()
    {
    return Logger.getGlobal();
    }

  public static void log(final Level level,
                         final String message,
                         final Throwable... thrownList)
    {
    // The message is logged at the caller's level, then each throwable follows as its own record
    // with its stack trace.
    final Logger LOGGER = getLogger();
    LOGGER.log(level, message);
    // Throwable records use FINER, which the console shows only after setup has set the console
    // handler to ALL.
    for (Throwable thrown : thrownList)
      LOGGER.log(Level.FINER, "THROWN  " + message + " : " + thrown.toString(), thrown);
    }

  /**
   * Warning: always sets console level to all.
   *
   * @param loggingDirectory
   * @param bundle
   */
  public static void setup(final File loggingDirectory,
                           final ResourceBundle bundle)
    {

    try
      {
      // Appends, so earlier runs are kept; if the directory does not exist yet, opening fails, the
      // catch prints the error and setup goes on, and getNewFileHandler later creates the
      // directory.
      final File stderrLog = new File(loggingDirectory, "stderr.log");
      final PrintStreamDuplicator printStreamDuplicator = new PrintStreamDuplicator(System.err,
                                                           new OutputStream[] {new PrintStream(new FileOutputStream(stderrLog, true))});
      System.setErr(printStreamDuplicator);

      // A timestamp and the STAND_ALONE flag begin each run's part of the appended file.
      System.err.println(ENode.FILE_DATE_FORMAT.format(new Date()));
      System.err.println("STAND_ALONE = " + ENode.STAND_ALONE);
      System.out.println("Log file at " + stderrLog);
      }
    catch (FileNotFoundException ex)
      {
      System.err.println("Failed to set standard error log file");
      ex.printStackTrace();
      }
    
    String stringLoggingDirectory = loggingDirectory.toString();

    final Logger logger = Logger.getGlobal();

    // configure root's console handler to show all output
    logger.setLevel(Level.ALL);
    final Logger rootLogger = Logger.getLogger("");
    final Handler[] handlers = rootLogger.getHandlers();
    // Only the first root handler is checked; under the default logging configuration that is the
    // root's ConsoleHandler, whose INFO threshold would otherwise hide finer records.
    if (handlers[0] instanceof ConsoleHandler)
      {
      final ConsoleHandler consoleHandler = (ConsoleHandler) handlers[0];
      consoleHandler.setLevel(Level.ALL);
      }

    logger.setLevel(Level.ALL);

    // A text FileHandler
    final FileHandler fileTxt = getNewFileHandler(stringLoggingDirectory, "Logging.txt", bundle);
    final Formatter formatterTxt = new SimpleFormatter();
    fileTxt.setFormatter(formatterTxt);
    // Both handlers attach to the global logger, so every record is written as plain text and as
    // HTML; each further setup call adds another pair.
    logger.addHandler(fileTxt);

    // An html FileHandler
    final FileHandler fileHtml = getNewFileHandler(stringLoggingDirectory, "Logging.html", bundle);
    final Formatter formatterHtml = new MyHtmlFormatter();
    fileHtml.setFormatter(formatterHtml);
    logger.addHandler(fileHtml);
    }

  private static FileHandler getNewFileHandler(final String directory,
                                               final String filename,
                                               final ResourceBundle bundle)
    {
    // Decimal megabyte, so the limit below is 100,000,000 bytes in a single file opened for
    // appending.
    final int MB = 1000*1000;
    File newFile = new File(directory + "/" + filename);

    // Exits the program if the directory cannot be made, so a handler is never built without it.
    makeDirectory(directory, bundle);

    try
      {
      return new FileHandler(newFile.toString(), 100*MB, 1, true);
      }
    catch (IOException ex)
      {
      // Move existing files aside and try again
      final File oldDir = new File(directory + "/old_" + Math.random());
      // The aside folder is old_ followed by a random double, so each recovery gets a new folder;
      // files that cannot be moved are skipped, then creation is retried once.
      makeDirectory(oldDir.toString(), bundle);
      final File dir = new File(directory);
      for (final File file : dir.listFiles())
        {
        if (file.isFile())
          {
          try
            {
            Files.move(file.toPath(), new File(oldDir, file.getName()).toPath());
            }
          catch (IOException ex2)
            {
            continue; // skip it
            }
          }
        }

      try
        {
        return new FileHandler(newFile.toString(), 100*MB, 1, true);
        }
      catch (IOException ex2)
        {
        JOptionPane.showMessageDialog(null,
                                      bundle.getString("failedToCreateLoggingDirectory") + "\n" +
                                      newFile.getAbsolutePath(),
                                      bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
        // A second failure shows a dialog and ends the process with status 7.
        System.exit(7);
        }
      }
    return null;
    }

  /**
   * Guarantees that directory exists. If it doesn't, the program EXITS.
   * @param directoryString
   */
  private static void makeDirectory(final String directoryString, final ResourceBundle bundle)
    {
    final File directory = new File(directoryString);
    // An existing directory passes without mkdirs; otherwise mkdirs also creates missing parents,
    // and failure ends the process with status 1.
    if (!directory.exists() && !directory.mkdirs())
      {
      JOptionPane.showMessageDialog(null, bundle.getString("failedToCreateLoggingDirectory") +
                                    "\n" + directory.getAbsolutePath(),
                                    bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
      System.exit(1);
      }
    }

  /**
   * Print name of module and the names of all parent groups separated by /
   * @param module
   * @return
   */
  public static String string(final IENodeModule module)
    {
    return module.getTreeNode().getTreeLocationStringFull();
    }

  /**
   * Name of the group in double quotes
   * @param group
   * @return
   */
  public static String string(final ENodeADHGroup group)
    {
    // For example, a group named Pump gives "Pump" with the quotes.
    return '"' + group.getName() + '"';
    }
  
  /**
   * Displays JOptionPane. Call on main thread.
   * @param componentToShowOver
   * @param errorMessage
   */
  public static void generateErrorMessage(final Component componentToShowOver,
                                          final String errorMessage)
    {
    // A null parent falls back to the active frame.
    final Component c = (componentToShowOver != null) ? componentToShowOver : ENodeHelper.getActiveFrame();
    final ResourceBundle bundle = ENodeMain.getResourceBundle();  // created bundle with ENode specific information
    final String title = bundle.getString("error");
    final Object optionOK = bundle.getString("OK");
    // JButton options are shown as given, so pressing one runs its action without closing the
    // dialog; the OK string option closes it.
    final JButton optionSaveToClipboard = new JButton();
    final JButton optionSaveToFile = new JButton();

    // OK / Save Clipboard / Save File
    /******* SAVING CLIPBOARD *******/
    optionSaveToClipboard.setAction(new AbstractAction(bundle.getString("saveToClipboard"))
      {
      @Override
      public void actionPerformed(ActionEvent ae)
        {
        // Line breaks become CRLF, the same as in the saved file.
        final String message = errorMessage.replace("\n", "\r\n");
        final StringSelection selection = new StringSelection(message);
        try
          {
          Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
          }
        catch (IllegalStateException ex)  // clipboard unavailable
          {
          // A clipboard failure opens a nested error dialog over the same parent.
          generateErrorMessage(c, bundle.getString("errmsgFailedClipboard"));
          }
        }
      });
    /******* SAVING FILE *******/
    optionSaveToFile.setAction(new AbstractAction(bundle.getString("saveToFile"))
      {
      @Override
      public void actionPerformed(ActionEvent ae)
        {
        final File file = ENodeMain.selectFile(c, true, null, null, true,
                                               "Log File", "txt");
        if (file != null)
          {
          try
            {
            final String message = errorMessage.replace("\n", "\r\n");
            // Written as UTF-8, replacing any existing content of the chosen file.
            Files.write(file.toPath(), message.getBytes(StandardCharsets.UTF_8));
            }
          catch (IOException ex)
            {
            generateErrorMessage(c, bundle.getString("errmsgFailedToSaveFile") + " \n" + file.getAbsolutePath());
            }
          }
        }
      });

    Object[] options = {optionOK, optionSaveToClipboard, optionSaveToFile};
    // Modal, so it returns when the user closes the dialog; the chosen option is not used.
    JOptionPane.showOptionDialog(c, errorMessage, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                                 null, options, options[0]);
    }
  
  public static void generateErrorMessageAndLog(final Component c,
                                                final String errorMessage,
                                                final Level level,
                                                final Throwable... thrownList)
    {
    // The dialog is modal, so the log entry is written only after the user dismisses it.
    generateErrorMessage(c, errorMessage);
    log(level, errorMessage, thrownList);
    }
  }

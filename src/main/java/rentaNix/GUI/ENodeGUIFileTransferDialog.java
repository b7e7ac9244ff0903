/*
 * Shows one row per selected device and uploads each device's local configuration directory to it
 * over FTP, one background SwingWorker per device, then offers to reboot the devices whose upload
 * succeeded. A send first writes a small settings file into the local configuration directory. It
 * then asks the device for its model files over HTTP or FTP to learn which protocols it supports,
 * and refuses the upload if the project uses any protocol the device lacks. Each row's state lives
 * in a TransferInformation, whose state value drives the row colour, the row toggle buttons and
 * the dialog's Send and Cancel buttons. refreshSendingState runs after every start, cancel and
 * finish to re-derive those buttons. Reboots go through a diagnostics worker taken from the
 * dialog's own ENodeDiagnosticsHandler, and closing the dialog stops all diagnostics.
 */
package rentaNix.GUI;

import rentaNix.diagnostics.ENodeDiagnosticsConnectionState;
import rentaNix.diagnostics.ENodeDiagnosticsHandler;
import rentaNix.diagnostics.ENodeDiagnosticsIndividual;
import rentaNix.diagnostics.commands.DiagnosticCommandFactory;
import rentaNix.main.ENodeFTP;
import rentaNix.main.ENodeLogger;
import rentaNix.main.ENodeMain;
import rentaNix.main.ENodeModuleSettingsManager;

import enode.common.error.ENodeErrorMessage;
import enode.common.error.ENodeErrorMessageType;
import enode.common.error.ENodeRuntimeException;
import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;
import enode.common.generic.ModuleBitEnum;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.IENodeDeviceModule;
import enode.common.interfac.IENodeModule;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;

import org.apache.commons.net.ftp.FTPFile;

/**
 * JDialog to show the transfer status of files being uploaded too a number of
 * devices.
 *
 */
public class ENodeGUIFileTransferDialog extends JDialog {

   /**
    * Field initializers run after super(parent) and before the constructor body, so the bundle can
    * already be used by the privilege check in the constructor.
    */
   private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
   private final ArrayList<TransferInformation> transferInformationList;
   /**
    * Diagnostics handler to use for a potential reboot.
    */
   private final ENodeDiagnosticsHandler diagnosticsHandler;
   private final ENodeMain eNodeMain;
   
   /**
    * Row status text shown instead of an IP address for a device whose settings have no FTP
    * Ethernet channel.
    */
   private final String messageNoFTP = eNodeBundle.getString("-- NO FTP --");
   
   private final File projectFile;
   
   private final byte[] barrProjectHash;
   
   /**
    * Used as the dialog parent inside the anonymous SwingWorker, where a plain this would refer to
    * the worker rather than the dialog.
    */
   ENodeGUIFileTransferDialog my_dialog = this;

   /**
    * Creates new form ENodeGUIFileTransferDialog
    */
   public ENodeGUIFileTransferDialog(Window parent, ENodeMain eNodeMain, ENodeModuleSettingsManager eNodeModuleSettingsManager, ArrayList<IENodeDeviceModule> deviceList, ArrayList<ENodeDeviceSettings> deviceSettingsList, File projectFile, byte[] barrProjectHash) {
      // The privilege check comes after super(parent), so a refused user gets the exception before
      // any component is built or shown.
      super(parent);
      // Users without the send-configuration-files restriction get an error message, and the
      // exception stops construction.
      if(!eNodeMain.loggedInRestrictions().isCanSendConfigurationFiles()) {
         String message = eNodeBundle.getString("priverrSendConfigurationFiles");
         ENodeLogger.generateErrorMessage(null, message);
         throw new ENodeRuntimeException(message);
      }
      // The components must exist before initialise() fills the scroll panel and before the
      // listeners below are attached.
      initComponents();
      this.eNodeMain = eNodeMain;
      this.projectFile = projectFile;
      this.barrProjectHash = barrProjectHash;
      diagnosticsHandler = new ENodeDiagnosticsHandler(eNodeModuleSettingsManager);
      transferInformationList = new ArrayList<>();
      // deviceList and deviceSettingsList are paired by index, so the settings list must have at
      // least as many entries as the device list.
      for (int index = 0; index < deviceList.size(); index++) {
         transferInformationList.add(new TransferInformation(deviceList.get(index), deviceSettingsList.get(index)));
      }

      // Runs after transferInformationList is filled, because it builds one row panel per entry.
      initialise();

      // Replaces the DISPOSE_ON_CLOSE set in initComponents, so every close request, whether from
      // the window frame or the Close button, goes through requestCloseWindow and its
      // confirmation.
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            requestCloseWindow();
         }
      });

      jButtonSendConfigurationFiles.addActionListener((ActionEvent ae) -> {
         sendAll();
      });

      jButtonCancelSending.addActionListener((ActionEvent ae) -> {
         cancelAll();
      });

      // The Close button sends a WINDOW_CLOSING event instead of calling dispose(), so it takes
      // the same confirm-and-stop path as the frame's close box.
      jButtonClose.addActionListener((ActionEvent ae) -> {
         dispatchEvent(new WindowEvent(ENodeGUIFileTransferDialog.this, WindowEvent.WINDOW_CLOSING));
      });

      // Nothing is sending when the dialog opens; refreshSendingState enables this button once a
      // transfer starts.
      jButtonCancelSending.setEnabled(false);
      ENodeHelper.addEscapeCloseOperation(this);
   }

   /**
    * Add the list of device transfer panels.
    */
   private void initialise() {
      // Drops the placeholder label that initComponents placed in the container before the device
      // rows are added.
      jPanelMainContainer.removeAll();

      jPanelMainContainer.setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 0;
      c.insets = new Insets(5, 5, 0, 5);

      // Each device gets its own grid row: row index equals list index, filling horizontally with
      // a 5-pixel gap above and on both sides.
      for (int index = 0; index < transferInformationList.size(); index++) {
         c.gridy = index;

         final TransferInformation transferInformation = transferInformationList.get(index);
         final ENodeGUIFileTransferSingleDevice panel = new ENodeGUIFileTransferSingleDevice();
         
         panel.setBorder(new BevelBorder(BevelBorder.RAISED));
         
         panel.initialise(transferInformation.getDevice());

         // After the device settings window returns, the status text is rebuilt because the user
         // may have changed or removed the FTP address.
         panel.getjButtonChangeSettings().addActionListener((ActionEvent ae) -> {
            eNodeMain.openDeviceSettings(transferInformation.getDevice().getTreeNode());
            panel.setStatus(getIPAddressMessage(transferInformation));
         });
         
         // Opens the local configuration directory for this device, the same directory that
         // sendToDevice uploads.
         panel.getjButtonOpenConfiguration().addActionListener((ActionEvent ae) -> {
            File localBase = ENode.getLocalDeviceConfigurationDirectory(transferInformation.getDevice(), transferInformation.getDeviceSettings());
            ENodeHelper.openExternalFile(localBase, null);
         });
         
         // Must happen before any state change, because setTransferInformationState paints this
         // panel and binds the row's toggle buttons to their actions.
         transferInformation.setTransferPanel(panel);

         panel.setStatus(getIPAddressMessage(transferInformation));

         jPanelMainContainer.add(panel, c);
      }

      // If there are no items in the list, the complete panel will be empty averaging 0,0, which will make the scrollpane
      // freak out. So we will create an empty label always.
      c.gridy++;
      // The filler label takes all spare space (weight 1.0 both ways) so the device rows stay
      // packed at the top instead of spreading out.
      c.fill = GridBagConstraints.BOTH;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.insets = new Insets(0, 0, 0, 0);
      jPanelMainContainer.add(new JLabel(""), c);

      // The three sizes are read first so the scroll pane's own minimum can be restored after the
      // pack below.
      Dimension minimumSize = jScrollPane1.getMinimumSize();
      Dimension preferredSize = jScrollPane1.getPreferredSize();
      Dimension actualSize = jScrollPane1.getSize();
      // Minimum is temporarily raised to the rows' preferred size, capped by the owner window:
      // owner 1000x700 with rows wanting 1200x900 gives 960 by 560 (1000-40 and 0.8*700), so
      // pack() grows the dialog to show the rows without exceeding the owner.
      int minX = Math.min(getOwner().getWidth() - 40, preferredSize.width);
      int minY = Math.min((int) (getOwner().getHeight() * 0.8), preferredSize.height);
      jScrollPane1.setMinimumSize(new Dimension(minX, minY));
      pack();
      // Putting back the old minimum lets the user shrink the dialog afterwards; actualSize is
      // read but not used.
      jScrollPane1.setMinimumSize(minimumSize);
   }

   /**
    * Status text for a row: the fixed no-FTP message when the settings hold no FTP Ethernet
    * channel, otherwise the localized "IP ADDRESS" pattern filled with the channel's address.
    */
   private String getIPAddressMessage(TransferInformation transferInformation) {
      if (transferInformation.getDeviceSettings().getFtpEthernetChannel() == null) {
         return messageNoFTP;
      } else {
         return MessageFormat.format(eNodeBundle.getString("IP ADDRESS: {0}"), transferInformation.getDeviceSettings().getFtpEthernetChannel().getIpAddress());
      }
   }
   
   /**
    * Only close the window after checking there are no active transfers or
    * reboots happening.
    */
   private void requestCloseWindow() {
      // Only the two sending states count here, so a reboot in progress closes without a prompt;
      // stopDiagnostics below still stops it.
      boolean isSending = calculateIsSending();
      boolean doClose;
      if (isSending) {
         String message = eNodeBundle.getString("ftdCancelSendingFiles");
         String title = eNodeBundle.getString("ftdCancelSendingFilesTitle");
         int answer = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION);
         doClose = answer == JOptionPane.YES_OPTION;
      } else {
         // Nothing is going on, so allow the close operation to go ahead.
         doClose = true;
      }
      // On close all diagnostics workers are stopped before dispose; a running file sender is not
      // cancelled here.
      if (doClose) {
         diagnosticsHandler.stopDiagnostics();
         dispose();
      }
   }

   /**
    * Is there any new of the threads still sending? This is calculated from the
    * state of each each of the TransferInformation objects.
    *
    * @return true if any of the threads have active file-transfers.
    */
   private boolean calculateIsSending() {
      // ORs the flag over every row; an empty list yields false.
      boolean isSending = false;
      for (TransferInformation transferInformation : transferInformationList) {
         isSending |= transferInformation.getTransferInformationState().isSending();
      }
      return isSending;
   }

   /**
    * Calculate the overall sending state of all threads, to enable/disable the
    * option buttons appropriately.
    */
   private void refreshSendingState() {
      // Send is enabled only while no row is sending and Cancel only while at least one is, so
      // both never show the same state.
      boolean isSending = calculateIsSending();
      jButtonSendConfigurationFiles.setEnabled(!isSending);
      jButtonCancelSending.setEnabled(isSending);
      // If all they are finished sending, then check for any transfers that have completed successfully.
      if (!isSending) {
         boolean isRunning = false;
         // Collects the rows whose last upload succeeded; rows already rebooting or failed are
         // skipped.
         ArrayList<TransferInformation> completedTransfers = new ArrayList<>();
         for (TransferInformation transferInformation : transferInformationList) {
            if (transferInformation.getTransferInformationState().isSending()) {
               isRunning = true;
            } else if (transferInformation.getTransferInformationState() == TransferInformationState.DONE_SUCCESS) {
               completedTransfers.add(transferInformation);
            }
         }

         // Because this runs after every worker finishes and after every cancel, the reboot
         // question appears each time all sending has stopped and at least one row still sits in
         // DONE_SUCCESS.
         if (!isRunning && !completedTransfers.isEmpty()) {
            // The device list in the message comes from each TransferInformation.toString, the
            // device's full tree location in braces.
            String message = eNodeBundle.getString("TRANSFERS COMPLETED. RESTART DEVICES?") + "\n\n" + ENodeHelper.listToLines(completedTransfers, 10);
            String title = eNodeBundle.getString("titleRESTART DEVICES?");
            int answerRebootDevices = JOptionPane.showConfirmDialog(rootPane, message, title, JOptionPane.YES_NO_OPTION);
            if (answerRebootDevices == JOptionPane.YES_OPTION) {
               for (TransferInformation transferInformation : completedTransfers) {
                  requestReboot(transferInformation);
               }
            }
         }
      }
   }

   /**
    * Start a reboot command.
    *
    * @param transferInformation
    */
   private void requestReboot(final TransferInformation transferInformation) {

      // A row with a live file sender is never rebooted, and a row whose reboot is already
      // initiated is left alone, so repeated clicks start at most one reboot.
      if (transferInformation.getSwingWorker() != null && transferInformation.getTransferInformationState().isSending()) {
         System.err.println("Will not perform a reset on device because it is sending files. " + transferInformation.toString());
      } else if (transferInformation.getTransferInformationState() == TransferInformationState.REBOOT_REQUEST_INITIATED) {
         // Do nothing.
      } else {
         // Start Diagnostics thread (a new one: the worker of an earlier reboot has ended and cannot run again).
         diagnosticsHandler.stopDiagnostics(transferInformation.getDevice());
         // The old worker for this device is stopped first, so this call hands back a fresh one;
         // an ended SwingWorker cannot be executed again. A null result skips the reboot without
         // any status change.
         final ENodeDiagnosticsIndividual diagnosticsRebootWorker = diagnosticsHandler.getDiagnosticsWorkerOrNew(transferInformation.getDevice());
         if (diagnosticsRebootWorker != null) {
            // The reboot command is queued before execute() and the close command after it, so the
            // worker handles the reboot before the close.
            diagnosticsRebootWorker.addCommandToQueue(DiagnosticCommandFactory.newRebootCommand());

            // Only "connectionState" events are handled; the worker's other property events, such
            // as progress and state, pass through without effect.
            diagnosticsRebootWorker.addPropertyChangeListener((PropertyChangeEvent evt) -> {
               if(evt.getPropertyName().equals("connectionState")) {
               ENodeDiagnosticsConnectionState connectionState = diagnosticsRebootWorker.getConnectionState();
               // ERROR and CANCELLED end the reboot as REBOOT_REQUEST_FAILURE, CLOSED marks it
               // sent, CONNECTING only updates the text, and any other type is shown as a failure
               // message without changing the state.
               switch (connectionState.getType()) {
                  case ERROR:
                     transferInformation.setTransferInformationState(TransferInformationState.REBOOT_REQUEST_FAILURE);
                     transferInformation.getTransferPanel().setStatus(MessageFormat.format(eNodeBundle.getString("rebootFailure_REBOOT: {0}"), connectionState));
                     break;
                  case CANCELLED:
                     transferInformation.setTransferInformationState(TransferInformationState.REBOOT_REQUEST_FAILURE);
                     transferInformation.getTransferPanel().setStatus(eNodeBundle.getString("rebootCancelled"));
                     break;
                  // CLOSED is taken as success because the close command is queued after the
                  // reboot, so the connection closes once the reboot has gone through.
                  case CLOSED:
                     transferInformation.setTransferInformationState(TransferInformationState.REBOOT_REQUEST_SENT);
                     transferInformation.getTransferPanel().setStatus(eNodeBundle.getString("REBOOT MESSAGE SENT AND RECEIVED."));
                     break;
                  case CONNECTING:
                     transferInformation.getTransferPanel().setStatus(MessageFormat.format(eNodeBundle.getString("CONNECTING...{0}"), getIPAddressMessage(transferInformation)));
                     break;
                  default:
                     transferInformation.getTransferPanel().setStatus(MessageFormat.format(eNodeBundle.getString("rebootFailure_REBOOT: {0}"), connectionState.getType()));
               }
               } 
            });

            // setSwingWorker cancels whatever worker the row held before, such as a finished file
            // sender, so the row tracks only the reboot.
            transferInformation.setSwingWorker(diagnosticsRebootWorker);
            transferInformation.getTransferPanel().setStatus(MessageFormat.format(eNodeBundle.getString("REBOOT {0}"), getIPAddressMessage(transferInformation)));
            // The state is set before execute(), so the row already shows the reboot toggle
            // selected and the orange colour when the first listener event arrives.
            transferInformation.setTransferInformationState(TransferInformationState.REBOOT_REQUEST_INITIATED);
            diagnosticsRebootWorker.execute();
            diagnosticsRebootWorker.addCommandToQueue(DiagnosticCommandFactory.newCloseCommand());

            // Sending is disabled while a reboot is pending; refreshSendingState enables it again
            // once the next send or cancel recomputes the buttons.
            jButtonSendConfigurationFiles.setEnabled(false);
         }
      }
   }

   /**
    * Send files to all devices that are not currently undergoing a transfer.
    */
   public void sendAll() {
      for (int i = 0; i < transferInformationList.size(); i++) {
         TransferInformation transferInformation = transferInformationList.get(i);
         // Rows whose worker (file sender or reboot) is in the STARTED state are skipped; rows
         // with no worker, or a pending or finished one, are sent again.
         if (transferInformation.getSwingWorker() == null || transferInformation.getSwingWorker().getState() != SwingWorker.StateValue.STARTED) {
            sendToDevice(transferInformation);
         }
      }
      // Called even if no row started, so the reboot prompt can appear here when earlier uploads
      // are still in DONE_SUCCESS.
      refreshSendingState();
   }

   /**
    * Cancel transfer to all devices.
    */
   public void cancelAll() {
      // Each cancel also recomputes the buttons, so refreshSendingState runs once per row.
      for (int i = 0; i < transferInformationList.size(); i++) {
         cancelSwingWorker(transferInformationList.get(i));
      }
   }

   /**
    * Use to cancel a transfer-to-device/reboot thread. If no thread is running
    * then this will have no effect.
    *
    * @param transferInformation
    */
   private void cancelSwingWorker(TransferInformation transferInformation) {
      SwingWorker task = transferInformation.getSwingWorker();
      if (task != null) {
         // cancel(true) interrupts a running worker; for a file sender this also breaks its wait
         // on the inner send task, and done() then reports CANCELLED.
         task.cancel(true);
      }
      refreshSendingState();
   }

   /**
    * Probes the device's web server for /model.txt and returns one of four fixed strings that
    * sendToDevice branches on: "200-OK", "401-Unauthorized", "Model List from /home" when HTTP
    * gives 404 but FTP finds /home/model.txt, or "000-Connection timed out". Any other response
    * code or any I/O failure falls through to the last one, so a 500 reply also reads as a
    * timeout.
    */
   public static String checkModelTxtPath(ENodeDeviceSettings deviceSettings) {
      String ipAddress = deviceSettings.getFtpEthernetChannel().getIpAddress();
      try {
         URL url = new URL("http://" + ipAddress + "/model.txt");

         // The web login reuses the device's FTP user name and password; it is consulted only when
         // the server asks for authentication.
         Authenticator authenticator = new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
               String webUsername = deviceSettings.getFtpLoginInformation().getUsername();
               String webPassword = deviceSettings.getFtpLoginInformation().getPassword();

               return new PasswordAuthentication(webUsername, webPassword.toCharArray());
            }
         };
         URLConnection connection = url.openConnection();
         HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
         httpURLConnection.setAuthenticator(authenticator);
         httpURLConnection.setRequestMethod("GET");
         httpURLConnection.connect();
         // getResponseCode is read rather than the body, so a 401 or 404 arrives as a code here
         // instead of an IOException.
         int urlRespCode = httpURLConnection.getResponseCode();
         if (urlRespCode == HttpURLConnection.HTTP_OK) {
            return "200-OK";
         } else if (urlRespCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Logger.getLogger(ENodeGUIFileTransferDialog.class.getName()).log(Level.SEVERE, null, "401-Unauthorized");
            return "401-Unauthorized";
         } else if (urlRespCode == HttpURLConnection.HTTP_NOT_FOUND) {
            try (ENodeFTP eNodeFTP = new ENodeFTP(deviceSettings)) {
               eNodeFTP.connect();
               boolean ftpFileExists = eNodeFTP.remoteFileExists("/home/model.txt");
               if (ftpFileExists) {
                  return "Model List from /home";
               }
            } catch (IOException ex) {
               Logger.getLogger(ENodeGUIFileTransferDialog.class.getName()).log(Level.SEVERE, null, ex);
            }
            Logger.getLogger(ENodeGUIFileTransferDialog.class.getName()).log(Level.SEVERE, null, "404-Not Found");
            return "404-Not Found";
         }
      } catch (MalformedURLException ex) {
         Logger.getLogger(ENodeGUIFileTransferDialog.class.getName()).log(Level.SEVERE, null, ex);
      } catch (IOException ex) {
         Logger.getLogger(ENodeGUIFileTransferDialog.class.getName()).log(Level.SEVERE, null, ex);
      }
      // Reached by every path that did not return above: a URL or connection error, or a response
      // code other than 200, 401 and 404.
      Logger.getLogger(ENodeGUIFileTransferDialog.class.getName()).log(Level.SEVERE, null, "000-Connection timed out");
      return "000-Connection timed out";

  }

  /**
   * Downloads /home/model.txt into the project directory as model.txt and parses its first line as
   * a long bit mask. Returns -1 if the download reports false or throws, 0 for an empty file or a
   * read error, and throws ENodeRuntimeException if the line is not a number. Every caller writes
   * the same local file, so the lock on the class keeps two device workers from overwriting each
   * other's copy.
   */
  public static synchronized long getSupportProtocolFromDevice(final ENodeFTP eNodeFTP, final ENodeMain eNodeMain) {
    File localDirectory = eNodeMain.geteNodeDesignerPlatformSettings().getProjectDirectory();
    final File localCopy = new File(localDirectory, "model.txt");
    if (localCopy != null) {
      // Files.newOutputStream truncates any model.txt left by an earlier device before the new one
      // is written.
      try(OutputStream out = Files.newOutputStream(localCopy.toPath())) {
        if (!eNodeFTP.getRemoteFile("/home/model.txt", out)) return -1;
      } catch (IOException ex) {
        return -1;
      }
    }
    BufferedReader br = null;
    try {
      String sCurrentLine;
      br = new BufferedReader(new FileReader(localCopy));
      // Only the first line matters; for a file whose first line is "5" the result is 5, bits 0
      // and 2 set.
      if ((sCurrentLine = br.readLine()) != null) {
        long relust;
        try {
          relust = Long.parseLong(sCurrentLine);
        } catch (NumberFormatException ex) {
          // A first line like "abc" aborts the whole send, because this exception leaves
          // doInBackground and done() shows it as FAILED.
          throw new ENodeRuntimeException("Integer parse problem, please re-check the model.txt file.");
        }
        return relust;
      } else {
        // An empty file yields 0, which sendToDevice reports as "No Protocol Supported."
        return 0;
      }
    } catch (IOException e) {
        e.printStackTrace();
    } finally {
        try {
            if (br != null)br.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    return 0;
  }

   /**
    * Reads the protocol bit mask from the device's web server at the address the open FTP client
    * is connected to, with the FTP credentials as web login. The first line of /model.txt is
    * parsed as a long; an empty body gives 0, a bad URL gives 0, and any I/O failure gives -1.
    * HttpURLConnection throws IOException from getInputStream on 4xx and 5xx replies, so those
    * also give -1.
    */
   public static long getSupportProtocolFromDeviceWeb(final ENodeFTP eNodeFTP) {
      InetAddress ipAddress = eNodeFTP.getFtpClient().getRemoteAddress();
      try {
         URL url = new URL("http://" + ipAddress.getHostAddress() + "/model.txt");

         Authenticator authenticator = new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
               String webUsername = eNodeFTP.getDeviceSettings().getFtpLoginInformation().getUsername();
               String webPassword = eNodeFTP.getDeviceSettings().getFtpLoginInformation().getPassword();

               return new PasswordAuthentication(webUsername, webPassword.toCharArray());
            }
         };

         HttpURLConnection connection = (HttpURLConnection) url.openConnection();
         connection.setAuthenticator(authenticator);
         // getInputStream performs the GET implicitly; no explicit connect or request method is
         // needed.
         BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
         String str;
         // Only the first line is read; the reader is closed in both branches before returning,
         // but an exception from parsing leaves after close has run.
         if ((str = in.readLine()) != null) {
            in.close();
            long relust;
            try {
               relust = Long.parseLong(str);
            } catch (NumberFormatException ex) {
               throw new ENodeRuntimeException("Integer parse problem, please re-check the model.txt file.");
            }

            return relust;
         } else {
            in.close();

            return 0;
         }
      } catch (MalformedURLException e) {
         e.printStackTrace();
         return 0;
      } catch (IOException e) {
         // -1 takes the "model.txt not found" error path in sendToDevice rather than the
         // unsupported-protocol list.
         return -1;
      }
   }

   /**
    * Like getSupportProtocolFromDeviceWeb but reads /modelscm.txt and returns the integer after
    * the first hyphen of its first line. Empty body gives 0, bad URL 0, I/O failure -1.
    */
   private int getSupportSCMFromDeviceWeb(final ENodeFTP eNodeFTP) {
      InetAddress ipAddress = eNodeFTP.getFtpClient().getRemoteAddress();
      try {
         URL url = new URL("http://" + ipAddress.getHostAddress() + "/modelscm.txt");

         Authenticator authenticator = new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
               String webUsername = eNodeFTP.getDeviceSettings().getFtpLoginInformation().getUsername();
               String webPassword = eNodeFTP.getDeviceSettings().getFtpLoginInformation().getPassword();

               return new PasswordAuthentication(webUsername, webPassword.toCharArray());
            }
         };

         HttpURLConnection connection = (HttpURLConnection) url.openConnection();
         connection.setAuthenticator(authenticator);
         BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
         String str;
         if ((str = in.readLine()) != null) {
            in.close();
            // The text between the first and second hyphen is kept: a line "X-2200-Y" gives "2200"
            // and returns 2200.
            String SupportSCM = str.split("-")[1];
            int relust;
            try {
               relust = Integer.parseInt(SupportSCM);
            } catch (NumberFormatException ex) {
               throw new ENodeRuntimeException("Integer parse problem, please re-check the model.txt file.");
            }

            return relust;
         } else {
            in.close();

            return 0;
         }
      } catch (MalformedURLException e) {
         e.printStackTrace();
         return 0;
      } catch (IOException e) {
         return -1;
      }
   }

   /**
    * Start the thread that will send the user's configuration files.
    *
    * @param transferInformation
    */
   private void sendToDevice(final TransferInformation transferInformation) {
      // Uploads one device's configuration: writes the settings file locally, then, if the device
      // has an FTP channel and is not already sending, starts a SwingWorker that connects, checks
      // supported protocols, empties the remote Config directory and sends the local directory.
      // Outcome and status text are set in done() on the event thread.
      final ENodeGUIFileTransferSingleDevice panel = transferInformation.getTransferPanel();
      final IENodeDeviceModule device = transferInformation.getDevice();
      final ENodeDeviceSettings deviceSettings = transferInformation.getDeviceSettings();
      
      try {
            // DEVICE_SETTINGS.INI is written into the local configuration directory first so it
            // goes up with the other files; if writing fails the row is marked DONE_FAILURE and no
            // connection is attempted.
            generateDeviceSettingCFG(device, deviceSettings);
        } catch (IOException ex) {
            Logger.getLogger(ENodeGUIFileTransferDialog.class.getName()).log(Level.SEVERE, null, ex);
            transferInformation.setTransferInformationState(TransferInformationState.DONE_FAILURE);
            panel.setStatus(eNodeBundle.getString("FAILED!") + " " + ex.toString());
            return;
        }
     
      validate();
      repaint();
      // Without an FTP channel no worker is started; the row keeps its state and only its old
      // worker is dropped, after being cancelled by setSwingWorker.
      if (deviceSettings.getFtpEthernetChannel() == null) {
         // Clear the link to the old swing worker. (should be stopped, but I guess we should be sure).
         transferInformation.setSwingWorker(null);
      } else if (!transferInformation.getTransferInformationState().isSending()) {
         // doInBackground runs off the event thread: status text goes through publish/process,
         // modal dialogs through invokeAndWait, and any exception surfaces in done() as an
         // ExecutionException.
         SwingWorker fileSender = new SwingWorker<Void, String>() {
            @Override
            protected Void doInBackground() throws Exception {
               // Both bars are reset to 0 with default text before the connection is attempted.
               disassociateProgressBar(panel.getjProgressBarTotal(), false, 0, null);
               disassociateProgressBar(panel.getjProgressBarFile(), false, 0, null);

               // try-with-resources closes the FTP session on every exit, including the exceptions
               // thrown below.
               try (ENodeFTP eNodeFTP = new ENodeFTP(deviceSettings)) {
                  publish(MessageFormat.format(eNodeBundle.getString("CONNECTING... IP={0}"), deviceSettings.getFtpEthernetChannel().getIpAddress()));
                  ArrayList<ENodeErrorMessage> errorMessages = eNodeFTP.connect();
                  // Connection errors end the worker at once; nothing on the device is touched.
                  if (errorMessages.size() > 0) {
                     throw new ENodeRuntimeException(errorMessages);
                  }
                  //Check web connection
                  String sendConfigVersion = checkModelTxtPath(deviceSettings);
                  //check the support protocol supported by this device
                  IENodeModule workingModule = transferInformation.getDevice();
                  String errMsg = null;
                  long supportProtocol = 0;
                  boolean isSupportSCM = true;
                  ArrayList<String> SupportList = new ArrayList<String>();
                  //1: web supported
                  //2: ftp model.txt admin can get all protocol
                  int configPath = 0;
                  // The probe result picks where the protocol mask and the Config directory come
                  // from: the web server (path 1), FTP /home (path 2), or an abort for any other
                  // result, including 401.
                  if (sendConfigVersion == "200-OK") {
                      
                    supportProtocol = getSupportProtocolFromDeviceWeb(eNodeFTP);
                    configPath = 1;
                    int supportSCM = getSupportSCMFromDeviceWeb(eNodeFTP);
                    // Only a value above 2105 shows the information dialog; failures returning 0
                    // or -1 count as supported. The send continues either way.
                    isSupportSCM = 2105>=supportSCM;
                    if (!isSupportSCM){
                        String title = eNodeBundle.getString("ENodeGUIFileTransferDialog.isSupportSCM.title");
                        String messageTip = eNodeBundle.getString("ENodeGUIFileTransferDialog.isSupportSCM.message.tip") + "\n";
                        String messageWork = eNodeBundle.getString("ENodeGUIFileTransferDialog.isSupportSCM.message.work") + "\n";
                        
                        // invokeAndWait blocks this worker until the user dismisses the dialog, so
                        // the upload pauses while the message is shown.
                        SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(my_dialog, messageTip+messageWork, title,  JOptionPane.INFORMATION_MESSAGE));
                    }
                  } else if (sendConfigVersion == "Model List from /home") {
                    supportProtocol = getSupportProtocolFromDevice(eNodeFTP,eNodeMain);
                    configPath = 2;
                  } else {
                    // The -1 set here does not reach the protocol check, because the exception
                    // thrown just below leaves doInBackground first.
                    supportProtocol = -1;
                    String messageModelTxtNotFound=eNodeBundle.getString("ENodeGUIFileTransferDialog.Error.ModelTxt.NotFound.text");
                    Logger.getLogger(ENodeGUIFileTransferDialog.class.getName()).log(Level.SEVERE, null, messageModelTxtNotFound);
                    eNodeFTP.close();
                    throw new ENodeRuntimeException("model.txt Not Found");
                  }
                  // The base directory from the login settings is the starting value; paths 1 and
                  // 2 each replace it with their own directory.
                  String remoteBaseDirectory = deviceSettings.getFtpLoginInformation().getBaseDirectory();
                  String remoteConfigDirectory = remoteBaseDirectory + "/Config";
                  // configPath is 1 or 2 here, since any other probe result has already thrown.
                  if (configPath == 1) remoteConfigDirectory = "//Config";
                  if (configPath == 2) remoteConfigDirectory = "/home/Config";
                  File localConfigDirectory = ENode.getLocalDeviceConfigurationDirectory(device, deviceSettings);
                  String SupportListTip="The device does not support the protocols user configured. \r\nIt only supports:\r\n";
                  int SupportTotal=0;
                  // Tests bits 0 to 19 of the mask and lists each set bit that ModuleBitEnum maps
                  // to a module: mask 5 has bits 0 and 2, giving entries "1) <module of bit 0>"
                  // and "2) <module of bit 2>". The text is shown only if the check below fails.
                  for (int i = 0;i <= 19; i++)
                  {
                     int mask = 1 << i;
                     if((supportProtocol & mask) != 0) {
                        if(ModuleBitEnum.bitToModule(i) != null && supportProtocol != -1){
                            SupportTotal++;
                            SupportList.add(ModuleBitEnum.bitToModule(i).toString());
                            SupportListTip=SupportListTip+"\r\n"+SupportTotal+") "+ModuleBitEnum.bitToModule(i).toString();

                        }
                     }
                  }
                  // A zero mask lists nothing, so this line is added to explain the empty list.
                  if (supportProtocol == 0) SupportListTip=SupportListTip+"\r\nNo Protocol Supported.";
                    // A mask above Integer.MAX_VALUE is replaced by -Integer.MAX_VALUE before it
                    // is passed to checkSupportProtocol.
                    if (supportProtocol > Integer.MAX_VALUE) supportProtocol = -(Integer.MAX_VALUE);
                  // If checkSupportProtocol rejects the mask or the mask is -1, the user sees
                  // either the not-found message or the supported list, then the worker aborts
                  // before any remote file is deleted.
                  if(!eNodeMain.checkSupportProtocol(supportProtocol,workingModule,errMsg) || supportProtocol == -1){
                    if(supportProtocol == -1){
                        InetAddress ipAddress = eNodeFTP.getFtpClient().getRemoteAddress();
                        String messageModelTxtNotFound=eNodeBundle.getString("ENodeGUIFileTransferDialog.Error.ModelTxt.NotFound.text");
                        SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(my_dialog, messageModelTxtNotFound, "Error:",  JOptionPane.INFORMATION_MESSAGE));
                    }else{
                        String supportListTip = SupportListTip;
                        SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(my_dialog, supportListTip, "Error:",  JOptionPane.INFORMATION_MESSAGE));
                      
                    }
                   publish(eNodeBundle.getString("CLOSING CONNECTION..."));
                   eNodeFTP.close();
                   throw new ENodeRuntimeException("The device do not support some protocols.");
                }

                  // The remote Config directory is emptied before sending so files removed locally
                  // do not linger on the device.
                  try {
                     // Clear the remote configuration directory.
                     eNodeFTP.getFtpClient().changeWorkingDirectory(remoteConfigDirectory);
                     int returnCode = eNodeFTP.getFtpClient().getReplyCode();
                     // After the cd, reply 550 or 530 sets failFilePath, and every listed entry is
                     // then removed with deleteRemoteFile, subdirectories included.
                     boolean failFilePath = returnCode == 550 || returnCode == 530;
                     FTPFile[] remoteFiles = eNodeFTP.getFtpClient().listFiles();
                     for (FTPFile file : remoteFiles) {
                        String fileFullPath = remoteConfigDirectory + "/" + file.getName();
                        // Subdirectories are removed recursively only when the cd succeeded; plain
                        // files are always deleted one by one.
                        if (file.isDirectory() && !failFilePath) {
                           eNodeFTP.deleteRemoteDirectory(fileFullPath);
                        } else {
                           eNodeFTP.deleteRemoteFile(fileFullPath);
                        }
                     }
                  } catch (IOException ex) {
                     // A failure while clearing is recorded but does not stop the upload; the
                     // collected errors are thrown only after the send finishes.
                     errorMessages.add(new ENodeErrorMessage("", ex));
                  }

                  ENodeLogger.log(Level.INFO, MessageFormat.format(eNodeBundle.getString("SENDING CONFIGURATION FILES TO {0}"), transferInformation.toString()));

                  // Send the local configuration files.
                  publish(eNodeBundle.getString("SENDING FILES..."));

                  // Sending regular
                  ENodeFTP.SendFilesTask sendFilesTask = eNodeFTP.new SendFilesTask(localConfigDirectory, remoteConfigDirectory, Arrays.asList(localConfigDirectory), taskList -> {
                     // Runs each time the send task starts another file; the file bar is rebound
                     // to the newest task, the last in the list, and shows its file name.
                     ENodeFTP.SendSingleRegularFileTask task = taskList.get(taskList.size() - 1);
                     associateProgressBar(panel.getjProgressBarFile(), task, task.getFilename());
                  });

                  // Until the first file starts, the file bar spins indeterminately with "CREATING
                  // DIRECTORIES...".
                  disassociateProgressBar(panel.getjProgressBarFile(), true, 0, eNodeBundle.getString("CREATING DIRECTORIES..."));

                  // The total bar follows the send task's own progress for the whole directory.
                  associateProgressBar(panel.getjProgressBarTotal(), sendFilesTask, null);
                  try {
                     sendFilesTask.execute();

                     // get() blocks this worker until the send task ends; its returned error
                     // messages join those from connecting and clearing.
                     errorMessages.addAll(sendFilesTask.get());
                     disassociateProgressBar(panel.getjProgressBarFile(), false, 100, null);
                  } catch (InterruptedException ex) {
                     // An interrupt here means this worker was cancelled, so the inner send task
                     // is cancelled too instead of being left running.
                     sendFilesTask.cancel(true);
                     errorMessages.add(new ENodeErrorMessage(ENodeErrorMessageType.INTERRUPTED, eNodeBundle.getString("CANCELLED")));
                  } catch (ExecutionException ex) {
                     errorMessages.add(new ENodeErrorMessage("", ex.getCause()));
                  }
                  // Any collected error, from clearing or sending, fails the whole transfer in
                  // done() even if most files went up.
                  if (errorMessages.size() > 0) {
                     throw new ENodeRuntimeException(errorMessages);
                  }

                  publish(eNodeBundle.getString("CLOSING CONNECTION..."));
                  eNodeFTP.close();
               }                  

               return null;
            }

            @Override
            protected void process(List<String> list) {
              // Several published messages can arrive in one batch; only the newest is shown.
              panel.setStatus(list.get(list.size() - 1));
              panel.setRepaint();
            }

            // Runs on the event thread after doInBackground ends; get() rethrows its outcome so
            // each case maps to a final state and status text.
            @Override
            protected void done() {
               try {
                  get();
                  // Only a run with no exception reaches DONE_SUCCESS, which makes the row a
                  // candidate for the reboot prompt.
                  transferInformation.setTransferInformationState(TransferInformationState.DONE_SUCCESS);
                  panel.setStatus(eNodeBundle.getString("DONE!"));
               } catch (CancellationException ex) {
                  transferInformation.setTransferInformationState(TransferInformationState.DONE_FAILURE);
                  panel.setStatus(eNodeBundle.getString("CANCELLED"));
               } catch (InterruptedException ex) {
                  transferInformation.setTransferInformationState(TransferInformationState.DONE_FAILURE);
                  panel.setStatus(eNodeBundle.getString("CANCELLED. (INTERRUPTED)"));
               } catch (ExecutionException ex) {
                  transferInformation.setTransferInformationState(TransferInformationState.DONE_FAILURE);
                  panel.setStatus(eNodeBundle.getString("FAILED!") + " " + ex.getCause().toString());
               }
               // Recomputes the buttons and may trigger the reboot prompt once this was the last
               // sending row.
               refreshSendingState();
            }
         };

         // Storing the worker cancels any previous one for this row, so at most one worker per row
         // is tracked.
         transferInformation.setSwingWorker(fileSender);
         transferInformation.setTransferInformationState(TransferInformationState.SENDING_REGULAR);
         refreshSendingState();
         // The state is set to SENDING_REGULAR and the buttons refreshed before execute(), so Send
         // is disabled and Cancel enabled before the worker can finish.
         fileSender.execute();
      }
   }

   /**
    * Associate the progress bar to the file-transferring thread.
    *
    * @param jProgressBar The progress bar
    * @param task The thread attached to the transfer.
    * @param customText If null, the default progress bar text is used,
    * otherwise the custom text is shown.
    */
   private void associateProgressBar(JProgressBar jProgressBar, SwingWorker task, String customText) {
      // A task that has already finished is ignored, so the bar keeps whatever it showed before.
      if (!task.isDone()) {
         jProgressBar.setMinimum(0);
         jProgressBar.setMaximum(100);
         jProgressBar.setValue(jProgressBar.getMinimum());
         jProgressBar.setString(customText);
         jProgressBar.setToolTipText(customText);
         jProgressBar.setIndeterminate(false);
         jProgressBar.setMaximumSize(jProgressBar.getSize());
         // The listener reacts to every property change of the task and copies getProgress (0 to
         // 100) into the bar; it stays attached after the task ends.
         task.addPropertyChangeListener((PropertyChangeEvent pce) -> {
            jProgressBar.setValue(task.getProgress());
            jProgressBar.revalidate();
            jProgressBar.repaint();
         });
      }
   }

   /**
    * Change the appearance of the progress bar.
    *
    * @param jProgressBar
    * @param indeterminate
    * @param value
    * @param text
    */
   private void disassociateProgressBar(JProgressBar jProgressBar, boolean indeterminate, int value, String text) {
      // Resets the bar to the 0 to 100 range with a fixed value; a null text makes JProgressBar
      // paint its default percentage string.
      jProgressBar.setIndeterminate(indeterminate);
      jProgressBar.setMinimum(0);
      jProgressBar.setMaximum(100);
      jProgressBar.setValue(value);
      jProgressBar.setString(text);
      jProgressBar.setToolTipText(text);
   }

   /**
    * Per-row transfer state; it decides the row colour, which toggle is selected, and through
    * isSending whether the dialog counts the row as busy.
    */
   enum TransferInformationState {

      PENDING,
      SENDING_REGULAR,
      SENDING_SAME_PROJECT,
      DONE_SUCCESS,
      DONE_FAILURE,
      REBOOT_REQUEST_INITIATED,
      REBOOT_REQUEST_SENT,
      REBOOT_REQUEST_FAILURE,;

      /**
       * Success and both failure states share one green and one red; reboot states are orange and
       * the pending and sending states are greys.
       */
      public Color getBackgroundColour() {
         Color success = new Color(150, 255, 150);
         Color failure = new Color(255, 150, 150);
         switch (this) {
            case PENDING:
               return new Color(180, 180, 180);
            case SENDING_REGULAR:
               return new Color(200, 200, 200);
            case SENDING_SAME_PROJECT:
               return new Color(215, 215, 215);
            case DONE_SUCCESS:
               return success;
            case DONE_FAILURE:
               return failure;
            case REBOOT_REQUEST_INITIATED:
               return new Color(255, 100, 20);
            case REBOOT_REQUEST_SENT:
               return new Color(255, 128, 20);
            case REBOOT_REQUEST_FAILURE:
               return failure;
            default:
               return Color.WHITE;
         }
      }

      /**
       * Only the two SENDING states count as busy; reboot states do not, so a reboot never blocks
       * sendAll, closing or the reboot prompt.
       */
      private boolean isSending() {
         switch (this) {
            case SENDING_REGULAR:
            case SENDING_SAME_PROJECT:
               return true;
            default:
               return false;
         }
      }
   }

   /**
    * An Action that drives a JToggleButton through SELECTED_KEY, so code can select or deselect a
    * row toggle by changing the action instead of the button.
    */
   private abstract class ToggleButtonAction extends AbstractAction {

      public ToggleButtonAction() {
         setSelected(false);
      }

      public void extractValuesFrom(JToggleButton button) {
         putValue(NAME, button.getText());
         putValue(LARGE_ICON_KEY, button.getIcon());
         putValue(SHORT_DESCRIPTION, button.getToolTipText());
         setSelected(button.isSelected());
      }

      /**
       * The button's text, icon, tooltip and selection are copied into the action before
       * setAction, which would otherwise overwrite them from the action's empty values.
       */
      public void bindButton(JToggleButton button) {
         extractValuesFrom(button);
         button.setAction(this);
      }

      public void setSelected(boolean selected) {
         putValue(SELECTED_KEY, selected);
      }

      /**
       * The constructor always stores a Boolean under SELECTED_KEY, so the unboxing cast never
       * meets null.
       */
      public boolean isSelected() {
         return (boolean) getValue(SELECTED_KEY);
      }
   }

   /**
    * A single project transfer status between a device and this system.
    *
    * Allows the user setting to be changed from the GUI between project transfer
    * threads.
    */
   private class TransferInformation {

      private IENodeDeviceModule device;
      private ENodeDeviceSettings deviceSettings;
      private ENodeGUIFileTransferSingleDevice transferPanel;
      /**
       * The row's current worker, either a file sender or a reboot worker; null until the first
       * send or reboot.
       */
      private SwingWorker swingWorker;
      /**
       * Every row starts PENDING; setTransferPanel paints that colour when the panel is bound.
       */
      private TransferInformationState transferInformationState = TransferInformationState.PENDING;

      public TransferInformation(IENodeDeviceModule device, ENodeDeviceSettings deviceSettings) {
         this.device = device;
         this.deviceSettings = deviceSettings;
      }
      /**
       * Row send toggle: the selection read before the flip decides the action, true starts a
       * transfer and false cancels the row's worker; setTransferInformationState later sets the
       * selection to match the resulting state.
       */
      private final ToggleButtonAction sendingFilesAction = new ToggleButtonAction() {
         @Override
         public void actionPerformed(ActionEvent ae) {
            // Toggle the selection state
            boolean isSelected = isSelected();
            // The flip reverts the toggle for now; the state change that follows the send or
            // cancel sets the final selection.
            setSelected(!isSelected);
            if (isSelected) {
               sendToDevice(TransferInformation.this);
            } else {
               cancelSwingWorker(TransferInformation.this);
            }
         }
      };
      /**
       * Row reboot toggle, working like the send toggle: a selected value starts a reboot,
       * otherwise the current worker is cancelled.
       */
      private final ToggleButtonAction rebootAction = new ToggleButtonAction() {
         @Override
         public void actionPerformed(ActionEvent ae) {
            // Toggle the selection state
            boolean isSelected = isSelected();
            setSelected(!isSelected);
            if (isSelected) {
               requestReboot(TransferInformation.this);
            } else {
               cancelSwingWorker(TransferInformation.this);
            }
         }
      };

      public TransferInformationState getTransferInformationState() {
         return transferInformationState;
      }

      /**
       * Requires setTransferPanel to have run, since the panel background is repainted on every
       * change.
       */
      public void setTransferInformationState(TransferInformationState transferInformationState) {
         this.transferInformationState = transferInformationState;
         transferPanel.setBackground(transferInformationState.getBackgroundColour());
         // Keeps the two toggles in step with the state: SENDING states select only the send
         // toggle, REBOOT_REQUEST_INITIATED only the reboot toggle, and every other state clears
         // both.
         switch (transferInformationState) {
            case PENDING:
            case DONE_SUCCESS:
            case DONE_FAILURE:
            case REBOOT_REQUEST_SENT:
            case REBOOT_REQUEST_FAILURE:
               sendingFilesAction.setSelected(false);
               rebootAction.setSelected(false);
               break;
            case SENDING_REGULAR:
            case SENDING_SAME_PROJECT:
               sendingFilesAction.setSelected(true);
               rebootAction.setSelected(false);
               break;
            case REBOOT_REQUEST_INITIATED:
               sendingFilesAction.setSelected(false);
               rebootAction.setSelected(true);
               break;
         }
      }

      public ENodeGUIFileTransferSingleDevice getTransferPanel() {
         return transferPanel;
      }

      /**
       * Binding copies each button's current look into its action, then hands the button's
       * selection to the action.
       */
      public void setTransferPanel(ENodeGUIFileTransferSingleDevice transferPanel) {
         this.transferPanel = transferPanel;
         sendingFilesAction.bindButton(transferPanel.getjToggleButtonSendingFiles());
         rebootAction.bindButton(transferPanel.getjToggleButtonReboot());
         this.transferPanel.setBackground(transferInformationState.getBackgroundColour());
      }

      public IENodeDeviceModule getDevice() {
         return device;
      }

      public ENodeDeviceSettings getDeviceSettings() {
         return deviceSettings;
      }

      public SwingWorker getSwingWorker() {
         return swingWorker;
      }

      /**
       * Store the swing worker that is sending files or performing a reboot.
       * The current worker is first cancelled if it is not null.
       *
       * @param swingWorker
       */
      public void setSwingWorker(SwingWorker swingWorker) {
         // cancel(true) on a worker that has already finished has no effect, so replacing a
         // completed worker is harmless.
         if (this.swingWorker != null) {
            this.swingWorker.cancel(true);
         }
         this.swingWorker = swingWorker;
      }

      @Override
      public String toString() {
         // Used in the reboot prompt's device list and in the send log line.
         return "{" + device.getTreeNode().getTreeLocationStringFull() + "}";
      }
   }

/**
 * Writes DEVICE_SETTINGS.INI into the CFG subfolder of the device's local configuration directory,
 * replacing any earlier copy, with two LF-terminated lines: "[dev_settings]" and "time_sync_utc=1"
 * or "time_sync_utc=0" from the time-sync setting. An IOException reaches sendToDevice, which
 * marks the row failed.
 */
public void generateDeviceSettingCFG(IENodeDeviceModule device, ENodeDeviceSettings deviceSettings) throws IOException {
    String filename = "DEVICE_SETTINGS.INI";
    InputStream in = getResourceStream(filename);
    File configurationDirectory = ENode.getLocalDeviceConfigurationDirectory(device, deviceSettings);
    File outDirectory = new File(configurationDirectory, "CFG");
    // mkdirs creates both the configuration directory and CFG if they are missing; its result is
    // not checked, so a failure shows up as an exception from the FileOutputStream.
    outDirectory.mkdirs();
    File outfile = new File(outDirectory, filename);
    // FileOutputStream truncates an existing file, so only the two lines below remain.
    try (FileOutputStream out = new FileOutputStream(outfile)) {
        String line = "[dev_settings]";
        writeLineN(out, line);
        // The flag becomes "1" or "0", giving "time_sync_utc=1" when UTC time sync is on.
        String caseEnable = deviceSettings.getTimeSyncUTC() ?  "1" : "0";
        line = "time_sync_utc="+caseEnable;
        writeLineN(out, line);
    }
}

private InputStream getResourceStream(String filename) {
    return this.getClass().getResourceAsStream("CFG/" + filename);
}
/**
 * Writes the line's bytes in the platform charset followed by CR and LF.
 */
private void writeLine(OutputStream out, String line) throws IOException {
      out.write(line.getBytes());
      out.write(13); // CR
      out.write(10); //LF
   }

/**
 * Same as writeLine but ends the line with LF only, the ending the settings file uses.
 */
private void writeLineN(OutputStream out, String line) throws IOException {
      out.write(line.getBytes());
      out.write(10); //LF
   }
            
   /**
    * This method is called from within the constructor to initialize the form.
    */
   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      // The placeholder label created here is removed by initialise() before the device rows are
      // added.
      jButtonSendConfigurationFiles = new JButton();
      jButtonCancelSending = new JButton();
      jButtonClose = new JButton();
      jScrollPane1 = new JScrollPane();
      jPanelMainContainer = new JPanel();
      jLabel1 = new JLabel();

      // The constructor later replaces this with DO_NOTHING_ON_CLOSE so closing always goes
      // through requestCloseWindow.
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setTitle(eNodeBundle.getString("ENodeGUIFileTransferDialog.title")); // NOI18N
      // Application-modal: while the dialog is open, input to the application's other windows is
      // blocked, but the workers keep running.
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

      jButtonSendConfigurationFiles.setText(eNodeBundle.getString("ENodeGUIFileTransferDialog.jButtonSendConfigurationFiles.text")); // NOI18N

      jButtonCancelSending.setText(eNodeBundle.getString("ENodeGUIFileTransferDialog.jButtonCancelSending.text")); // NOI18N

      jButtonClose.setText(eNodeBundle.getString("ENodeGUIFileTransferDialog.jButtonClose.text")); // NOI18N

      jPanelMainContainer.setLayout(new GridBagLayout());

      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      // The placeholder fills the whole container with weight 1.0 both ways, so the empty scroll
      // pane has a defined size.
      jPanelMainContainer.add(jLabel1, gridBagConstraints);

      jScrollPane1.setViewportView(jPanelMainContainer);

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      // Horizontally the buttons are pushed right by a stretching gap, with Close 18 pixels from
      // Cancel; the scroll pane prefers 750 pixels and may grow without limit.
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(layout.createSequentialGroup()
                  .addGap(0, 0, Short.MAX_VALUE)
                  .addComponent(jButtonSendConfigurationFiles)
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addComponent(jButtonCancelSending)
                  .addGap(18, 18, 18)
                  .addComponent(jButtonClose))
               .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 750, Short.MAX_VALUE))
            .addContainerGap())
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 435, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(jButtonSendConfigurationFiles)
               .addComponent(jButtonCancelSending)
               .addComponent(jButtonClose))
            .addContainerGap())
      );

      // This first pack sizes the empty dialog; initialise() packs again once the rows exist.
      pack();
   }// </editor-fold>//GEN-END:initComponents


   // Variables declaration - do not modify//GEN-BEGIN:variables
   private JButton jButtonCancelSending;
   private JButton jButtonClose;
   private JButton jButtonSendConfigurationFiles;
   private JLabel jLabel1;
   /**
    * Holds one row panel per device plus a trailing filler label, all in one GridBagLayout column
    * inside jScrollPane1.
    */
   private JPanel jPanelMainContainer;
   private JScrollPane jScrollPane1;
   // End of variables declaration//GEN-END:variables
}

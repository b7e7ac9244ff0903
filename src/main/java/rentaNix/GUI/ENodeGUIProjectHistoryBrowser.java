/*
 * Shows a modal dialog that lists project files stored on a device over FTP and lets the user copy
 * one into the local project directory, delete entries or start an empty project for the device.
 * The constructor checks the user's rights, builds the table and starts a background worker that
 * connects, lists matching files (trying two other base directories if none are found) and fills
 * the table when done. Loading downloads the chosen file on another worker, asking on the event
 * thread where to save it. The caller reads the outcome after the dialog closes through
 * getProjectToLoad, or getCreateflag, getModule and getSupportProtocolList.
 */
package rentaNix.GUI;

import rentaNix.main.RentaNixSettings;
import rentaNix.main.ENodeFTP;
import rentaNix.main.ENodeLogger;
import rentaNix.main.ENodeMain;
import rentaNix.main.ENodeModuleJARReference;

import enode.common.error.ENodeErrorMessage;
import enode.common.error.ENodeRuntimeException;
import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;
import enode.common.generic.ENodeTableCellRenderer;
import enode.common.generic.ModuleBitEnum;
import enode.common.interfac.ENodeDeviceSettings;
import enode.common.interfac.IENodeModule;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

import tope.Device;

public class ENodeGUIProjectHistoryBrowser extends JDialog {

    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    private final ENodeFTP eNodeFTP;
    private final SwingWorker<ArrayList<ProjectFile>, String> connectionTask;
    /**
     * Holds the listed files in table-model row order, so a model row index is also an index into
     * this list; setProjectFiles replaces it and rebuilds the table from it.
     */
    private ArrayList<ProjectFile> projectFiles = new ArrayList<>();
    /**
     * Stays null unless a download finishes and loadProject stores the local copy just before
     * closing.
     */
    private File projectToLoad = null;
    private final ENodeTableCellRenderer eNodeTableCellRenderer;
    private final RentaNixSettings rentaNixSettings;
    /**
     * Shared by the window listener and the connection worker under a lock on eNodeFTP: whichever
     * of the two runs first sets it, and the second one cancels the worker and closes the FTP
     * connection.
     */
    private boolean closeflag;
    private final ResourceBundle bundle;
    private ENodeDeviceSettings deviceSettings;
    private final ENodeMain eNodeMain;
    private Device tmpDevice;

    /**
     * Set as soon as the create-empty-project action starts, even if that action then throws.
     */
    public boolean createflag = false;
    public IENodeModule eNodeModule;
    public ArrayList<String> supportProtocolList;
    public String ipAddress;

    private static final boolean ASK_OPEN_LOCAL_FILE = true;

    /**
     * Creates new form ENodeGUIProjectHistoryBrowser
     */
    public ENodeGUIProjectHistoryBrowser(Window parent, final ENodeMain eNodeMain, final ENodeDeviceSettings deviceSettings, RentaNixSettings rentaNixSettings, Device tmpDevice) {
        super(parent);

        //Get restrictions
        if (!eNodeMain.loggedInRestrictions().isCanAccessDeviceProjects()) {
            // The rights check runs before any component is built, so a user without access gets a
            // logged error and an exception instead of a dialog.
            String message = eNodeBundle.getString("priverrCanAccessDeviceProjects");

            ENodeLogger.generateErrorMessage(null, message);
            throw new ENodeRuntimeException(message);
        }

        initComponents();
        jButtonDelete.setVisible(false);
        
        // Rows are made five pixels taller than the table font size.
        this.jTableProjectSelection.setRowHeight(this.jTableProjectSelection.getFont().getSize()+5);
        this.jTextAreaStatus.setBackground(null);
        
        //Set Title
        this.bundle = ENodeMain.getResourceBundle();
        this.setTitle(this.bundle.getString("browseProjectHistory"));
        this.rentaNixSettings = rentaNixSettings;

        // The FTP helper is only created here; the connection is opened later by the background
        // worker.
        this.eNodeFTP = new ENodeFTP(deviceSettings);

       
        this.projectFiles = new ArrayList<>();
        // Passing an empty list clears the placeholder rows the form editor puts into the table
        // model.
        setProjectFiles(this.projectFiles);

        //Table Cell Renderer
        this.eNodeTableCellRenderer = new ENodeTableCellRenderer(Object.class);
        // Column 2 holds the size in kilobytes, so it is right aligned.
        this.eNodeTableCellRenderer.setColumnHorizontalAlignment(2, SwingConstants.RIGHT);
        this.jTableProjectSelection.setDefaultRenderer(Object.class, this.eNodeTableCellRenderer);
        this.jTableProjectSelection.setDefaultRenderer(Integer.class, this.eNodeTableCellRenderer);
        // With a row sorter the view order can differ from the model, so every lookup into
        // projectFiles converts view rows to model rows first.
        this.jTableProjectSelection.setAutoCreateRowSorter(true);
        
        //Empty project creation is only offered when a device is given
        if(tmpDevice!=null){
            this.tmpDevice = tmpDevice;
            this.ipAddress = tmpDevice.getIP();
        } else {
            // Without a device there is no model name to match modules against in
            // createEmptyProject, so the button is hidden.
            jButtonCreateEmptyProject.setVisible(false);     
        }
        this.eNodeMain = eNodeMain;
        this.deviceSettings = deviceSettings;
        // The dialog disposes on close, which fires windowClosed; if the worker has already passed
        // its connect step, the task is cancelled and the connection closed here, otherwise the
        // flag tells the worker to do it.
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                synchronized (eNodeFTP) {
                if(closeflag){
                    connectionTask.cancel(true);
                    eNodeFTP.close();
                }
                closeflag = true;
                }
            }
        });


        this.jButtonCreateEmptyProject.addActionListener(e -> createEmptyProject());
        this.jButtonDelete.addActionListener(l -> requestDeleteSelectedProjects());
        this.jButtonLoadProject.addActionListener(l -> loadSelectedProject());
        ENodeHelper.addCloseOperation(jButtonClose, this);
        ENodeHelper.addEscapeCloseOperation(this);

        // Runs the connection and listing off the event thread; done() then hands the list to the
        // table on the event thread.
        this.connectionTask = new SwingWorker<ArrayList<ProjectFile>, String>() {

            @Override
            protected ArrayList<ProjectFile> doInBackground() throws Exception {
                ArrayList<ProjectFile> projectFiles = new ArrayList<>();

                //Connect to device FTP
                ArrayList<ENodeErrorMessage> errorMessages = eNodeFTP.connect();
                // Checked only after connect returns, because closing the window during a slow
                // connect could not close a connection that did not exist yet.
                synchronized (eNodeFTP) {
                if(closeflag){
                    connectionTask.cancel(true);
                    eNodeFTP.close();
                } else {
                    closeflag = true;
                }
                }
                // Connection errors are thrown here and arrive in done() as the cause of an
                // ExecutionException.
                throwIfNotEmpty(errorMessages);

                //Get list of files in directory
                
                String directory = ENode.getRemoteDeviceConfigurationDirectory(deviceSettings);
                eNodeFTP.getFtpClient().changeWorkingDirectory(directory);
                // The filter compares upper-cased names, so "a.edp" and "a.EDP.zip" pass while
                // "a.zip" does not.
                FTPFile[] remoteFiles = eNodeFTP.getFtpClient().listFiles(null, new FTPFileFilter() {
                    @Override
                    public boolean accept(FTPFile file) {
                        return file != null && (file.getName().toUpperCase().endsWith("." + "EDP".toUpperCase())||file.getName().toUpperCase().endsWith("."+"EDP".toUpperCase()+"."+"ZIP"));
                    }
                });

                //Collect project files, replacing duplicates by name
                for (FTPFile file : remoteFiles) {
                    // Every entry built here is marked active, which makes setProjectFiles draw it
                    // green with the active-project tooltip.
                    ProjectFile projectFile = new ProjectFile(file, directory, true);
                    
                    // equals compares names only, so a later file with the same name replaces the
                    // earlier entry in place rather than adding a row.
                    int index = projectFiles.indexOf(projectFile);
                        if (index >= 0) {
                            projectFiles.set(index, projectFile);
                        } else {
                            projectFiles.add(projectFile);
                        }
                }

                // If the configured location held no projects, the base directory of the FTP login
                // information is set to "/" and the configuration directory is derived again from
                // deviceSettings before listing once more.
                if(projectFiles.size() == 0) {
                    
                    eNodeFTP.getDeviceSettings().getFtpLoginInformation().setBaseDirectory("/");
                    directory = ENode.getRemoteDeviceConfigurationDirectory(deviceSettings);
                    eNodeFTP.getFtpClient().changeWorkingDirectory(directory);
                    remoteFiles = eNodeFTP.getFtpClient().listFiles(null, new FTPFileFilter() {
                        @Override
                        public boolean accept(FTPFile file) {
                            return file != null && (file.getName().toUpperCase().endsWith("." + "EDP".toUpperCase())||file.getName().toUpperCase().endsWith("."+"EDP".toUpperCase()+"."+"ZIP"));
                        }
                    });
                    
                    //Collect project files, replacing duplicates by name
                    for (FTPFile file : remoteFiles) {
                        ProjectFile projectFile = new ProjectFile(file, directory, true);
                        
                        int index = projectFiles.indexOf(projectFile);
                            if (index >= 0) {
                                projectFiles.set(index, projectFile);
                            } else {
                                projectFiles.add(projectFile);
                            }
                    }
                }
                
                // Still empty after the "/" attempt, so the same listing is tried with "/home" as
                // base directory; if that also finds nothing the empty list is returned.
                if(projectFiles.size() == 0) {
                    
                    eNodeFTP.getDeviceSettings().getFtpLoginInformation().setBaseDirectory("/home");
                    directory = ENode.getRemoteDeviceConfigurationDirectory(deviceSettings);
                    eNodeFTP.getFtpClient().changeWorkingDirectory(directory);
                    remoteFiles = eNodeFTP.getFtpClient().listFiles(null, new FTPFileFilter() {
                        @Override
                        public boolean accept(FTPFile file) {
                            return file != null && (file.getName().toUpperCase().endsWith("." + "EDP".toUpperCase())||file.getName().toUpperCase().endsWith("."+"EDP".toUpperCase()+"."+"ZIP"));
                        }
                    });
                    
                    //Collect project files, replacing duplicates by name
                    for (FTPFile file : remoteFiles) {
                        ProjectFile projectFile = new ProjectFile(file, directory, true);
                        
                        int index = projectFiles.indexOf(projectFile);
                            if (index >= 0) {
                                projectFiles.set(index, projectFile);
                            } else {
                                projectFiles.add(projectFile);
                            }
                    }
                }
                
                
               // Reversing puts the last file in the server's listing order at the top of the
               // table.
               Collections.reverse(projectFiles);// reverse the array order
               return projectFiles;
            }

            // An empty error list means connect succeeded; any message at all aborts the
            // background work.
            private void throwIfNotEmpty(ArrayList<ENodeErrorMessage> errorMessages) {
                if (!errorMessages.isEmpty()) {
                    throw new ENodeRuntimeException(errorMessages);
                }
            }

            @Override
            protected void done() {
                try {
                    // get() does not block here because done() runs only after doInBackground has
                    // finished.
                    setProjectFiles(get());
                    // The create button is enabled only after a listing succeeds, whether or not
                    // it found files.
                    jButtonCreateEmptyProject.setEnabled(true);
                    if (get().isEmpty()) {
                        setStatusText(eNodeBundle.getString("PROJECT NOT FOUND"));
                    } else {
                        setStatusText(eNodeBundle.getString("SELECT A FILE"));
                    }
                } catch (CancellationException ex) {
                    setStatusText(eNodeBundle.getString("CANCELLED"));
                } catch (InterruptedException ex) {
                    setStatusText(eNodeBundle.getString("INTERRUPTED"));
                } catch (ExecutionException ex) {
                    // Shows the cause of the background failure, such as connection errors or FTP
                    // exceptions.
                    setStatusText(new ENodeErrorMessage("", ex.getCause()).toString());
                }
            }
        };

        // The connecting status is set before execute so it is visible while the worker runs.
        setStatusText(MessageFormat.format(eNodeBundle.getString("CONNECTING...{0}"), this.eNodeFTP.getConnectionDetails()));
        this.connectionTask.execute();

       
         // Columns cannot be dragged, so the size column stays at index 2 where the renderer
         // aligns it.
         this.jTableProjectSelection.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Returns the same flag as getCreateflag.
     */
    public boolean getcreateflag() {
        return this.createflag;
    }
    
    /**
     * The status area has one row and no scroll bars, so the tooltip carries text too long to
     * show.
     */
    private void setStatusText(String text) {
        this.jTextAreaStatus.setText(text);
        this.jTextAreaStatus.setToolTipText(text);
    }

    public File getProjectToLoad() {
        return this.projectToLoad;
    }

    /**
     * Replaces the list and rebuilds every table row from it, setting each row's tooltip and
     * colour by its insertion position.
     */
    private void setProjectFiles(ArrayList<ProjectFile> projectFiles) {
        this.projectFiles = projectFiles;
        DefaultTableModel tableModel = (DefaultTableModel) this.jTableProjectSelection.getModel();
        tableModel.setRowCount(0);
        int row = 0;
        for (ProjectFile projectFile : projectFiles) {
            tableModel.addRow(projectFile.getValues());
            // Active rows get a tooltip and green background; others have both reset to null so
            // old settings do not carry over.
            eNodeTableCellRenderer.setRowTooltip(row, projectFile.isActiveProject ? eNodeBundle.getString("CURRENTLY ACTIVE PROJECT") : null);
            eNodeTableCellRenderer.setRowColour(row, projectFile.isActiveProject ? Color.GREEN : null);
            row++;
        }
    }

    /**
     * Asks for confirmation, deletes the selected inactive projects on the device, drops from the
     * list each one the server no longer reports and then rebuilds the table.
     */
    private void requestDeleteSelectedProjects() {
        int[] selectedRows = this.jTableProjectSelection.getSelectedRows();
        ArrayList<ProjectFile> deletionList = new ArrayList<>();
        ArrayList<ENodeErrorMessage> errorMessages = new ArrayList<>();

        // Walks the selection from the last row backwards, so the confirmation lists projects in
        // reverse selection order.
        for (int index = selectedRows.length - 1; index >= 0; index--) {
            int modelRow = this.jTableProjectSelection.convertRowIndexToModel(selectedRows[index]);
            ProjectFile projectFile = this.projectFiles.get(modelRow);

            // Active projects are silently left out; if every selected row is active nothing
            // happens at all, not even a status update.
            if (!projectFile.isActiveProject) {
                deletionList.add(projectFile);
            }
        }

        if (deletionList.size() > 0) {
            String title = this.eNodeBundle.getString("CONFIRM");
            String message = this.eNodeBundle.getString("THIS WILL REMOVE THE FOLLOWING PROJECTS FROM THE PROJECT HISTORY. ARE YOU SURE YOU WANT TO CONTINUE?") + "\n\n" + ENodeHelper.listToLines(deletionList, 12);

            int responseConfirmDelete = JOptionPane.showConfirmDialog(this.rootPane, message, title, JOptionPane.YES_NO_OPTION);
            if (responseConfirmDelete == JOptionPane.YES_OPTION) {
                for (ProjectFile projectFile : deletionList) {
                    // errorMessages accumulates over all files, so once one deletion reports an
                    // error the later files are still deleted but no longer removed from the list.
                    errorMessages.addAll(this.eNodeFTP.deleteRemoteFile(projectFile.getRemotePathFull()));
                    if (errorMessages.isEmpty()) {
                        try {
                            // A row is removed only when the server confirms the file is gone; an
                            // IOException from that check is reported and the row is kept.
                            if (!this.eNodeFTP.remoteFileExists(projectFile.getRemotePathFull())) {
                                this.projectFiles.remove(projectFile);
                            }
                        } catch (IOException ex) {
                            errorMessages.add(new ENodeErrorMessage("", ex));
                        }
                    }
                }
            }

            if (errorMessages.size() > 0) {
                setStatusText(errorMessages.toString());
            } else {
                setStatusText(eNodeBundle.getString("DONE!"));
            }

            // The table is rebuilt even when the user answered no, which is harmless since the
            // list is then unchanged.
            setProjectFiles(this.projectFiles);
        }
    }

    /**
     * Only the first selected row is loaded, even with several rows selected.
     */
    private void loadSelectedProject() {

        int selectedRowView = this.jTableProjectSelection.getSelectedRow();
        if (selectedRowView >= 0) {
            int selectedRowModel = this.jTableProjectSelection.convertRowIndexToModel(selectedRowView);
            ProjectFile projectFile = this.projectFiles.get(selectedRowModel);

            SwingWorker<File, Void> swingWorker = new SwingWorker<File, Void>() {

                @Override
                protected File doInBackground() throws Exception {
                    String remotePath = projectFile.getRemotePathFull();
                    // getNewLocalFile may show a dialog, so it runs on the event thread through
                    // invokeAndWait while this worker thread blocks for its result.
                    FutureTask<File> askLocalFile = new FutureTask<>(() -> getNewLocalFile(projectFile));
                    SwingUtilities.invokeAndWait(askLocalFile); // it may ask the user, so on the event thread
                    File localCopy = askLocalFile.get();

                    // A null file means the user cancelled, so nothing is downloaded and done()
                    // loads nothing.
                    if (localCopy != null) {
                        // Files.newOutputStream truncates an existing file, which is how the
                        // overwrite answer takes effect.
                        try (OutputStream out = Files.newOutputStream(localCopy.toPath())) {
                            eNodeFTP.getRemoteFile(remotePath, out);
                        }
                        return localCopy;
                    } else {
                        return null;
                    }
                }

                @Override
                protected void done() {
                    try {
                        File localFile = get();
                        if (localFile != null) {
                            // Loading stores the file and closes the dialog; the status text set
                            // afterwards is on a window that is already closing.
                            loadProject(localFile);
                            setStatusText(eNodeBundle.getString("LOADED!"));
                        }
                    } catch (CancellationException ex) {
                        setStatusText(eNodeBundle.getString("CANCELLED"));
                    } catch (InterruptedException ex) {
                        setStatusText(eNodeBundle.getString("INTERRUPTED"));
                    } catch (ExecutionException ex) {
                        setStatusText(new ENodeErrorMessage("", ex.getCause()).toString());
                    }
                }

            };

            setStatusText(this.eNodeBundle.getString("RETREIVING FILE..."));
            swingWorker.execute();
        }
    }

    /**
     * Returns a File object in the local project directory to write the given
     * project file to. If the filename already exists, it will prompt the user to overwrite it or to create a new numbered file.
     *
     * @param projectFile The project file whose name is used in the local project directory
     * @return File object to write to, or null if user has selected to cancel
     * @throws IOException If error occurs
     */
    private File getNewLocalFile(ProjectFile projectFile) throws IOException {
        File localDirectory = this.rentaNixSettings.getProjectDirectory();
        File destFile = new File(localDirectory, projectFile.filename);
        
        // Without a name clash the plain destination is returned without asking.
        if (destFile.exists()) {
              String message = this.bundle.getString("fileExistsOpenLocalMsg");
              String title = this.bundle.getString("fileExistsOpenLocalTitle");

              int answer = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

              final boolean createNewFile;

              if (answer == JOptionPane.YES_OPTION) {
                  //YES -> Perform overwrite
                  createNewFile = false;
              } else if (answer == JOptionPane.NO_OPTION) {
                  //NO -> Perform create file
                  createNewFile = true;
              } else {
                  //Cancel
                  createNewFile = false;
                  // Cancel and closing the question box both end up here and return null.
                  destFile = null;
              }
              
              if (createNewFile) {
                  int i = 0;
                  do {
                      // Numbering starts at 0: for "a.EDP" the candidates are "0_a.EDP", "1_a.EDP"
                      // and so on until one does not exist.
                      destFile = new File(localDirectory, String.format("%01d_%s", i, projectFile.filename));
                      i++;
                  } while (destFile.exists());    //Repeat if numbered name exists.
              }
        }
        return destFile;
    }

    /**
     * Closing the window is what returns control to the caller of this modal dialog, which then
     * reads getProjectToLoad.
     */
    private void loadProject(File projectFile) {
        this.projectToLoad = projectFile;
        ENodeHelper.closeWindow(this);
    }

    /**
     * Wraps one remote listing entry with the directory it was found in, its name and a display
     * date derived once from the name.
     */
    private static class ProjectFile {

        private final FTPFile ftpFile;
        private final String directory;
        private final String filename;
        private final String date;
        private final boolean isActiveProject;

        public ProjectFile(FTPFile ftpFile, String directory, boolean isActiveProject) {
            this.ftpFile = ftpFile;
            this.directory = directory;
            this.filename = ftpFile.getName();
            this.date = extractDate(filename);
            this.isActiveProject = isActiveProject;
        }

        /**
         * Identity is by file name only, so two files with the same name in different directories
         * count as equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof ProjectFile) {
                ProjectFile other = (ProjectFile) obj;
                return this.filename.equals(other.filename);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Built from the file name alone so that it stays consistent with equals.
            int hash = 5;
            hash = 53 * hash + Objects.hashCode(this.filename);
            return hash;
        }

        /**
         * Joins directory and name with a slash: directory "/cfg" and "p.EDP" give "/cfg/p.EDP".
         */
        public String getRemotePathFull() {
            return this.directory + "/" + this.filename;
        }

        /**
         * Takes the slice just before ".EDP" that has the length of today's date formatted with
         * FILE_DATE_FORMAT, parses it and reformats it as "yyyy/MM/dd HH:mm:ss".
         */
        private String extractDate(String filename) {
            try {     
                String extension = ".EDP";
                String dateExample = ENode.FILE_DATE_FORMAT.format(new Date());
                // Only lengths are used, so the extension's case does not matter; a name shorter
                // than extension plus date makes substring throw, which is caught below.
                String dateInFilename = filename.substring(filename.length() - extension.length() - dateExample.length(), filename.length() - extension.length());
                Date fileDate = ENode.FILE_DATE_FORMAT.parse(dateInFilename);
                return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(fileDate);
            } catch (ParseException | RuntimeException ex) {
                // Failing the plain form, the same slice is tried before the longer ".EDP.ZIP"
                // ending.
                try {     
                    String extension = ".EDP.ZIP";
                    String dateExample = ENode.FILE_DATE_FORMAT.format(new Date());
                    String dateInFilename = filename.substring(filename.length() - extension.length() - dateExample.length(), filename.length() - extension.length());
                    Date fileDate = ENode.FILE_DATE_FORMAT.parse(dateInFilename);
                    return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(fileDate);
                } catch (ParseException | RuntimeException ex1) {
                    // Names whose date cannot be read on either try are shown with "?".
                    return "?";
                }
            }
        }

        /**
         * Builds one table row in column order name, date and size.
         */
        public Object[] getValues() {
            long sizeB = this.ftpFile.getSize();
            // Rounds bytes to the nearest thousand: 1499 bytes give 1 and 1500 bytes give 2.
            long sizeKB = (sizeB + 500) / 1000;

            return new Object[]{this.filename, this.date, sizeKB};
        }
        
        
        @Override
        public String toString() {
            return filename;
        }
    }
    
    /**
     * Finds which protocols the device supports and which enabled module matches its model, stores
     * both for the caller and closes the dialog.
     */
    private void createEmptyProject(){
        this.createflag = true;
        String sendConfigVersion = ENodeGUIFileTransferDialog.checkModelTxtPath(deviceSettings);
        long supportProtocol = 0;
        // The model-file check result chooses the source of the protocol bit mask: the device's
        // web interface or the device itself.
        if(sendConfigVersion.matches("200-OK")){
            supportProtocol = ENodeGUIFileTransferDialog.getSupportProtocolFromDeviceWeb(eNodeFTP);
        }else if(sendConfigVersion.matches("Model List from /home")){
            supportProtocol = ENodeGUIFileTransferDialog.getSupportProtocolFromDevice(eNodeFTP, eNodeMain);
        }else{
            // Any other result is logged and thrown, leaving createflag true and the dialog open.
            supportProtocol = -1;
            String messageModelTxtNotFound = this.eNodeBundle.getString("ENodeGUIFileTransferDialog.Error.ModelTxt.NotFound.text");
            Logger.getLogger(ENodeGUIFileTransferDialog.class.getName()).log(Level.SEVERE, messageModelTxtNotFound);
            throw new ENodeRuntimeException("model.txt Not Found");
        }
        // A value above Integer.MAX_VALUE becomes -2147483647, whose low twenty bits have only bit
        // 0 set.
        if(supportProtocol > Integer.MAX_VALUE) supportProtocol = -Integer.MAX_VALUE;
        
       this.supportProtocolList = new ArrayList();
       
        // Each set bit among bits 0 to 19 that maps to a module adds that module's name; for
        // example a mask of 5 has bits 0 and 2 set and adds up to two names.
        for(int i = 0;i<=19;i++){
            int mask = 1 << i;
            if(((supportProtocol & mask)!=0)&&(ModuleBitEnum.bitToModule(i)!=null)&&(supportProtocol!=-1)){
                this.supportProtocolList.add(ModuleBitEnum.bitToModule(i).toString());
            }
        }
        
        
        // Each enabled module whose name starts the device's model name creates an uninitialised
        // instance, so the last match wins and eNodeModule stays null if none matches.
        for(ENodeModuleJARReference jarReference: eNodeMain.eNodeModuleLoadingManager.getEnabledDeviceReferences()){
                //Get ENodeModuleInformation
                String localModule = jarReference.getENodeModuleInformation().getModuleID().getModuleName();
                //Find matching device from jarReference
                if(this.tmpDevice.getModelName().startsWith(localModule)){
                    this.eNodeModule = jarReference.newUninitialisedInstance();   
                }
            }
        // Disposing fires windowClosed, which runs the closing logic on the connection.
        this.dispose();
        
    }
    /**
     * Null unless createEmptyProject found a matching module.
     */
    public IENodeModule getModule(){
        return this.eNodeModule;
    }
    
    public boolean getCreateflag(){
        return this.createflag;
    }
    
    /**
     * Null until createEmptyProject has run past its protocol check.
     */
    public ArrayList<String> getSupportProtocolList(){
        return this.supportProtocolList;
    }
    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated form code that builds the table, buttons, status area and layout.
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableProjectSelection = new javax.swing.JTable();
        jButtonClose = new javax.swing.JButton();
        jButtonLoadProject = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextAreaStatus = new javax.swing.JTextArea();
        jButtonCreateEmptyProject = new javax.swing.JButton();

        // Disposing on close is what fires the windowClosed listener set up in the constructor.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setModal(true);

        // These four empty placeholder rows are cleared when the constructor first calls
        // setProjectFiles.
        jTableProjectSelection.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null},
                {null, null, null},
                {null, null, null},
                {null, null, null}
            },
            new String [] {
                "Project", "Date", "Size (kb)"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.Object.class, java.lang.Object.class, java.lang.Integer.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            // Column 2 reports Integer, so the renderer registered for Integer draws the size
            // column.
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            // No cell can be edited; the table is for selection only.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Multiple selection serves deletion of several projects at once.
        jTableProjectSelection.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane1.setViewportView(jTableProjectSelection);
        if (jTableProjectSelection.getColumnModel().getColumnCount() > 0) {
            jTableProjectSelection.getColumnModel().getColumn(0).setPreferredWidth(500);
            jTableProjectSelection.getColumnModel().getColumn(0).setHeaderValue(eNodeBundle.getString("ENodeGUIProjectHistoryBrowser.jTableProjectSelection.columnModel.title0"));
            jTableProjectSelection.getColumnModel().getColumn(1).setPreferredWidth(200);
            jTableProjectSelection.getColumnModel().getColumn(1).setHeaderValue(eNodeBundle.getString("ENodeGUIProjectHistoryBrowser.jTableProjectSelection.columnModel.title1"));
            jTableProjectSelection.getColumnModel().getColumn(2).setPreferredWidth(80);
            jTableProjectSelection.getColumnModel().getColumn(2).setHeaderValue(eNodeBundle.getString("ENodeGUIProjectHistoryBrowser.jTableProjectSelection.columnModel.title2"));
        }

        jButtonClose.setText(eNodeBundle.getString("ENodeGUIProjectHistoryBrowser.jButtonClose.text"));

        jButtonLoadProject.setText(eNodeBundle.getString("ENodeGUIProjectHistoryBrowser.jButtonLoadProject.text"));

        jButtonDelete.setText(eNodeBundle.getString("ENodeGUIProjectHistoryBrowser.jButtonDelete.text"));

        // With both scroll bars disabled, long status text is cut off and shown in full only in
        // the tooltip.
        jScrollPane2.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane2.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        jTextAreaStatus.setEditable(false);
        jTextAreaStatus.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jTextAreaStatus.setRows(1);
        jTextAreaStatus.setTabSize(4);
        jScrollPane2.setViewportView(jTextAreaStatus);

        // This local bundle is loaded by path just for the create button's label, separately from
        // the eNodeBundle field.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("rentaNix/resources/ENodeBundle"); // NOI18N
        jButtonCreateEmptyProject.setText(bundle.getString("ENodeGUIProjectHistoryBrowser.jButtonCreateEmptyProject.text")); // NOI18N
        // Starts disabled; done() of the connection worker enables it after a successful listing.
        jButtonCreateEmptyProject.setEnabled(false);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 597, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonDelete)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonCreateEmptyProject)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonLoadProject)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClose))
                    .addComponent(jScrollPane2))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 256, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonCreateEmptyProject, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonClose)
                        .addComponent(jButtonLoadProject)
                        .addComponent(jButtonDelete)))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonCreateEmptyProject;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonLoadProject;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTable jTableProjectSelection;
    private javax.swing.JTextArea jTextAreaStatus;
    // End of variables declaration//GEN-END:variables
}

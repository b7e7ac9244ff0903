/*
 * Runs a small TCP line server inside a modal dialog, and each line a client sends names a project
 * file to process. Start begins a thread that listens on port 55960. For each client, that thread
 * stores a PrintStream in the shared output vector and starts a Process thread that reads lines.
 * Process hands each line to the event thread. There messageFormatCheck vets the path, ENodeMain
 * loads the project and generates configuration files and data point reports, a row is added to
 * the quick view table, and tellApiece sends the result to every connected client. The Close
 * button or closing the window calls serverSocketStop, which closes the client streams and the
 * listening socket so the threads run out.
 */
package rentaNix.GUI;

import rentaNix.main.ENodeLogger;

import enode.common.generic.ENode;
import enode.common.generic.ENodeHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Its fields are shared by the event thread, the accept thread started by Start, and one Process
 * thread per client, so Swing components are only touched through invokeLater or invokeAndWait
 * from the other threads.
 */
public class ENodeGUISocketConfig extends javax.swing.JDialog  {
    
    // General Variables
        public java.awt.Window parentWindow=null;
        /**
         * Receives every accepted request: Process calls its project load, configuration and
         * report methods on the event thread.
         */
        public rentaNix.main.ENodeMain eNodeMain = null;
        public rentaNix.main.ENodeProjectSettings eNodeProjectSettings = null;
        private File fileProjectCopy;
        
    // Localisation
        private final ResourceBundle eNodeBundle = rentaNix.main.ENodeMain.getResourceBundle();
        
    // Server Settings
   	final private static String HOST = "127.0.0.1";
	final private static int PORT = 12345;
	public DatagramSocket socket = null;
        
    // ETC
        private Runnable refresh_QuickView = null;
        
    // Socket Elements
    	private Vector output;
        
    
    /**
     * Runs go(), which blocks in accept; a new thread replaces it on each press of Start.
     */
    Thread serverThreadUI =null;
    /**
     * Set inside go(); closing it is what makes the blocked accept throw and ends the accept loop.
     */
    ServerSocket serverSock= null;
           
    /**
     * Only the most recently started client thread is kept here, so it also tells serverSocketStop
     * whether any client ever connected.
     */
    Thread serverThreadConnect = null;
    
    // User Settings
        // Users & Groups & Permissions
        private ArrayList<rentaNix.user.ENodeUser> userList;
        private ArrayList<rentaNix.user.ENodeUserGroup> groupList;
        
    // Constructor
        public ENodeGUISocketConfig(java.awt.Window parent, rentaNix.main.ENodeMain eNodeMain, 
                rentaNix.main.ENodeProjectSettings eNodeProjectSettings, rentaNix.user.ENodeUserManager eNodeUserManager, 
                rentaNix.main.ENodeModuleLoadingManager eNodeModuleLoadingManager) {
            
            super(parent);
            // Must run before the listeners below are attached, because it is what creates
            // jButtonStart, jButtonClose and the status label.
            initComponents();
          
            // Init
            parentWindow=parent;
            this.eNodeMain=eNodeMain;
            this.eNodeProjectSettings=eNodeProjectSettings;
                      
            
            // Listeners
             jButtonStart.addActionListener(new java.awt.event.ActionListener() {
                @Override
                 public void actionPerformed(java.awt.event.ActionEvent e) {
                   serverSocketStart();
                   }
              }
            );       
            
            // Stops the server before closing, so client threads and the port are released even if
            // no window event follows.
            jButtonClose.addActionListener(new java.awt.event.ActionListener() {
                 @Override
                 public void actionPerformed(java.awt.event.ActionEvent e) {
                  serverSocketStop();
                  ENodeHelper.closeWindow(ENodeGUISocketConfig.this);
                   }
              }
            );
            
            // With DISPOSE_ON_CLOSE this fires after any disposal, not just the Close button, so
            // the server is stopped however the dialog goes away.
            this.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosed(java.awt.event.WindowEvent windowEvent) {
                    serverSocketStop();
                    }
            });
            
            ENodeHelper.addEscapeCloseOperation(ENodeGUISocketConfig.this);
       }
        
    /**
     * Stops in three steps. First it closes the client streams so their read loops end, then it
     * closes the listening socket so accept fails, then it interrupts the accept thread. Calling
     * it again does no harm: the PrintStreams and the ServerSocket are already closed and
     * interrupts repeat quietly.
     */
    private void serverSocketStop() {
    // Kill all Threads & Server Instances
    
        // Stop Thread
        if (serverThreadConnect!=null) {
          // Only the last client thread is interrupted; the loop below closes the streams of all
          // clients still listed in output.
          serverThreadConnect.interrupt();
          // toArray takes a snapshot, because each Process removes its own writer from output in
          // its finally block while this loop runs.
          for (Object writer : output.toArray()) {
            ((PrintStream) writer).close(); // closes the client's socket, which ends its thread
          }
        }
        
       try {
         if (serverSock!=null) {
           serverSock.close();
         }
       } catch (IOException ex) {
            Logger.getLogger(ENodeGUISocketConfig.class.getName()).log(Level.SEVERE, null, ex);
       }
                
        if (serverThreadUI!=null) {
                serverThreadUI.interrupt(); // closing serverSock above ends its accept loop
        }
      
      // go() may post "Server Socket Exception" for the socket closed here after this text, so
      // that message can replace "Socket Closed." in the label.
      jLabelSocketStatusText.setText("Socket Closed.");
    }
        
        
    /**
     * Listens on a background thread so the blocking accept never freezes the event thread; the
     * label says "Socket Open." before the bind has actually happened.
     */
    private void serverSocketStart() {
         Runnable serverTask = new Runnable() {
             @Override
                public void run() {
                    go();
                }
            };

         serverThreadUI = new Thread(serverTask);
             
        serverThreadUI.start();
        jLabelSocketStatusText.setText("Socket Open.");
    }
    			
	/**
	 * Accept loop on the server thread. It binds port 55960 on all local addresses and then waits
	 * for clients forever. It ends only through an exception: a taken port (BindException) or the
	 * socket being closed by serverSocketStop, and both are reported in the label and the log.
	 */
	public void go() {
		// A fresh vector per start, so writers from an earlier session are not broadcast to;
		// Vector is synchronized because client threads add and remove entries concurrently.
		output = new Vector();
          
                try {
		// The PORT constant is not used here; the port is given literally.
		serverSock = new ServerSocket(55960);
		
			while (true) {
				Socket cSocket = serverSock.accept();
				// The writer wraps the client socket's stream, so closing it later also closes
				// that socket.
				PrintStream writer = new PrintStream(cSocket.getOutputStream());
				output.add(writer);
				
				serverThreadConnect = new Thread(new Process(cSocket, writer));
                                // Copied into a local because the lambda needs an effectively
                                // final value. It is the number of open connections at this
                                // moment, not a running total: if two clients connect and one
                                // leaves, the next connection is reported as #2.
                                int clients = output.size();
                                SwingUtilities.invokeLater(() -> jLabelSocketStatusText.setText("Server Socket Connect #" + 
                                clients + ": "+ cSocket.getLocalSocketAddress()));
                                 ENodeLogger.log(java.util.logging.Level.INFO, "Server Socket Connect #" + 
                                clients + ": "+ cSocket.getLocalSocketAddress());
				serverThreadConnect.start();				
			}
		
		}
                    catch (Exception ex) {
                        // Runs off the event thread, so the label is changed through invokeLater.
                        SwingUtilities.invokeLater(() -> jLabelSocketStatusText.setText("Server Socket Exception: " + ex ));
                        ENodeLogger.log(java.util.logging.Level.WARNING, "Server Socket Exception: " + ex );
                        
                    }
	} // go
       
       
  /**
   * Serves one client connection. It reads newline-terminated lines until the client closes,
   * processes each line, and always removes and closes its writer at the end.
   */
  public class Process implements Runnable {
		BufferedReader reader;
		Socket sock;
		PrintStream writer;
		String message;

                  public Process(Socket cSocket, PrintStream writer) {
                      try {
                          sock = cSocket;
                          this.writer = writer;
                          // If this throws, reader stays null, and run then fails at once with a
                          // NullPointerException that its catch reports as a runtime exception
                          // before the finally closes the connection.
                          InputStreamReader isReader = new InputStreamReader(sock.getInputStream());		
                          reader = new BufferedReader(isReader);
                          // Held in a local so the lambda can capture it; the text is the stream
                          // object's string form, not any data read from it.
                          String request = "Process Request: " + sock.getInputStream();
                          SwingUtilities.invokeLater(() -> jLabelSocketStatusText.setText(request));
                          ENodeLogger.log(java.util.logging.Level.INFO, "Process Request: " + sock.getInputStream());
                      } catch (Exception ex) {
                          SwingUtilities.invokeLater(() -> jLabelSocketStatusText.setText("Server Process Exception: " + ex ));
                           ENodeLogger.log(java.util.logging.Level.WARNING, "Server Process Exception: " + ex );
                      }
                    
                    }

		@Override
		public void run() {
                        try {
			// readLine blocks until a full line or end of stream; null means the client closed the
			// connection, which ends the loop normally.
			while ((message = reader.readLine()) != null) {
                            // invokeAndWait makes this reader wait until the request is finished,
                            // so a client's next line is not read before its previous result is
                            // sent. Any exception thrown inside, for example from the project
                            // load, comes back wrapped in an InvocationTargetException and ends
                            // this client's loop.
                            SwingUtilities.invokeAndWait(() -> { // one request at a time, on the event thread
                            // Starts true so that only a report generation that actually ran and
                            // returned false can turn the result into "Failed Generate Reports".
                            boolean generateCSVprocessStatus = true;
                             // Year/month/day, two spaces, then 24-hour time to seconds, shown in
                             // the Timestamp column.
                             String timeStamp = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss").format(Calendar.getInstance().getTime());
                            boolean processStatus = messageFormatCheck(message);
                            String processResult;
                            File fileLocation = new File(message);
                            // Splits only at the last dot that has non-dot characters after it:
                            // "Plant.A.edp" gives "Plant.A" and "edp", "Plant" gives one part and
                            // an empty extension, and "Plant." is not split.
                            String[] splitFileName = fileLocation.getName().split("\\.(?=[^\\.]+$)");
                            String fileName = splitFileName[0];  // MyFile
                            String fileExt = splitFileName.length > 1 ? splitFileName[1] : ""; // txt
                            
                            
                            if(fileLocation!=null) {
                                if(processStatus) {
                                    processResult = "Success";
                                    // Loading happens before configuration and reports are
                                    // generated, because those two calls work on the project just
                                    // loaded.
                                    eNodeMain.doLoadProject(fileLocation);
                                    
                                    eNodeMain.generateConfigurationFilesForSocket();
                                    
                                    // The base name without extension is passed on; for
                                    // "Plant.A.edp" that is "Plant.A".
                                    generateCSVprocessStatus = eNodeMain.generateDataPointReportsForSocket(fileName);
                                    
                                } else {
                                    processResult = "Failed File Format Error";
                                }

                            }  else {
                                processResult = "Failed File Location NULL";
                            }
                            
                            // Checked after the branches so a report failure replaces "Success";
                            // it cannot change a format failure, because reports are not generated
                            // then.
                            if(!generateCSVprocessStatus) {processResult="Failed Generate Reports";}
                              
                              // Log
                                  DefaultTableModel model = (DefaultTableModel) jTableQuickView.getModel(); 
                                  
                        	  // The row is added before message is rewritten below, so the File
                        	  // column holds the path exactly as received. The number is
                        	  // rowCount+1, counting every request since the dialog opened,
                        	  // starting at 1.
                        	  model.addRow(new Object[] { (model.getRowCount()+1),sock.getInetAddress(),message,timeStamp,processResult });      
                                  
                                   if(processStatus) {
                                      // Only the text broadcast to clients is rewritten, to show
                                      // the local base configuration directory next to the
                                      // requested path.
                                      message = ENode.getLocalBaseConfigurationDirectory() + " <-- " + message;
                                  }
                                    
                                    // The result goes to every connected client, not only the one
                                    // that asked.
                                    tellApiece(processResult + ": "  + message);
                                     jLabelSocketStatusText.setText("Process Result: " + processResult);
                                    ENodeLogger.log(java.util.logging.Level.INFO, "Process Result: " + processResult );
                            });
                        }
                        	} catch (Exception ex) {
                                    SwingUtilities.invokeLater(() -> jLabelSocketStatusText.setText("Server Runtime Exception: " + ex ));
                                    ENodeLogger.log(java.util.logging.Level.WARNING, "Server Runtime Exception: " + ex );
                                   
                        } finally {
                            // Removed first so no later broadcast writes to a stream that is being
                            // closed.
                            output.remove(writer);
                            writer.close(); // closes the client's socket with its reader
                        }
		}
                
                
            
        /**
         * Accepts a path only if all three tests pass. It must contain ".edp" or ".EDP" somewhere
         * (mixed case such as ".Edp" fails), it must contain the platform's file separator, and
         * once made absolute and normalized it must lie under the default project directory.
         * Normalizing first means a path that climbs out with "..", such as projects/../other.edp,
         * fails the last test.
         */
        public boolean messageFormatCheck(String message) {
                        if(message.contains(".edp")) {
                        } else if (message.contains(".EDP")) {
                               }    else {return false;}
                        
                        if(message.contains(File.separator)) {
                        } else { return false;
                        }
                        // Path.startsWith compares whole name elements, so a sibling folder whose
                        // name only begins with the project folder's name does not pass.
                        if(!new File(message).getAbsoluteFile().toPath().normalize().startsWith(
                                ENode.getDefaultProjectDirectory().getAbsoluteFile().toPath().normalize())) {
                            return false; // only project files inside the projects folder
                        }
                        return true; // Passed Formatting Test
                    }
        
    /**
     * Sends one line to each client that is connected. The loop walks over an ArrayList copy of
     * output, so a client thread removing its writer during the loop cannot disturb it.
     */
    public void tellApiece(String message) {
			Iterator it = new ArrayList(output).iterator();
			
			while (it.hasNext())  {
				try {
					PrintStream writer = (PrintStream) it.next();		
					// PrintStream records write failures through checkError instead of throwing,
					// so the catch below handles only runtime exceptions.
					writer.println(message);
					writer.flush();					
				} catch (Exception  ex) {
                                    // Set directly without invokeLater because the caller is the
                                    // invokeAndWait block on the event thread.
                                    jLabelSocketStatusText.setText("Server Tell Apiece Exception: " + ex );
                                    ENodeLogger.log(java.util.logging.Level.WARNING, "Server Tell Apiece Exception: " + ex );
                                    
                                }
			}
		}
	}
        

    

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The user form built from here on is laid out in its own dialog, separate from the socket
        // view below.
        jDialogAddUser = new javax.swing.JDialog();
        jLabelUsername = new javax.swing.JLabel();
        jLabelPassword = new javax.swing.JLabel();
        jLabelConfirmPassword = new javax.swing.JLabel();
        jLabelUserGroup = new javax.swing.JLabel();
        jTextFieldAddUserUsername = new javax.swing.JTextField();
        jPasswordFieldAddUserPassword = new javax.swing.JPasswordField();
        jPasswordFieldAddUserPasswordConfirm = new javax.swing.JPasswordField();
        jComboBoxAddUserGroup = new javax.swing.JComboBox<>();
        jButtonAddUserCancel = new javax.swing.JButton();
        jButtonAddUserOK = new javax.swing.JButton();
        jButtonStart = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableQuickView = new javax.swing.JTable();
        jLabelSocketStatus = new javax.swing.JLabel();
        jLabelSocketStatusText = new javax.swing.JLabel();

        jDialogAddUser.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);

        jLabelUsername.setText(eNodeBundle.getString("ENodeGUISocketConfig.jLabelUsername.text")); // NOI18N

        jLabelPassword.setText(eNodeBundle.getString("ENodeGUISocketConfig.jLabelPassword.text")); // NOI18N

        jLabelConfirmPassword.setText(eNodeBundle.getString("ENodeGUISocketConfig.jLabelConfirmPassword.text")); // NOI18N

        jLabelUserGroup.setText(eNodeBundle.getString("ENodeGUISocketConfig.jLabelUserGroup.text")); // NOI18N

        jComboBoxAddUserGroup.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jButtonAddUserCancel.setText(eNodeBundle.getString("ENodeGUISocketConfig.jButtonAddUserCancel.text")); // NOI18N

        jButtonAddUserOK.setText(eNodeBundle.getString("ENodeGUISocketConfig.jButtonAddUserOK.text")); // NOI18N

        javax.swing.GroupLayout jDialogAddUserLayout = new javax.swing.GroupLayout(jDialogAddUser.getContentPane());
        jDialogAddUser.getContentPane().setLayout(jDialogAddUserLayout);
        jDialogAddUserLayout.setHorizontalGroup(
            jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jDialogAddUserLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jDialogAddUserLayout.createSequentialGroup()
                        .addGroup(jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelUsername)
                            .addComponent(jLabelPassword)
                            .addComponent(jLabelConfirmPassword)
                            .addComponent(jLabelUserGroup))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldAddUserUsername, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
                            .addComponent(jPasswordFieldAddUserPassword, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jPasswordFieldAddUserPasswordConfirm, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jComboBoxAddUserGroup, javax.swing.GroupLayout.Alignment.TRAILING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jDialogAddUserLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonAddUserOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAddUserCancel)))
                .addContainerGap())
        );
        jDialogAddUserLayout.setVerticalGroup(
            jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jDialogAddUserLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelUsername)
                    .addComponent(jTextFieldAddUserUsername, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPassword)
                    .addComponent(jPasswordFieldAddUserPassword, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelConfirmPassword)
                    .addComponent(jPasswordFieldAddUserPasswordConfirm, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelUserGroup)
                    .addComponent(jComboBoxAddUserGroup, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, Short.MAX_VALUE)
                .addGroup(jDialogAddUserLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonAddUserCancel)
                    .addComponent(jButtonAddUserOK))
                .addContainerGap())
        );

        // Disposing on close is what triggers the windowClosed listener that stops the server.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(eNodeBundle.getString("ENodeGUISocketConfig.title")); // NOI18N
        // Application modal, so making the dialog visible blocks the caller until the dialog is
        // closed, while the socket threads keep running.
        setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        setType(java.awt.Window.Type.UTILITY);

        jButtonStart.setText(eNodeBundle.getString("ENodeGUISocketConfig.jButtonStart.text")); // NOI18N

        jButtonClose.setText(eNodeBundle.getString("ENodeGUISocketConfig.jButtonClose.text")); // NOI18N

        // The column order must match the row array built in Process.run: number, client address,
        // received path, time, result.
        jTableQuickView.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "#", "IP", "File", "Timestamp", "Status"
            }
        ));
        jScrollPane1.setViewportView(jTableQuickView);
        // The localized headers from the bundle replace the literal column names given above.
        if (jTableQuickView.getColumnModel().getColumnCount() > 0) {
            jTableQuickView.getColumnModel().getColumn(0).setPreferredWidth(30);
            jTableQuickView.getColumnModel().getColumn(0).setHeaderValue(eNodeBundle.getString("ENodeGUISocketConfig.jTableQuickView.columnModel.title0")); // NOI18N
            jTableQuickView.getColumnModel().getColumn(1).setPreferredWidth(130);
            jTableQuickView.getColumnModel().getColumn(1).setHeaderValue(eNodeBundle.getString("ENodeGUISocketConfig.jTableQuickView.columnModel.title1")); // NOI18N
            jTableQuickView.getColumnModel().getColumn(2).setPreferredWidth(500);
            jTableQuickView.getColumnModel().getColumn(2).setHeaderValue(eNodeBundle.getString("ENodeGUISocketConfig.jTableQuickView.columnModel.title2")); // NOI18N
            jTableQuickView.getColumnModel().getColumn(3).setPreferredWidth(300);
            jTableQuickView.getColumnModel().getColumn(3).setHeaderValue(eNodeBundle.getString("ENodeGUISocketConfig.jTableQuickView.columnModel.title3")); // NOI18N
            jTableQuickView.getColumnModel().getColumn(4).setPreferredWidth(150);
            jTableQuickView.getColumnModel().getColumn(4).setHeaderValue(eNodeBundle.getString("ENodeGUISocketConfig.jTableQuickView.columnModel.title4")); // NOI18N
        }

        jLabelSocketStatus.setText(eNodeBundle.getString("ENodeGUISocketConfig.jLabelSocketStatus.text")); // NOI18N

        jLabelSocketStatusText.setText(eNodeBundle.getString("ENodeGUISocketConfig.jLabelSocketStatusText.text")); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelSocketStatus)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelSocketStatusText, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(jButtonStart)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClose))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 771, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 288, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonClose)
                    .addComponent(jButtonStart)
                    .addComponent(jLabelSocketStatus)
                    .addComponent(jLabelSocketStatusText))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog from the preferred sizes set in the layouts above, including the 771 by
        // 288 table area.
        pack();
    }// </editor-fold>//GEN-END:initComponents



    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAddUserCancel;
    private javax.swing.JButton jButtonAddUserOK;
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonStart;
    private javax.swing.JComboBox jComboBoxAddUserGroup;
    private javax.swing.JDialog jDialogAddUser;
    private javax.swing.JLabel jLabelConfirmPassword;
    private javax.swing.JLabel jLabelPassword;
    private javax.swing.JLabel jLabelSocketStatus;
    /**
     * Updated from the accept thread, client threads and the event thread; the worker threads
     * always go through invokeLater.
     */
    private javax.swing.JLabel jLabelSocketStatusText;
    private javax.swing.JLabel jLabelUserGroup;
    private javax.swing.JLabel jLabelUsername;
    private javax.swing.JPasswordField jPasswordFieldAddUserPassword;
    private javax.swing.JPasswordField jPasswordFieldAddUserPasswordConfirm;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Process.run casts its model to DefaultTableModel, which holds only as long as the model set
     * in initComponents is kept.
     */
    private javax.swing.JTable jTableQuickView;
    private javax.swing.JTextField jTextFieldAddUserUsername;
    // End of variables declaration//GEN-END:variables
}

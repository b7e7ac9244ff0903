/*
 * Wraps an Apache Commons Net FTPClient to talk to a device's FTP server, using the address, port
 * and login from the device settings. connect opens the session that every other call uses through
 * the single ftpClient field, which the inner worker classes share. Operations report problems as
 * lists of ENodeErrorMessage instead of throwing. Uploading runs SendFilesTask, which gathers
 * local files, creates remote directories, then sends files one at a time with
 * SendSingleRegularFileTask. Deleting runs DeleteFileTask, which walks the remote tree and removes
 * its files before its directories.
 */
package rentaNix.main;

import enode.common.error.ENodeErrorMessage;
import enode.common.error.ENodeErrorMessageType;
import enode.common.interfac.ENodeDeviceSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javax.swing.SwingWorker;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class ENodeFTP implements AutoCloseable
  {
  /**
   * Localized message texts, taken from ENodeMain when the object is built and used for every
   * user-facing message here.
   */
  private final ResourceBundle eNodeBundle;
  
  private final ENodeDeviceSettings deviceSettings;
  
  /**
   * The one live client, shared with the inner tasks; it is null before connect, after close and
   * after a refused greeting, so all other calls need a successful connect first.
   */
  private FTPClient ftpClient;
  
  public ENodeFTP(final ENodeDeviceSettings deviceSettings)
    {
    this.eNodeBundle = ENodeMain.getResourceBundle();
    this.deviceSettings = deviceSettings;
    }
  
  public FTPClient getFtpClient()
    {
    return this.ftpClient;
    }
  
  public ENodeDeviceSettings getDeviceSettings()
    {
    return this.deviceSettings;
    }
  
  public ArrayList<ENodeErrorMessage> connect()
    {
    return connect(null);
    }
  
  /**
   * Tries to connect and log in to the device's FTP server.
   * @param connectionTimeout connect timeout, or null for the default
   * @return The error messages; empty if connecting and logging in succeeded
   */
  public ArrayList<ENodeErrorMessage> connect(final Integer connectionTimeout)
    {
    // Ends any earlier session first, so repeated connects never leave two open clients; close
    // also clears the field before the new client is assigned.
    close();  // start with fresh object
    
    ArrayList<ENodeErrorMessage> errorMessages = new ArrayList<>();
    
    this.ftpClient = new FTPClient();
    
      {
      try
        {
        String ipAddress = deviceSettings.getFtpEthernetChannel().getIpAddress();
        int port = deviceSettings.getFtpLoginInformation().getPort();
        String username = deviceSettings.getFtpLoginInformation().getUsername();
        String password = deviceSettings.getFtpLoginInformation().getPassword();

        // Null keeps the client's own default connect timeout.
        if (connectionTimeout != null)
          ftpClient.setConnectTimeout(connectionTimeout);
        
        ftpClient.connect(ipAddress, port);
        // The socket can open and still get a non-2xx greeting, so the reply code is checked
        // before logging in.
        if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode()))
          {
          // A rejected login leaves the client connected and only adds the error message; the
          // caller decides whether to close.
          if (ftpClient.login(username, password))
            {
            // Passive mode and binary type are set only after a successful login, so every later
            // transfer copies bytes unchanged through client-opened data connections.
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            }
          else
            errorMessages.add(new ENodeErrorMessage(getLoginFailedMessage()));
          }
        else
          {
          // On a refused greeting the session is torn down here, so the field is already null when
          // the error list is returned.
          close();
          errorMessages.add(new ENodeErrorMessage(MessageFormat.format(eNodeBundle.getString("FTP SERVER REFUSED CONNECTION. {0}"), getConnectionFailedMessage())));
          }
        }
      catch (IOException ex)  // connectivity error
        {
        // Any I/O failure while connecting or logging in ends up here; the client object is kept,
        // so close still applies to it.
        errorMessages.add(new ENodeErrorMessage(getConnectionFailedMessage(), ex));
        }
      }
    
    return errorMessages;
    }
  
  @Override
  public void close()
    {
    // Logout and disconnect run only for a connected client; a failure in either is printed to
    // stderr, not thrown, and the field is cleared in every case so the object can connect again.
    if (ftpClient != null)
      {
      if (ftpClient.isConnected())
        {
        try
          {
          ftpClient.logout();
          ftpClient.disconnect();
          }
        catch (IOException ex)
          {
          System.err.println("FTP logout/disconnect failed: " + ex.toString());
          }
        }
      ftpClient = null;
      }
    }
  
  public boolean remoteFileExists(final String remotePath)
                throws IOException
    {
    // hack: a directory can only be created where nothing exists yet

    if (makeDirectory(remotePath))
      {
      // Creation worked, so nothing was at that path; the probe directory is removed again before
      // reporting absence. Any makeDirectory failure, whatever the server's reason, is read as the
      // path existing.
      ftpClient.removeDirectory(remotePath);
      return false;
      }
    else
      return true;
    }
  
  /**
   * @param remotePath
   * @throws IOException
   * @return true if directory was created, false if it already existed
   */
  public boolean makeDirectory(final String remotePath)
                  throws IOException
    {
    // Returns the client's result as is; any non-success reply from the server gives false.
    return ftpClient.makeDirectory(remotePath);
    }
  
  public boolean getRemoteFile(final String remoteFilename, final OutputStream outputStream) throws IOException
    {
    // Copies the remote file into the caller's stream, which stays open and owned by the caller;
    // false means the transfer reply was not successful.
    return ftpClient.retrieveFile(remoteFilename, outputStream);    
    }
  
  public ArrayList<ENodeErrorMessage> renameRemoteFile(final String remoteOriginalName,
                                                       final String remoteNewName,
                                                       final boolean replaceIfExists,
                                                       final boolean errorIfOriginalDoesntExist)
    {
    ArrayList<ENodeErrorMessage> errorMessages = new ArrayList<>();

    try
      {
      // The existence probe is the create-and-remove test above, so it leaves nothing behind when
      // the name is free.
      if (remoteFileExists(remoteOriginalName))
        {
        // Replacing clears the target through the recursive directory delete; if there is no
        // directory there to enter, nothing is removed, the list stays empty and the rename goes
        // ahead.
        if (replaceIfExists)
          errorMessages = deleteRemoteDirectory(remoteNewName);

        // Any error from clearing the target skips the rename, and that error list is returned
        // unchanged.
        if (errorMessages.isEmpty())
          {
          final boolean success = ftpClient.rename(remoteOriginalName, remoteNewName);
          if (!success)
            errorMessages.add(new ENodeErrorMessage(MessageFormat.format(
                    eNodeBundle.getString("FAILED TO RENAME REMOTE FILE: \"{0}\" -> \"{1}\""),
                  remoteOriginalName, remoteNewName)));
          }
        }
      else if (errorIfOriginalDoesntExist)
        errorMessages.add(new ENodeErrorMessage(MessageFormat.format(
                    eNodeBundle.getString("FILE \"{0}\" DOESN'T EXIST WHEN RENAMING \"{1}\" -> \"{2}\""),
                  remoteOriginalName, remoteOriginalName, remoteNewName)));
      }
    catch (IOException ex)
      {
      // An I/O error from the probe or the rename is wrapped with empty text, so the detail comes
      // only from the exception.
      errorMessages.add(new ENodeErrorMessage("", ex));
      }
    
    return errorMessages;
    }
  
  public ArrayList<ENodeErrorMessage> deleteRemoteFile(final String remoteFilename)
    {
    ArrayList<ENodeErrorMessage> errorMessages = new ArrayList<>();
    
    try
      {
      // A false result and an IOException produce the same text; only the exception path attaches
      // the cause.
      if (!ftpClient.deleteFile(remoteFilename))
        errorMessages.add(new ENodeErrorMessage(MessageFormat.format(
                 eNodeBundle.getString("FAILED TO DELETE REMOTE FILE: {0}"),
                   remoteFilename)));
      }
    catch (IOException ex)
      {
      errorMessages.add(new ENodeErrorMessage(MessageFormat.format(
               eNodeBundle.getString("FAILED TO DELETE REMOTE FILE: {0}"),
                 remoteFilename), ex));
      }
    
    return errorMessages;
    }
  
  public ArrayList<ENodeErrorMessage> deleteRemoteDirectory(final String remoteFilename)
    {
    ArrayList<ENodeErrorMessage> errorMessages = new ArrayList<>();
    
    try
      {      
      // run executes the worker on the calling thread, so the get below returns the finished
      // result at once instead of waiting for a background thread.
      final DeleteFileTask task = new DeleteFileTask(remoteFilename);
      task.run();
      
      final ENodeErrorMessage errorMessage = task.get();
      
      // A null result means the whole tree was removed, apart from directory failures that the
      // task only prints.
      if (errorMessage != null)
        errorMessages.add(errorMessage);
      }
    catch (InterruptedException ex)
      {
      errorMessages.add(new ENodeErrorMessage(ENodeErrorMessageType.INTERRUPTED,
                                              eNodeBundle.getString("DELETE TASK INTERUPTED"), ex));
      }
    catch (ExecutionException ex)
      {
      // The task catches IOException itself, so this wraps unchecked exceptions thrown inside it
      // and reports their cause.
      errorMessages.add(new ENodeErrorMessage("", ex.getCause()));
      }
    
    return errorMessages;
    }
  
  /*
    Fills each ArrayList with
    all found files and directories in the
    directory (directories added so it is easy to delete)
   */
  private void findLocalFiles(final File testFile,
                              final ArrayList<File> directories,
                              final ArrayList<File> files)
                throws IOException
    {
    // Pre-order walk: each directory is recorded before its contents, so parents come before
    // children when directories are created later. The contains check keeps a directory that the
    // caller already added from appearing twice.
    if (testFile.isDirectory())
      {
      // Make sure it's not already in there.
      if (!directories.contains(testFile))
        directories.add(testFile);
      
      final File[] contents = testFile.listFiles();
      for (File subFile : contents)
        findLocalFiles(subFile, directories, files);
      }
    else
      files.add(testFile);
    }
  
  private void findRemoteFilesOfDirectory(final String testDirectory,
                                          final ArrayList<String> directories,
                                          final ArrayList<String> files)
                throws IOException
    {
    // Directories are added after their contents so they can be deleted in order.
    if (!ftpClient.changeWorkingDirectory(testDirectory))
      return;  // no such directory (missing or a plain file): nothing to list below it
    // Changing into the directory first is what makes listFiles list it, and it also moves the
    // client's working directory. A path that cannot be entered, such as a plain file, adds
    // nothing to either list.
    final FTPFile[] contentsArray = ftpClient.listFiles();
    
    for (FTPFile content : contentsArray)
      {
      // Entries are addressed from the given path, for example directory /a with entry b gives
      // /a/b.
      final String subFile = testDirectory + "/" + content.getName();
      if (content.isDirectory())
        findRemoteFilesOfDirectory(subFile, directories, files);
      else
        files.add(subFile);
      }

    // Post-order: a directory is appended after all its subdirectories, for example /a/b before
    // /a, so removing them in list order always empties children first.
    directories.add(testDirectory);
    }

  public String getConnectionDetails()
    {
    // Reads the settings at each call, so the text shows the values current when the message is
    // built.
    return MessageFormat.format(eNodeBundle.getString("{IP=\"{0}\" PORT=\"{1}\"}"),
                                deviceSettings.getFtpEthernetChannel().getIpAddress(),
                                deviceSettings.getFtpLoginInformation().getPort());
    }
  
  public String getConnectionFailedMessage()
    {
    // The bundle text and the IP and port details, joined by a single space.
    String message = eNodeBundle.getString("FAILED TO CONNECT.");
    message += " " + getConnectionDetails();
    return message;
    }
  
  public String getLoginFailedMessage()
    {
    final String username = deviceSettings.getFtpLoginInformation().getUsername();
    return MessageFormat.format(
      eNodeBundle.getString("LOGIN FAILED. {USERNAME=\"{0}\"}"),
      username);
    }
  
  /**
   * Uploads files and directory trees to remoteBase, keeping each item's position below localBase.
   * The result is the error list, which ends at the first file that fails. Progress runs from 0 to
   * 100 as files finish.
   */
  public class SendFilesTask
    extends SwingWorker<ArrayList<ENodeErrorMessage>, SendSingleRegularFileTask>
    {
    private final File localBase;
    private final String remoteBase;
    private final Collection<File> localFilesSpecified;
    /**
     * Receives the published single-file tasks in process, so a caller can show which file is
     * being sent.
     */
    final private Consumer<List<SendSingleRegularFileTask>> processConsumer;
    
    /**
     * For copying all files/directories within fixed directory
     * with same file structure.
     * @param localBase Directory from which we are copying
     * @param remoteBase Directory to which we are copying
     * @param localFiles All files in directory to be copied
     * @param processConsumer
     */
    public SendFilesTask(final File localBase,
                         final String remoteBase,
                         final Collection<File> localFiles,
                         Consumer<List<SendSingleRegularFileTask>> processConsumer)
      {
      this.localBase = localBase;
      this.remoteBase = remoteBase;
      this.localFilesSpecified = localFiles;
      this.processConsumer = processConsumer;
      }
    
    private String getRemotePath(final File localFile)
      {
      // Get array of all directories under localBase down to the file.
      final ArrayList<File> parentDirectoriesToBase = new ArrayList<>();
      File file = localFile;
      // Walks up parents until reaching localBase, so localFile must lie under it; localBase
      // itself maps to remoteBase.
      while (!file.equals(localBase))
        {
        parentDirectoriesToBase.add(0, file);
        file = file.getParentFile();
        }
      
      // Example: localBase /home/x, file /home/x/d/f.txt and remoteBase /up give /up/d/f.txt.
      String remotePath = remoteBase;
      for (File d : parentDirectoriesToBase)
        remotePath += "/" + d.getName();

      return remotePath;
      }
    
    @Override
    protected ArrayList<ENodeErrorMessage> doInBackground()
      {
      try
        {
        final ArrayList<ENodeErrorMessage> errorMessages = new ArrayList<>();
        final FTPClient ftpClient = getFtpClient();
        
        // self-containing list of files and directories
        final ArrayList<File> localFilesAll = new ArrayList<>();
        final ArrayList<File> localDirectoriesAll = new ArrayList<>();

        // A selected directory is added here and again passed through findLocalFiles, whose
        // contains check stops a second entry, so each one comes first among its own subtree.
        for (File inFile : localFilesSpecified)
          {
          if (inFile.isDirectory()) // look below
            localDirectoriesAll.add(inFile);
          findLocalFiles(inFile, localDirectoriesAll, localFilesAll);
          }

        setProgress(0);
        
        final ArrayList<String> createdDirectoriesSet = new ArrayList<>();
               
        // remove first set of directories if they exist so there's no error
        if (!localDirectoriesAll.isEmpty())  // none when only regular files are sent
          {
          // Only the first collected directory is probed, by changing into its remote path.
          ftpClient.changeWorkingDirectory(getRemotePath(localDirectoriesAll.get(0)));
          final int ftpReplyCode = ftpClient.getReplyCode();
          // A 530 or 550 reply counts as missing, so the directory stays to be created; any other
          // reply drops it from the creation list.
          if (ftpReplyCode == FTPReply.NOT_LOGGED_IN ||
              ftpReplyCode == FTPReply.FILE_UNAVAILABLE)  // directory unavailable
            {}  // Directory doesn't exist. Keep in list.
          else
            localDirectoriesAll.remove(0);
          }
        
        for (final File localDirectory : localDirectoriesAll)
          {
          final String remotePath = getRemotePath(localDirectory);
          
          // Skips remote paths already created in this run, so a directory listed twice is made
          // only once.
          if (createdDirectoriesSet.contains(remotePath))
            continue;

          createdDirectoriesSet.add(remotePath);
          
          final boolean madeDir = ftpClient.makeDirectory(remotePath);
          // A failed create adds one error and stops creating more directories, but the file
          // uploads below still run.
          if (!madeDir)
            {
            errorMessages.add(new ENodeErrorMessage("Failed to create directory: " + remotePath +
                    ". Plese reboot device."));
            break;
            }
          }

        for (int fileIndex = 0; fileIndex < localFilesAll.size(); ++fileIndex)
          {
          final File localFile = localFilesAll.get(fileIndex);

          final String remotePath = getRemotePath(localFile);
          final SendSingleRegularFileTask sendSingleRegularFileTask = new SendSingleRegularFileTask(localFile, remotePath);

          // Published before the upload starts, so process can pass the task to the consumer while
          // it runs; several tasks may arrive together in one process call.
          publish(sendSingleRegularFileTask);
          
          try
            {
            // Each upload runs on this worker's thread, one after another, so the files never use
            // the shared client at the same time.
            sendSingleRegularFileTask.run();
            final ENodeErrorMessage errorMessage = sendSingleRegularFileTask.get();
            // The first failed file ends the whole task, and later files are not sent.
            if (errorMessage != null)
              {
              errorMessages.add(errorMessage);
              return errorMessages;
              }
            }
          catch (ExecutionException ex)
            {
            errorMessages.add(new ENodeErrorMessage("", ex.getCause()));
            return errorMessages;
            }
          finally
            {
            sendSingleRegularFileTask.cancel(true);
            }

          // Integer percent of files done, for example 3 files give 33, 66, then 100.
          setProgress(100 * (fileIndex + 1) / localFilesAll.size());
          }

        return errorMessages;
        }
      catch(IOException ex)
        {
        // IOException comes from the local walk or the directory commands; InterruptedException
        // comes from get.
        return new ArrayList<>(Arrays.asList(new ENodeErrorMessage("", ex)));
        }
      catch (InterruptedException ex)
        {
        return new ArrayList<>(Arrays.asList(new ENodeErrorMessage(ENodeErrorMessageType.INTERRUPTED)));
        }
      }
    
    @Override
    protected void process(final List<SendSingleRegularFileTask> list)
      {
      // Called on the event dispatch thread with the tasks published since the last call.
      processConsumer.accept(list);
      }
    }
  
  /**
   * Removes a remote directory tree: all regular files first, then directories deepest first. The
   * result is null on success, or the message for the first file that could not be deleted or the
   * I/O failure.
   */
  public class DeleteFileTask  extends SwingWorker<ENodeErrorMessage, Void>
    {
    private final String remoteFilename;

    public DeleteFileTask(final String remoteFilename)
      {
      this.remoteFilename = remoteFilename;
      }

    @Override
    protected ENodeErrorMessage doInBackground()
      {
      try
        {
        final FTPClient ftpClient = getFtpClient();
        final ArrayList<String> directoriesToDelete = new ArrayList<>();
        final ArrayList<String> regularFilesToDelete = new ArrayList<>();
        
        // A path that cannot be entered gives two empty lists, so nothing is deleted and the task
        // ends at 100 with no error.
        findRemoteFilesOfDirectory(remoteFilename, directoriesToDelete, regularFilesToDelete);
        
        setProgress(0);
        for (int i = 0; i < regularFilesToDelete.size(); ++i)
          {
          final String file = regularFilesToDelete.get(i);
          final boolean success = ftpClient.deleteFile(file);
          if (!success)
            return new ENodeErrorMessage(
                      MessageFormat.format(eNodeBundle.getString("FAILED TO DELETE REMOTE FILE: {0}"), file));
          // Files fill the first 90 percent, for example 4 files give 22, 45, 67, 90.
          setProgress(90 * (i + 1) / regularFilesToDelete.size());
          }
        
        for (int i = 0; i < directoriesToDelete.size(); ++i)
          {
          final String file = directoriesToDelete.get(i);
          final boolean success = ftpClient.removeDirectory(file);
          // A directory that cannot be removed is only printed; it does not become an error
          // result.
          if (!success)
            System.out.println(MessageFormat.format(eNodeBundle.getString("FAILED TO DELETE DIRECTORY {0}"), file));
          // Directories fill 90 to 99, for example 3 give 93, 96, 99; 100 is set only once both
          // loops are done.
          setProgress(90 + 9 * (i + 1) / directoriesToDelete.size());
          }
        
        setProgress(100);
        return null;
        }
      catch(IOException ex)
        {
        // Keeps 100 for full success, so a failure never leaves progress there.
        if (getProgress() == 100)
          setProgress(99);
        return new ENodeErrorMessage("", ex);
        }
      }
    }

  /**
   * Uploads one local file to remotePath over the outer client and reports progress as the
   * percentage of bytes sent. The result is null on success or an error message.
   */
  public class SendSingleRegularFileTask extends SwingWorker<ENodeErrorMessage, Void>
    {
    /**
     * Both streams are fields so the finally block can close whichever of them was opened.
     */
    File localFile;
    String remotePath;
    OutputStream outputStream;
    InputStream localInputStream;
    
    public SendSingleRegularFileTask(final File localFile,
                                     final String remoteFilename)
      {
      this.localFile = localFile;
      this.remotePath = remoteFilename;
      }
    
    public String getFilename()
      {
      // Last path segment, for example /up/d/f.txt gives f.txt.
      final  String[] splitString = remotePath.split("/");
      return splitString[splitString.length - 1];
      }
    
    @Override
    protected ENodeErrorMessage doInBackground() throws InterruptedException
      {
      try
        {
        localInputStream = new FileInputStream(localFile);
        
        // storeFileStream returns null when the server will not open the upload.
        outputStream = ftpClient.storeFileStream(remotePath);
        if (outputStream == null)
          return new ENodeErrorMessage(MessageFormat.format(
            eNodeBundle.getString("FAILED TO OPEN REMOTE FILE {0}"), remotePath));
        
        long bytesSent = 0;
        final long bytesTotal = localFile.length();
        // Reads at most 10 bytes per call, and progress is updated after every chunk.
        final byte[] bytesIn = new byte[10];
        int read = 0;
        while ((read = localInputStream.read(bytesIn)) != -1)
          {
          outputStream.write(bytesIn, 0, read);
          bytesSent += read;
          // The long product is divided before the int cast, for example 25 of 200 bytes gives 12;
          // an empty file never enters the loop, so there is no division by zero.
          setProgress((int)(100 * bytesSent / bytesTotal)); // doesn't refresh unless int
          }
        
        localInputStream.close();
        // The remote stream is closed before completePendingCommand, which then reads the server's
        // final reply to the upload.
        outputStream.close();
        
        final boolean completed = ftpClient.completePendingCommand();
        // A refused completion, or a sent count that differs from the file length, is thrown so
        // that the catch below reports it like any other I/O error.
        if (!completed || bytesSent != bytesTotal)
          {
          if (bytesSent != bytesTotal)
            System.err.println("(bytes sent = " + bytesSent + ", bytes total = " + bytesTotal);
          throw new IOException(MessageFormat.format(
                  eNodeBundle.getString("FAILED TO COMPLETE UPLOADING FILE \"{0}\" TO \"{1}\""),
                  localFile, remotePath));
          }
        }
      catch (IOException thrown)
        {
        return new ENodeErrorMessage("", thrown);
        }
      finally
        {
        // Covers the early return and the exception paths; close errors here are ignored.
        if (localInputStream!= null)
          {
          try { localInputStream.close(); } catch (IOException ignore) {}
          }
        if (outputStream != null)
          {
          try { outputStream.close(); } catch (IOException ignore) {}
          }
        }
      return null;
      }
    }
  }

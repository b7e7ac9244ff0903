package enode.common.interfac;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * FTP login of a device (bean, bound in the FTP settings panel). The defaults
 * are user "admin", password "admin", port 21 and base directory "/".
 */
public class ENodeFtpLoginInformation
{
    private static final String PROP_USERNAME = "username";
    private static final String PROP_PASSWORD = "password";
    private static final String PROP_BASEDIRECTORY = "baseDirectory";
    private static final String PROP_PORT = "port";

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private String username = "admin";
    private String password = "admin";
    private String baseDirectory = "/";
    private int port = 21;

    /**
     * Package-private, so only code in this package creates instances; the field initialisers give
     * the defaults.
     */
    ENodeFtpLoginInformation()
    {
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        String oldUsername = this.username;
        this.username = username;
        // PropertyChangeSupport fires no event when the old and new values are equal and non-null,
        // so setting the same user name again notifies nobody.
        propertyChangeSupport.firePropertyChange(PROP_USERNAME, oldUsername, username);
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        String oldPassword = this.password;
        this.password = password;
        propertyChangeSupport.firePropertyChange(PROP_PASSWORD, oldPassword, password);
    }

    /**
     * @return The directory on the device below which the configuration goes
     */
    public String getBaseDirectory()
    {
        return baseDirectory;
    }

    public void setBaseDirectory(String directory)
    {
        String oldBaseDirectory = this.baseDirectory;
        this.baseDirectory = directory;
        // Listeners see the property name "baseDirectory", not "directory" as the parameter is
        // called.
        propertyChangeSupport.firePropertyChange(PROP_BASEDIRECTORY, oldBaseDirectory, directory);
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        int oldPort = this.port;
        this.port = port;
        // The int values are compared as they are, so setting 21 when the port is already 21 fires
        // nothing.
        propertyChangeSupport.firePropertyChange(PROP_PORT, oldPort, port);
    }

    /**
     * @return false: the base directory is chosen by the program for the
     * device type, not typed in by the user
     */
    public boolean isDisplayBaseDirectory()
    {
        return false;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}

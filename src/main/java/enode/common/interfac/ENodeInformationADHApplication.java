package enode.common.interfac;

import enode.common.generic.XMLHelper;

import java.util.Collection;
import java.util.function.Supplier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Platform-side information about one ADH application on a device: its
 * application ID (unique on the device), its ports and the values written to
 * the device's application list.
 */
public class ENodeInformationADHApplication
{
    private static final String TAG_NAME = "name";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_APPLICATION_ID = "applicationID";
    private static final String TAG_COMMAND_PORT = "commandPort";
    private static final String TAG_CONSUMER_PORT = "consumerPort";
    private static final String TAG_APPLICATION_CLASS = "applicationClass";
    private static final String TAG_CLOCK_SYNC_PRIORITY = "clockSyncPriority";
    private static final String TAG_LED = "LED";

    private String name = "";
    private String description = "";
    private int applicationID;
    private int commandPort;
    private int consumerPort;
    private int applicationClass;
    private int clockSyncPriority;
    private int led;

    /**
     * New information with the given application ID and free ports.
     *
     * @param existing The information of the other ADH applications of the
     * device
     * @param applicationID The application ID
     * @param nextFreePortSupplier Gives ports that neither the device nor the
     * other applications use, a new one each call
     * @param commandPort The module's preferred command port; 0 (or a port
     * another application uses) takes one from the supplier
     */
    public ENodeInformationADHApplication(Collection<ENodeInformationADHApplication> existing, int applicationID,
            Supplier<Integer> nextFreePortSupplier, int commandPort)
    {
        this.applicationID = applicationID;

        // A port of 0 or below is treated as already used, so the supplier always provides one.
        boolean commandPortUsed = commandPort <= 0;
        for (ENodeInformationADHApplication other : existing)
        {
            // A preferred port that matches either port of another application is taken, whichever
            // role it has there.
            if (other.commandPort == commandPort || other.consumerPort == commandPort)
            {
                commandPortUsed = true;
            }
        }
        // The supplier is called here only when the preferred port cannot be used.
        this.commandPort = commandPortUsed ? nextFreePortSupplier.get() : commandPort;

        // A preferred port that was kept came from outside the supplier, so the supplier may hand
        // out the same number. For example, with preferred port 5000 kept and the supplier
        // returning 5000 and then 5001, the consumer port becomes 5001. The loop ends only once
        // the supplier returns a different port.
        int port = nextFreePortSupplier.get();
        while (port == this.commandPort)
        {
            port = nextFreePortSupplier.get();
        }
        // After construction the command and consumer ports always differ; the setters do not keep
        // that rule.
        this.consumerPort = port;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public int getConsumerPort()
    {
        return consumerPort;
    }

    public void setConsumerPort(int port)
    {
        this.consumerPort = port;
    }

    public int getCommandPort()
    {
        return commandPort;
    }

    public void setCommandPort(int port)
    {
        this.commandPort = port;
    }

    public int getApplicationClass()
    {
        return applicationClass;
    }

    public void setApplicationClass(int applicationClass)
    {
        this.applicationClass = applicationClass;
    }

    /**
     * @return The application ID, unique on the device
     */
    public int getApplicationID()
    {
        return applicationID;
    }

    /**
     * @return The application ID as written to the configuration files (the
     * application ID itself)
     */
    public int getApplicationIDBinary()
    {
        return applicationID;
    }

    public int getClockSyncPriority()
    {
        return clockSyncPriority;
    }

    public void setClockSyncPriority(int clockSyncPriority)
    {
        this.clockSyncPriority = clockSyncPriority;
    }

    public int getLED()
    {
        return led;
    }

    public void setLED(int led)
    {
        this.led = led;
    }

    /**
     * Save the information into an element.
     *
     * @param document The document that creates the elements
     * @param element The element that receives the information
     */
    public void saveToXMLElement(Document document, Element element)
    {
        XMLHelper.addTextElement(document, element, TAG_NAME, name);
        XMLHelper.addTextElement(document, element, TAG_DESCRIPTION, description);
        XMLHelper.addTextElement(document, element, TAG_APPLICATION_ID, String.valueOf(applicationID));
        XMLHelper.addTextElement(document, element, TAG_COMMAND_PORT, String.valueOf(commandPort));
        XMLHelper.addTextElement(document, element, TAG_CONSUMER_PORT, String.valueOf(consumerPort));
        XMLHelper.addTextElement(document, element, TAG_APPLICATION_CLASS, String.valueOf(applicationClass));
        XMLHelper.addTextElement(document, element, TAG_CLOCK_SYNC_PRIORITY, String.valueOf(clockSyncPriority));
        XMLHelper.addTextElement(document, element, TAG_LED, String.valueOf(led));
    }

    /**
     * Load information written by {@link #saveToXMLElement(Document, Element)}.
     * The application ID and the ports are taken over only when a whole project
     * is loaded; a pasted application keeps the free ID and ports it was given.
     *
     * @param element The saved element
     * @param isLoadingProject true while a whole project is loaded
     */
    public void loadFromXMLElement(Element element, boolean isLoadingProject)
    {
        // A tag that is absent keeps the current value, so older saves without a tag still load.
        // The fields are assigned one by one, so a parse failure part way leaves the earlier
        // fields already changed.
        name = textOr(element, TAG_NAME, name);
        description = textOr(element, TAG_DESCRIPTION, description);
        applicationClass = intOr(element, TAG_APPLICATION_CLASS, applicationClass);
        clockSyncPriority = intOr(element, TAG_CLOCK_SYNC_PRIORITY, clockSyncPriority);
        led = intOr(element, TAG_LED, led);
        // A pasted application keeps its constructor-assigned ID and ports. Copying the saved ones
        // would repeat the source application's ID and ports on the device.
        if (isLoadingProject)
        {
            applicationID = intOr(element, TAG_APPLICATION_ID, applicationID);
            commandPort = intOr(element, TAG_COMMAND_PORT, commandPort);
            consumerPort = intOr(element, TAG_CONSUMER_PORT, consumerPort);
        }
    }

    private static String textOr(Element element, String tagName, String otherwise)
    {
        String text = XMLHelper.getTextElement(element, tagName);
        // A null text is treated as a missing element.
        return text == null ? otherwise : text;
    }

    private static int intOr(Element element, String tagName, int otherwise)
    {
        String text = XMLHelper.getTextElement(element, tagName);
        // Surrounding whitespace is allowed. Text that is not a decimal int throws
        // NumberFormatException out of loadFromXMLElement.
        return text == null ? otherwise : Integer.parseInt(text.trim());
    }
}

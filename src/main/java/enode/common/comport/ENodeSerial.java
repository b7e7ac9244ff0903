/*
 * Holds the settings of one serial channel and provides the panel that edits them. A channel
 * starts with the defaults. loadFromXMLElement restores its settings and keeps only values found
 * in the SUPPORTED_ arrays, and saveToXMLElement writes them back as text. The inner panel reads
 * and writes the channel's fields directly: showSettings copies the fields into the combo boxes,
 * and any combo action copies all four selections back. getDefaultPanel builds a single panel and
 * reuses it, so the panel refreshes itself in addNotify to show values loaded after it was built.
 */
package enode.common.comport;

import enode.common.generic.XMLHelper;
import enode.common.interfac.ENodeModuleMenus;
import enode.common.interfac.IENodeModuleConfigurer;
import enode.common.treenode.ENodeTreeNode;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A serial channel of a device: baud rate, data bits, parity and stop bits.
 * <p>
 * A device module creates its channels with {@link #ENodeSerial()}, names them with
 * {@link #setName(String)} ("COM1", "COM2" ...) and adds {@link #getTreeNode()} under its own tree node.
 */
public class ENodeSerial implements IENodeCommunicationPort
{
    // settings of a new channel
    private static final String DEFAULT_NAME = "COM1";
    /**
     * Fallbacks used by loadFromXMLElement when a tag is missing or its value is not in the
     * matching SUPPORTED_ array; each default is also a member of that array, so the combo boxes
     * can always select it.
     */
    private static final int DEFAULT_BAUD_RATE = 9600;
    private static final int DEFAULT_DATA_BITS = 8;
    private static final String DEFAULT_PARITY = "None";
    private static final int DEFAULT_STOP_BITS = 1;
    /**
     * Returned by getMaximumNumberOfChildren, so this port accepts one application directly under
     * it.
     */
    private static final int MAXIMUM_NUMBER_OF_CHILDREN = 1;

    /**
     * These arrays serve as both the load whitelist and the combo box models, so a value added
     * here becomes both loadable and selectable in the panel.
     */
    private static final Integer[] SUPPORTED_BAUD_RATES = {1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200};
    private static final Integer[] SUPPORTED_DATA_BITS = {7, 8};
    private static final String[] SUPPORTED_PARITIES = {"None", "Odd", "Even"};
    private static final Integer[] SUPPORTED_STOP_BITS = {1, 2};

    /**
     * Child element names under the port's save element; renaming one makes older saved projects
     * load that setting as its default.
     */
    private static final String TAG_NAME = "name";
    private static final String TAG_BAUD_RATE = "baudRate";
    private static final String TAG_DATA_BITS = "dataBits";
    private static final String TAG_PARITY = "parity";
    private static final String TAG_STOP_BITS = "stopBits";

    private final ENodeTreeNode treeNode;
    private String name = DEFAULT_NAME;
    private int baudRate = DEFAULT_BAUD_RATE;
    private int dataBits = DEFAULT_DATA_BITS;
    private String parity = DEFAULT_PARITY;
    private int stopBits = DEFAULT_STOP_BITS;
    /**
     * Written only by loadFromXMLElement; a new channel and later edits in the panel leave it
     * unchanged.
     */
    private boolean baudRateDefault = false;
    private ENodeSerialDefaultPanel defaultPanel;

    /**
     * New channel named "COM1" with 9600 baud, 8 data bits, no parity and 1 stop bit.
     */
    public ENodeSerial()
    {
        // The tree node is created before setBaseName so that setName can rename it at any later
        // time.
        treeNode = new ENodeTreeNode("", null, this);
        treeNode.setBaseName(name);
    }

    /**
     * @return true if the baud rate saved in the loaded project was not supported and was replaced by
     * the default of 9600
     */
    public boolean getisBaudRateDefault()
    {
        return baudRateDefault;
    }

    public int getBaudRate()
    {
        return baudRate;
    }

    public int getDataBits()
    {
        return dataBits;
    }

    /**
     * @return "None", "Odd" or "Even"
     */
    public String getParity()
    {
        return parity;
    }

    public int getStopBits()
    {
        return stopBits;
    }

    @Override
    public ENodeTreeNode getTreeNode()
    {
        return treeNode;
    }

    @Override
    public int getMaximumNumberOfChildren()
    {
        return MAXIMUM_NUMBER_OF_CHILDREN;
    }

    @Override
    public void loadFromXMLElement(Element element, IENodeModuleConfigurer configurer)
    {
        // setName is used rather than a plain assignment so the tree node's base name follows the
        // loaded name.
        String savedName = XMLHelper.getTextElement(element, TAG_NAME);
        setName(savedName == null ? DEFAULT_NAME : savedName);

        String savedBaudRate = XMLHelper.getTextElement(element, TAG_BAUD_RATE);
        // For example, a saved "300" parses but is not supported and gives null, while a missing
        // tag also gives null.
        Integer loadedBaudRate = parseSupported(savedBaudRate, SUPPORTED_BAUD_RATES);
        // Computed before baudRate is overwritten: true only when a value was saved but rejected,
        // so "300" gives true and a missing tag gives false; data bits and stop bits have no such
        // flag.
        baudRateDefault = (savedBaudRate != null && loadedBaudRate == null);
        baudRate = (loadedBaudRate == null ? DEFAULT_BAUD_RATE : loadedBaudRate);

        Integer loadedDataBits = parseSupported(XMLHelper.getTextElement(element, TAG_DATA_BITS), SUPPORTED_DATA_BITS);
        dataBits = (loadedDataBits == null ? DEFAULT_DATA_BITS : loadedDataBits);

        String savedParity = XMLHelper.getTextElement(element, TAG_PARITY);
        // A missing tag gives null, which contains does not match, so parity falls back to "None";
        // matching is exact, so "odd" is rejected too.
        parity = Arrays.asList(SUPPORTED_PARITIES).contains(savedParity) ? savedParity : DEFAULT_PARITY;

        Integer loadedStopBits = parseSupported(XMLHelper.getTextElement(element, TAG_STOP_BITS), SUPPORTED_STOP_BITS);
        stopBits = (loadedStopBits == null ? DEFAULT_STOP_BITS : loadedStopBits);
    }

    @Override
    public Element saveToXMLElement(Document document, Element element, IENodeModuleConfigurer configurer)
    {
        XMLHelper.addTextElement(document, element, TAG_NAME, name);
        // Numbers are written as plain decimal text, the form parseSupported reads back; parity is
        // saved as the English constant, not its translated label.
        XMLHelper.addTextElement(document, element, TAG_BAUD_RATE, String.valueOf(baudRate));
        XMLHelper.addTextElement(document, element, TAG_DATA_BITS, String.valueOf(dataBits));
        XMLHelper.addTextElement(document, element, TAG_PARITY, parity);
        XMLHelper.addTextElement(document, element, TAG_STOP_BITS, String.valueOf(stopBits));
        return element;
    }

    /**
     * @return null: a serial channel adds no menus
     */
    @Override
    public ENodeModuleMenus getMenus()
    {
        return null;
    }

    /**
     * @return the panel editing this channel (the same panel every call)
     */
    @Override
    public JPanel getDefaultPanel()
    {
        if (defaultPanel == null)
        {
            // The panel is an inner class, so it is created without arguments and works on this
            // channel's fields.
            defaultPanel = new ENodeSerialDefaultPanel();
        }
        return defaultPanel;
    }

    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Names the channel (e.g. "COM2"); the name is also the base name of its tree node.
     *
     * @param name the name, at least three characters starting with "COM"
     */
    public void setName(String name)
    {
        this.name = name;
        treeNode.setBaseName(name);
    }

    /**
     * @return the saved value if it is one of the supported values, otherwise null
     */
    private static Integer parseSupported(String text, Integer[] supportedValues)
    {
        // A missing tag reaches here as null.
        if (text == null)
        {
            return null;
        }
        try
        {
            // Surrounding spaces are trimmed, so " 19200 " is accepted; contains compares Integer
            // values with equals, so boxing does not affect the match.
            Integer value = Integer.valueOf(text.trim());
            return Arrays.asList(supportedValues).contains(value) ? value : null;
        }
        catch (NumberFormatException ex)
        {
            // Non-numeric or empty text, such as "19200.0" or "", is treated like a missing value.
            return null;
        }
    }

    /**
     * Panel editing the settings of this channel.
     */
    private final class ENodeSerialDefaultPanel extends JPanel
    {
        private final ResourceBundle bundle = ResourceBundle.getBundle("rentaNix/resources/ENodeBundle");
        /**
         * True only while showSettings is filling the combo boxes, so settingChanged ignores the
         * action events that setSelectedItem fires.
         */
        private boolean updatingFields = false;

        private JLabel jLabelName;
        private JLabel jLabelBaudRate;
        private JLabel jLabelDataBits;
        private JLabel jLabelParity;
        private JLabel jLabelStopBits;
        private JComboBox<Integer> jComboBoxBaudRate;
        private JComboBox<Integer> jComboBoxDataBits;
        private JComboBox<String> jComboBoxParity;
        private JComboBox<Integer> jComboBoxStopBits;

        /**
         * initComponents must run first, because showSettings writes into the components it
         * creates.
         */
        ENodeSerialDefaultPanel()
        {
            initComponents();
            showSettings();
        }

        /**
         * Shows the current settings each time the panel is displayed.
         */
        @Override
        public void addNotify()
        {
            // The parent's addNotify runs first, then the fields are reread, so a project loaded
            // after this cached panel was built is shown correctly.
            super.addNotify();
            showSettings();
        }

        private void showSettings()
        {
            updatingFields = true;
            // The label shows the tree node's current text, so a renamed channel appears under its
            // new name the next time the panel is shown.
            jLabelName.setText(treeNode.getText());
            // Loaded values are always members of the models, so each combo can select them;
            // without the guard, the event from this call would copy the still-old data bits
            // selection over dataBits before the next line reads it.
            jComboBoxBaudRate.setSelectedItem(baudRate);
            jComboBoxDataBits.setSelectedItem(dataBits);
            jComboBoxParity.setSelectedItem(parity);
            jComboBoxStopBits.setSelectedItem(stopBits);
            updatingFields = false;
        }

        private void settingChanged(ActionEvent evt)
        {
            if (!updatingFields)
            {
                // All four selections are copied back whichever combo fired, so a single change
                // rewrites every field from the screen.
                baudRate = (Integer) jComboBoxBaudRate.getSelectedItem();
                dataBits = (Integer) jComboBoxDataBits.getSelectedItem();
                parity = (String) jComboBoxParity.getSelectedItem();
                stopBits = (Integer) jComboBoxStopBits.getSelectedItem();
            }
        }

        private void initComponents()
        {
            jLabelName = new JLabel();
            jLabelBaudRate = new JLabel();
            jLabelDataBits = new JLabel();
            jLabelParity = new JLabel();
            jLabelStopBits = new JLabel();
            jComboBoxBaudRate = new JComboBox<>();
            jComboBoxDataBits = new JComboBox<>();
            jComboBoxParity = new JComboBox<>();
            jComboBoxStopBits = new JComboBox<>();

            // The name label is made bold by deriving a font from its current one.
            jLabelName.setFont(jLabelName.getFont().deriveFont(Font.BOLD));

            jLabelBaudRate.setText(bundle.getString("ENodeSerialDefaultPanel.jLabelBaudRate.text")); // NOI18N
            jLabelDataBits.setText(bundle.getString("ENodeSerialDefaultPanel.jLabelDataBits.text")); // NOI18N
            jLabelParity.setText(bundle.getString("ENodeSerialDefaultPanel.jLabelParity.text")); // NOI18N
            jLabelStopBits.setText(bundle.getString("ENodeSerialDefaultPanel.jLabelStopBits.text")); // NOI18N

            // The models are built from the same arrays that load validates against, so a
            // selection is always a supported value.
            jComboBoxBaudRate.setModel(new DefaultComboBoxModel<>(SUPPORTED_BAUD_RATES));
            jComboBoxBaudRate.addActionListener(this::settingChanged);

            jComboBoxDataBits.setModel(new DefaultComboBoxModel<>(SUPPORTED_DATA_BITS));
            jComboBoxDataBits.addActionListener(this::settingChanged);

            jComboBoxParity.setModel(new DefaultComboBoxModel<>(SUPPORTED_PARITIES));
            jComboBoxParity.setRenderer(new DefaultListCellRenderer()
            {
                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus)
                {
                    // The stored item stays "None", "Odd" or "Even", and only its display is
                    // translated, e.g. "Odd" looks up "ENodeSerialDefaultPanel.parity.Odd"; a null
                    // value, shown when nothing is selected, renders as empty.
                    String text = (value == null ? "" : bundle.getString("ENodeSerialDefaultPanel.parity." + value));
                    return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
                }
            });
            jComboBoxParity.addActionListener(this::settingChanged);

            jComboBoxStopBits.setModel(new DefaultComboBoxModel<>(SUPPORTED_STOP_BITS));
            jComboBoxStopBits.addActionListener(this::settingChanged);

            // The horizontal layout puts the name on top, then a column of labels beside a column
            // of combo boxes; PREFERRED_SIZE as min and max stops the combos from stretching.
            GroupLayout layout = new GroupLayout(this);
            this.setLayout(layout);
            layout.setAutoCreateGaps(true);
            layout.setAutoCreateContainerGaps(true);
            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelName)
                            .addGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(jLabelBaudRate)
                                            .addComponent(jLabelDataBits)
                                            .addComponent(jLabelParity)
                                            .addComponent(jLabelStopBits))
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(jComboBoxBaudRate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(jComboBoxDataBits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(jComboBoxParity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(jComboBoxStopBits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
            );
            // Vertically, each label shares a baseline-aligned row with its combo box, in the same
            // order as the horizontal columns.
            layout.setVerticalGroup(
                    layout.createSequentialGroup()
                            .addComponent(jLabelName)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jLabelBaudRate)
                                    .addComponent(jComboBoxBaudRate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jLabelDataBits)
                                    .addComponent(jComboBoxDataBits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jLabelParity)
                                    .addComponent(jComboBoxParity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jLabelStopBits)
                                    .addComponent(jComboBoxStopBits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            );
        }
    }
}

package enode.common.generic;

import java.awt.Color;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Text field for an IPv4 address in dotted-decimal form ("192.168.1.1"). Only digits and dots can be
 * typed (at most 15 characters); the text is shown in red while it is not a valid address.
 */
public class JIpTextField extends JTextField
{
    private static final int MAXIMUM_LENGTH = 15;
    /**
     * Matches 0 to 255 with no leading zeros, so "01", "007" and "256" are rejected.
     */
    private static final String OCTET = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";
    /**
     * Exactly four octets. Because matches() needs the whole text to match, "1.2.3" and
     * "1.2.3.4.5" are invalid.
     */
    private static final Pattern IPV4_PATTERN = Pattern.compile(OCTET + "(\\." + OCTET + "){3}");

    /**
     * Empty field wide enough for a full address.
     */
    public JIpTextField()
    {
        super(MAXIMUM_LENGTH);
        ((AbstractDocument) getDocument()).setDocumentFilter(new IpDocumentFilter());
        getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                showValidity();
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                showValidity();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                showValidity();
            }
        });
        // No document event fires while constructing, so the empty text is coloured here; it is
        // shown red, as it is not a valid address.
        showValidity();
    }

    /**
     * @return true if the text is a valid IPv4 address
     */
    public boolean isValidIpAddress()
    {
        return IPV4_PATTERN.matcher(getText()).matches();
    }

    private void showValidity()
    {
        setForeground(isValidIpAddress() ? UIManager.getColor("TextField.foreground") : Color.RED);
    }

    /**
     * Keeps only digits and dots and limits the length.
     */
    private static final class IpDocumentFilter extends DocumentFilter
    {
        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException
        {
            // Inserts go through replace, so the filtering lives in one place.
            replace(fb, offset, 0, string, attr);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
        {
            String allowed = (text == null ? "" : text.replaceAll("[^0-9.]", ""));
            // Room counts the text left after the replaced range is removed. For example, 12
            // characters with 2 replaced leave room for 5.
            int room = MAXIMUM_LENGTH - (fb.getDocument().getLength() - length);
            if (allowed.length() > room)
            {
                // The Math.max keeps the substring end from going negative.
                allowed = allowed.substring(0, Math.max(room, 0));
            }
            fb.replace(offset, length, allowed, attrs);
        }
    }
}

package rentaNix.GUI;

import rentaNix.main.ENodeMain;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

/**
 * A modal dialog showing the progress of a {@link SwingWorker}: a message, a note that the work updates
 * ({@link #setNote(String)}) and a progress bar, with an optional Cancel button.
 * <p>
 * Use: create it, {@link #setSwingWorker(SwingWorker, boolean) set the worker}, then call
 * {@link #setVisibleAndExecute()}, which starts the worker and blocks until the dialog is closed. The worker closes
 * the dialog itself, by calling {@link #dispose()} in its {@code done()} method.
 */
public class ENodeProgressMonitor extends JDialog
{
    private final ResourceBundle eNodeBundle = ENodeMain.getResourceBundle();
    /**
     * Null until setSwingWorker. While null, opening starts nothing and closing only disposes.
     */
    private SwingWorker<?, ?> swingWorker;
    /**
     * While false and a worker is set, the window's close button does nothing.
     */
    private boolean allowCancel = false;

    /**
     * Creates the (not yet visible) progress dialog.
     *
     * @param parent  the window the dialog is shown over, may be null
     * @param title   the dialog title
     * @param message the message shown above the note
     * @param note    the first note, shown under the message
     */
    public ENodeProgressMonitor(Frame parent, String title, String message, String note)
    {
        // Modal, so setVisible(true) blocks until the dialog is disposed.
        super(parent, title, true);
        initComponents();

        jLabelMessage.setText(message);
        jLabelNote.setText(note);
        // Stays hidden until setAllowCancel(true).
        jButtonCancel.setVisible(false);

        jButtonCancel.addActionListener(ae -> cancel());
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent we)
            {
                // Started only once the dialog is open, so that the worker's done() (which disposes the
                // dialog) can never come before the dialog is shown.
                if (swingWorker != null)
                {
                    swingWorker.execute();
                }
            }

            @Override
            public void windowClosing(WindowEvent we)
            {
                // Without a worker nothing will ever dispose the dialog, so closing does it.
                if (swingWorker == null)
                {
                    dispose();
                }
                else if (allowCancel)
                {
                    // With a worker and cancelling not allowed, the close request is ignored.
                    cancel();
                }
            }
        });

        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Sets the note shown under the message.
     */
    public void setNote(String note)
    {
        jLabelNote.setText(note);
    }

    /**
     * Shows or hides the Cancel button; closing the dialog cancels the worker only when cancelling is allowed.
     */
    public void setAllowCancel(boolean allowCancel)
    {
        this.allowCancel = allowCancel;
        jButtonCancel.setVisible(allowCancel);
        // Showing or hiding the button changes the dialog's height, so it is packed and centred
        // again.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Sets the work this dialog shows the progress of.
     *
     * @param swingWorker  the worker, started by {@link #setVisibleAndExecute()}
     * @param showProgress true to show the worker's {@code progress} property (0 to 100) on the bar, false for a
     *                     bar that only shows that work is going on
     */
    public void setSwingWorker(SwingWorker<?, ?> swingWorker, boolean showProgress)
    {
        this.swingWorker = swingWorker;
        // Must be called before setVisibleAndExecute, since the worker is started when the dialog
        // opens.
        jProgressBar.setIndeterminate(!showProgress);
        if (showProgress)
        {
            // Picks up any progress the worker already reported before this listener exists.
            jProgressBar.setValue(swingWorker.getProgress());
            // SwingWorker notifies property listeners on the event dispatch thread, so the bar can
            // be updated here directly.
            swingWorker.addPropertyChangeListener((PropertyChangeEvent pce) ->
            {
                if ("progress".equals(pce.getPropertyName()))
                {
                    // The progress values run 0 to 100, matching the bar's minimum and maximum.
                    jProgressBar.setValue((Integer) pce.getNewValue());
                }
            });
        }
    }

    /**
     * Starts the worker and shows the dialog. Returns when the dialog has been closed, normally by the worker's
     * {@code done()} method.
     */
    public void setVisibleAndExecute()
    {
        // Does not return until the dialog is disposed. The worker starts in windowOpened, not
        // here.
        setVisible(true);
    }

    /**
     * Cancels the worker; the worker's {@code done()} then closes the dialog.
     */
    private void cancel()
    {
        // Disabled so that the worker is cancelled only once. The note says it is cancelling until
        // done() closes the dialog.
        jButtonCancel.setEnabled(false);
        jLabelNote.setText(eNodeBundle.getString("ENodeProgressMonitor.cancelling.text"));
        // True interrupts the worker thread if it is running. done() still runs after a cancel and
        // closes the dialog.
        swingWorker.cancel(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        jLabelMessage = new JLabel();
        jLabelNote = new JLabel();
        jProgressBar = new JProgressBar();
        jButtonCancel = new JButton();

        // Close requests go to the windowClosing handler, which decides what happens.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);

        jLabelMessage.setName("jLabelMessage"); // NOI18N

        jLabelNote.setName("jLabelNote"); // NOI18N

        jProgressBar.setName("jProgressBar"); // NOI18N
        jProgressBar.setMinimum(0);
        jProgressBar.setMaximum(100);
        jProgressBar.setIndeterminate(true);

        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.setText(eNodeBundle.getString("ENodeProgressMonitor.jButtonCancel.text")); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The progress bar's preferred width of 400 sets the dialog's width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelMessage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabelNote, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jProgressBar, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addComponent(jButtonCancel, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelMessage)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelNote)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonCancel)
                .addContainerGap())
        );
    }

    // Variables declaration - do not modify
    private JButton jButtonCancel;
    private JLabel jLabelMessage;
    private JLabel jLabelNote;
    private JProgressBar jProgressBar;
    // End of variables declaration
}

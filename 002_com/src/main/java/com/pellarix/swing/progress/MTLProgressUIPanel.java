/*
 * Shows the jobs held in the panel's own MTLProgressUIManager as a label with a name and
 * percentage, beside a progress bar that steps while work is pending. A background task polls the
 * manager every half second and reduces its lists to a name plus a finished/total pair. It then
 * hands these to the Swing event thread through invokeLater. Releasing the mouse on the bar prints
 * every list and its snapshots to standard output. Callers feed progress in through getManager.
 */
package com.pellarix.swing.progress;

import com.pellarix.common.env.MTLProgress;
import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.env.Signature;
import com.pellarix.thread.MTLTask;
import com.pellarix.thread.MTLTaskFactory;
import com.pellarix.thread.MTLTaskManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Panel displaying one or recent progresses
 */
@SuppressWarnings("javadoc")
public class MTLProgressUIPanel extends JPanel {

    // ---- Static Members ----------------------------------

    private static final Signature SIGNATURE = Signature.createSignature("ProgressGUIUpdate",
            "Thread to update the progress gui");
    private static final int MAX = 100;
    /**
     * Step added on each tick while work is unfinished: 0, 24, 48, 72, 96, then 120 reaches MAX
     * and wraps to 0, so the bar cycles as an activity indicator rather than showing real
     * progress.
     */
    private static final int INCREMENTS = 24;

    // ---- Local Members -------------------------------------

    private JLabel mProgressLabel;
    private JProgressBar mProgressDetails;
    private MTLProgressUIManager mProgressManager;

    // ---- Init ----------------------------------------------

    /**
     * Constructor
     */
    public MTLProgressUIPanel() {
        setLayout(new BorderLayout());

        mProgressLabel = new JLabel();
        mProgressDetails = new JProgressBar();
        // Fixed width of 150 pixels; the height is taken from the panel's preferred height at this
        // point.
        mProgressDetails.setPreferredSize(new Dimension(150, getPreferredSize().height));
        mProgressDetails.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                boolean progressFound = false;
                System.out.println("######### Progress Details #########");
                // The manager hands out an iterator over a copy of its lists, so lists added
                // meanwhile do not disturb this outer loop.
                Iterator<MTLProgressUIList> listIterator = mProgressManager.iterator();
                while (listIterator.hasNext()) {
                    MTLProgressUIList list = listIterator.next();
                    System.out.println("# " + list.getProgressName());
                    progressFound = true;

                    Iterator<MTLProgressUIElement> elementIterator = list.iterator();
                    while (elementIterator.hasNext()) {
                        MTLProgressUIElement element = elementIterator.next();
                        MTLProgress progress = element.getProgress();
                        System.out
                                .println("\t> " + element.getTimeStamp() + ": "
                                        + progress.getStatus().name() + ", "
                                        + progress.getCurrentParts() + "/"
                                        + progress.getTotalParts() + ", " + element.getMessage());
                    }
                }
                if (!progressFound) {
                    System.out.println("# No Progress Found!");
                }
                System.out.println("####################################");
            }
        });
        add(mProgressLabel, BorderLayout.CENTER);
        add(mProgressDetails, BorderLayout.EAST);

        // Keeps the width the children ask for but fixes the panel's height at 20 pixels.
        setPreferredSize(new Dimension(getPreferredSize().width, 20));

        // Assigned after the listener is attached; the listener reads it only on a mouse release,
        // after the constructor has finished.
        mProgressManager = new MTLProgressUIManager();

        Runnable progressUpdater = new Runnable() {
            public void run() {
                while (true) {
                    String text = "";
                    int activeProgressCount = 0;
                    int crashedProgressCount = 0;
                    int finishedProgressCount = 0;
                    // Read once per tick; with more than one list, the loop below sorts lists by
                    // the status of their latest snapshot, and the finished count feeds the label.
                    int totalProgressCount = mProgressManager.getProgressCount();

                    // With exactly one list the counting is skipped and that list's own parts are
                    // used instead; with none, the text stays empty.
                    if (totalProgressCount > 1) {
                        Iterator<MTLProgressUIList> iterator = mProgressManager.iterator();
                        while (iterator.hasNext()) {
                            MTLProgressUIList progressList = iterator.next();
                            if (progressList != null) {
                                MTLProgressUIElement progressStatus = progressList
                                        .getLatestElement();
                                if (progressStatus != null) {
                                    MTLStatus status = progressStatus.getProgress().getStatus();
                                    if (status == MTLStatus.FINISHED) {
                                        finishedProgressCount++;
                                    } else if (status == MTLStatus.CRASHED) {
                                        crashedProgressCount++;
                                    } else {
                                        // Any status other than FINISHED or CRASHED counts as
                                        // active; a list with no snapshot yet is not counted here
                                        // but still adds to the total.
                                        activeProgressCount++;
                                    }
                                }
                            }
                        }
                    }

                    // get latest progress... may not be the active one!
                    MTLProgressUIList latestProgressList = mProgressManager.getLatestProgressList();
                    if (latestProgressList != null) {
                        MTLProgressUIElement latestStatus = latestProgressList.getLatestElement();
                        if (latestStatus != null) {
                            // Single job: the percentage comes from its current over total parts,
                            // e.g. 25 of 100 gives 25%; with several jobs it is finished lists
                            // over all lists, e.g. 2 of 4 gives 50%.
                            if (totalProgressCount == 1) {
                                finishedProgressCount = latestStatus.getProgress()
                                        .getCurrentParts();
                                totalProgressCount = latestStatus.getProgress().getTotalParts();
                            }
                            text = latestProgressList.getProgressName();
                        }
                    }

                    // Copied into finals so the event-thread runnable can capture them; the Swing
                    // components are touched only inside that runnable.
                    final String shownText = text;
                    final int shownFinished = finishedProgressCount;
                    final int shownTotal = totalProgressCount;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                    String text = shownText;
                    int finishedProgressCount = shownFinished;
                    int totalProgressCount = shownTotal;
                    // Empty text means there was no list or the latest list had no snapshot, so
                    // the label is cleared and the bar reset.
                    if (text.length() == 0) {
                        mProgressLabel.setText("");
                        mProgressDetails.setValue(0);
                    } else {
                        int percentage = 100;
                        // A zero total, e.g. a single job reporting 0 total parts, shows 100%
                        // instead of dividing by zero.
                        if (totalProgressCount > 0) {
                            percentage = (finishedProgressCount * 100) / totalProgressCount;
                        }

                        mProgressLabel.setText(text + " (" + percentage + "%)");

                        // While the finished and total counts differ, the bar advances by
                        // INCREMENTS each tick; once they match, it rests at 0.
                        if (finishedProgressCount != totalProgressCount) {
                            int newValue = mProgressDetails.getValue() + INCREMENTS;
                            if (newValue >= MAX) {
                                newValue = 0;
                            }
                            mProgressDetails.setValue(newValue);
                        } else {
                            mProgressDetails.setValue(0);
                        }
                    }
                        }
                    });

                    try {
                        // Polling interval of half a second; an interrupt is only printed and the
                        // loop carries on.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Hands the polling loop to the shared task manager as an infinite, low-priority task.
        final MTLTask task = MTLTaskFactory.makeTask(progressUpdater, SIGNATURE,
                MTLTask.Value.INFINITE, MTLTask.Value.LOW);
        MTLTaskManager.addTask(task);
    }

    // ---- Methods -------------------------------------------

    public MTLProgressUIManager getManager() {
        // Callers create and update progress lists through this manager; the panel itself only
        // reads from it.
        return mProgressManager;
    }
}

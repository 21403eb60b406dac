/*
 * Background timer that waits about one second, checking every 50 ms, and then, back on the Swing
 * event thread, sends a held-down event for its row and col unless it was cancelled first.
 * KeyComponent creates one per press and cancels it on an early release.
 */
package pelbemex;

import java.util.Calendar;

import javax.swing.SwingWorker;

public class KeyHeldDownChecker  extends SwingWorker<Integer, Integer> 
{
    private int mRow;
    private int mCol;

    public KeyHeldDownChecker(int row, int col) {
        mRow = row;
        mCol = col;
    }
    
    @Override
    protected Integer doInBackground() throws Exception 
    {
        long startTime = Calendar.getInstance().getTimeInMillis();
        
        // Elapsed clock time, not a count of sleeps, bounds the wait, so a sleep that ends early
        // does not shorten it.
        while ( Calendar.getInstance().getTimeInMillis() - startTime < 1000 ) {
        
            try {
                Thread.sleep(50);
            }
            catch (Exception ex) {
                System.out.println(ex);
            }
        }

        return 0;
    }
    
    @Override
    protected void done() {
        if (!this.isCancelled()) {
            FrontPanelUtils.Instance().SendKeyHeldDown(mRow, mCol);
        }
    }
}

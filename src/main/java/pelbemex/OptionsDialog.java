/*
 * Offers one radio button per UI type, preselecting the current mUIType, inside a modal OK/Cancel
 * dialog. Only OK with a different type stores the new type in CConn and rebuilds the window.
 */
package pelbemex;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Tools > Options: the choice of the UI type. OK with another type rebuilds the window.
 */
public class OptionsDialog
{
    private CConn mConn;
    /**
     * The array index is the UI type value, so the order must stay 0, 1, 2 as VncViewer accepts
     * them.
     */
    private final String[] mUITypeNames = {
        "Screen only", "Menus and toolbars", "Front panel"
    };

    public OptionsDialog(CConn conn)
    {
        mConn = conn;
    }

    public void showDialog()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        ButtonGroup group = new ButtonGroup();
        JRadioButton[] buttons = new JRadioButton[mUITypeNames.length];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new JRadioButton(mUITypeNames[i], i == mConn.mUIType);
            group.add(buttons[i]);
            panel.add(buttons[i]);
        }

        int result = JOptionPane.showConfirmDialog(mConn.mViewport, panel, "Options",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Cancel or closing the dialog leaves everything unchanged.
        if (result != JOptionPane.OK_OPTION) {
            return;
        }
        for (int i = 0; i < buttons.length; i++) {
            // The button group allows at most one selection, so there is at most one rebuild; OK
            // on the current type keeps the same window.
            if (buttons[i].isSelected() && i != mConn.mUIType) {
                mConn.mUIType = i;
                mConn.buildViewport();
            }
        }
    }
}

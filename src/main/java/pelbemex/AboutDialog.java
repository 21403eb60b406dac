package pelbemex;

import javax.swing.JOptionPane;

/**
 * Tools > About: names the program and what it is.
 */
public class AboutDialog
{
    public void showDialog()
    {
        // Modal over the frame from GetMainFrame; this call blocks until the user closes the box.
        JOptionPane.showMessageDialog(FrontPanelUtils.Instance().GetMainFrame(),
                "PelbeMex\nA remote front panel for an oscilloscope: the scope's screen over VNC,\n"
                + "with its keys, knobs and LEDs around it.",
                "About PelbeMex", JOptionPane.INFORMATION_MESSAGE);
    }
}

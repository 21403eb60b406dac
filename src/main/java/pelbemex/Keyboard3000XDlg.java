package pelbemex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Keyboard dialog for the 3000X panel. The channel count picks the background image and whether
 * channel 3/4 controls are enabled.
 */
public class Keyboard3000XDlg extends KeyboardDlg
{
    private boolean mIs4Chan;
    private String mImageFolder;

    public Keyboard3000XDlg(JFrame c, boolean is4Chan, String imgFolder) 
    {
        super(c, "Keyboard");
        mIs4Chan = is4Chan;
        mImageFolder = imgFolder;
        // The panel must exist before InitListeners, which attaches to mBtnDetach created here.
        CreateKeyboardPanel();
        InitListeners();
        setVisible(false);
    }

    private void CreateKeyboardPanel() 
    {
        // background and top kb button image
        // kb LEDs are drawn on this image
        String[] bgImages = { 
            mImageFolder + "kbLabelTop.png",
            mImageFolder
        };
        // bgImages[1] starts as the bare folder and has the label file name appended, e.g. folder
        // + "kbLabel4Chan.png".
        if (mIs4Chan) {
            bgImages[1] += "kbLabel4Chan.png";
        }
        else {
            bgImages[1] += "kbLabel2Chan.png";
        }
        
        // Null layout, so every child is placed by the absolute bounds given in its constructor.
        mKeyboardPanel = new ImagePanel(bgImages);
        mKeyboardPanel.setLayout(null);
        
        // detach button (top, left)
        mBtnDetach = new JButton(">");
        mBtnDetach.setToolTipText("Detach keyboard");
        mBtnDetach.setForeground(Color.red);
        mBtnDetach.setBackground(Color.darkGray);
        mBtnDetach.setFocusable(false);
        mBtnDetach.setFont(new Font("Tahoma", Font.BOLD, 10));
        mBtnDetach.setBounds(0,0,20,20);
        mBtnDetach.setMargin(new Insets(0,0,0,0));
        mKeyboardPanel.add(mBtnDetach); 
        
        // standard button click region
        Rectangle btnRgn = new Rectangle(4, 3, 48, 28);
        
        // channel button click region
        Rectangle chanBtnRgn = new Rectangle(3, 2, 28, 49);
        
        // run/stop and single button click region
        Rectangle scopeBtnRgn = new Rectangle(3, 3, 88, 44);
        
        // round button click region
        Ellipse2D.Float runStopBtnRgn = new Ellipse2D.Float(2.0f, 2.0f, 34.0f, 34.0f);
   
        // set the images folder for the KeyComponents
        KeyComponent.SetImgFolder(mImageFolder);
        
        // This is a list of all the hardware "simulating" components.
        // The order and groups are important.
        mKeyboardComps = new JComponent[] 
        {
            new ScopeKnobSim(0,true,88,106,new Dimension(25,19)),   // quadrature 0 (top left)
            new ScopeKnobSim(0,false,21,106,new Dimension(25,19)),
            new ScopeKnobSim(4,true,281,94,new Dimension(24,14)),   // quadrature 1 (top right)
            new ScopeKnobSim(4,false,251,94,new Dimension(24,14)),  
            new ScopeKnobSim(8,true,140,453,new Dimension(22,35)),  // ch1 quadrature
            new ScopeKnobSim(8,false,64,456,new Dimension(22,30)),
            new ScopeKnobSim(9,true,277,453,new Dimension(22,35)),  // ch2 quadrature
            new ScopeKnobSim(9,false,200,456,new Dimension(22,30)),
            new ScopeKnobSim(10,true,413,453,new Dimension(22,35),mIs4Chan),  // ch3 quadrature
            new ScopeKnobSim(10,false,337,456,new Dimension(22,30),mIs4Chan),
            new ScopeKnobSim(11,true,549,453,new Dimension(22,35),mIs4Chan),  // ch4 quadrature
            new ScopeKnobSim(11,false,473,456,new Dimension(22,30),mIs4Chan),
            new ScopeKnobSim(12,true,139,556,new Dimension(16,24)),  // ch1 knobs
            new ScopeKnobSim(12,false,139,581,new Dimension(16,24)),
            new ScopeKnobSim(13,true,276,556,new Dimension(16,24)),  // ch2 knobs
            new ScopeKnobSim(13,false,276,581,new Dimension(16,24)),
            new ScopeKnobSim(14,true,412,556,new Dimension(16,24),mIs4Chan),  // ch3 knobs
            new ScopeKnobSim(14,false,412,581,new Dimension(16,24),mIs4Chan),
            new ScopeKnobSim(15,true,549,556,new Dimension(16,24),mIs4Chan),  // ch4 knobs
            new ScopeKnobSim(15,false,549,581,new Dimension(16,24),mIs4Chan),
            new ScopeKnobSim(7,true,558,290,new Dimension(14,23)),  // trigger fine
            new ScopeKnobSim(7,false,558,313,new Dimension(14,23)),
            new ScopeKnobSim(3,true,547,219,new Dimension(23,35)),  // trigger coarse
            new ScopeKnobSim(3,false,488,223,new Dimension(23,30)),
            new ScopeKnobSim(3,true,558,189,new Dimension(14,14)),  // trigger coarse
            new ScopeKnobSim(3,false,558,206,new Dimension(14,14)),
            new ScopeButton("key.png","horiz.png",btnRgn,124,13,0,0),   // horiz
            new ScopeButton("round.png","zoom.png",runStopBtnRgn,202,13,0,1),    // zoom
            new ScopeButton("key.png","search.png",btnRgn,124,66,0,2),    // search
            new ScopeButton("key.png","navigate.png",btnRgn,124,118,0,3),  // navigate
            new ScopeButton("round.png","navLeft.png",runStopBtnRgn,202,116,0,4),
            new ScopeButton("round.png","navStop.png",runStopBtnRgn,258,116,0,5),
            new ScopeButton("round.png","navRight.png",runStopBtnRgn,313,116,0,6),
            new ScopeButton("key2.png","trigger.png",btnRgn,34,174,1,0),   // trigger_2
            new ScopeButton("key2.png","modeCoup.png",btnRgn,182,229,1,1),  // mode_coup_2
            new ScopeButton("key2.png","forceTrig.png",btnRgn,182,174,1,2),    // force_trig_2
            new Scope2LedButton("runStop.png","run.png","stop.png","runStop.png",scopeBtnRgn,362,16,1,3),  // run/stop
            new ScopeLedButton("singleOff.png","singleOn.png","single.png",scopeBtnRgn,468,16,1,4), // single_2
            new ScopeButton("dfltSetup.png","dfltSetup.png",btnRgn,381,92,1,5), // dfltSetup_2
            new ScopeButton("autoscale.png","autoscale.png",btnRgn,489,92,1,6), // autoscale_2
            new ScopeButton("key2.png","acquire.png",btnRgn,256,283,2,0),  // acquire_2
            new ScopeLedButton("intensityOff.png","intensityOn.png",22,352,2,1),  // intensity_2
            new ScopeButton("key2.png","display.png",btnRgn,330,283,2,2),  // display_2
            new ScopeButton("key2.png","cursors.png",btnRgn,256,174,2,3),  // cursors_2
            new ScopeButton("key2.png","meas.png",btnRgn,256,229,2,4), //measure_2
            new ScopeButton("key2.png","saveRecall.png",btnRgn,256,338,2,5),   // save_2
            new ScopeButton("key2.png","print.png",btnRgn,330,338,2,6),   // print_2
            new ScopeButton("key2.png","utility.png",btnRgn,107,283,3,0),  // utility_2
            new ScopeButton("key2.png","quickAct.png",btnRgn,182,283,3,1),  // quickAct_2
            new ScopeLedButton("wavegenOff.png", "wavegenOn.png","wavegen.png",btnRgn,108,338,3,2), // wavegen_2
            new ScopeButton("key2.png","analyze.png",btnRgn,182,338,3,3),  // analyze_2
            new ScopeButton("key.png","serial.png",btnRgn,419,175,3,4),    // serial
            new ScopeButton("key.png","digital.png",btnRgn,419,229,3,5),   // digital_2
            new ScopeButton("key.png","math.png",btnRgn,419,284,3,6),   // math_2
            new ScopeButton("key.png","ref.png",btnRgn,419,339,3,7),   // ref_2
            new ScopeButton("key2.png","help.png",btnRgn,287,495,4,0),   // help
            new ScopeButton("key2.png","label.png",btnRgn,151,495,4,1),   // label
            new ScopeLedButton("chan1Off.png", "chan1On.png","chan1.png",chanBtnRgn,93,486,4,2), // chan1
            new ScopeLedButton("chan2Off.png", "chan2On.png","chan2.png",chanBtnRgn,230,486,4,3), // chan2
            new ScopeLedButton("chan3Off.png", "chan3On.png","chan3.png",chanBtnRgn,366,486,4,4, mIs4Chan), // chan3
            new ScopeLedButton("chan4Off.png", "chan4On.png","chan4.png",chanBtnRgn,503,486,4,5, mIs4Chan), // chan4
            new ScopeKnob(33,28,5,0,0,true),     // popup knob
            new ScopeKnob(250,38,5,1,4,false),    // intensity knob
            new ScopeKnob(107,192,5,2,1,false,true),     // vertical knob
            new ScopeKnob(27,276,5,3,5,false),    // menu knob
            new ScopeKnob(330, 192, 5, 5, 6, false),    // partition knob
            new ScopeKnob(498, 176, 5, 6, 3, false),    // pulse width knob
            new ScopeKnob(498, 287, 5, 7, 7, false),    // position knob
            new ScopeKnob(71, 393, 6, 0, 8, true, true),       // ch1 offset knob
            new ScopeKnob(81, 553, 6, 1, 12, false, true),    // ch1 scale knob
            new ScopeKnob(207, 393, 6, 2, 9, true, true),       // ch2 offset knob
            new ScopeKnob(218, 553, 6, 3, 13, false, true),    // ch2 scale knob
            new ScopeKnob(344, 393, 6, 4, 10, true, true, mIs4Chan),       // ch3 offset knob
            new ScopeKnob(355, 553, 6, 5, 14, false, true, mIs4Chan),    // ch3 scale knob
            new ScopeKnob(480, 393, 6, 6, 11, true, true, mIs4Chan),       // ch4 offset knob
            new ScopeKnob(491, 553, 6, 7, 15, false, true, mIs4Chan),    // ch4 scale knob
            new ScopeLed("entryLed.png",45,234),     // led entry
            new ScopeLed("muxLed.gif",400,186),     // led multipurpose 1
            new ScopeLed("muxLed.gif",400,241),     // led multipurpose 2
            new ScopeLed("muxLed.gif",400,296),     // led multipurpose 3
            new ScopeLed("muxLed.gif",400,350),     // led multipurpose 4
        };

        // add all the keyboard components
        for (int i = 0; i < mKeyboardComps.length; i++) {
            // Added in array order, so the index of each entry is fixed and is used below and in
            // SetLed.
            mKeyboardPanel.add(mKeyboardComps[i]);
        }

        // Map controller led components to this list. Components are identified by their indices 
        // within mKeyboardComps. -1 if there is no led linked its controller.
        // The controller sends 4 bytes of data for led info. This list tells
        // us which LED gets the bit on the controller. A bit of -1 means not connected. 
        mLedCompsMap = new int[][] {
            {76, -1, 36, 36, 37, 41, 49, -1},
            {77, 78, 79, 80, 57, 58, 59, 60},
            {-1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, -1, -1, -1, -1}
        };
    }
    
    private void InitListeners()
    {
        // toggle the detached keyboard window
        mBtnDetach.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                // Toggling visibility also moves the panel between this dialog and the owner,
                // through the setVisible override.
                setVisible(!isVisible());
			}
		});
    }
    
    @Override
    public void SetLed(int byteIndex, int val) 
    {
        // Set after the first lit multipurpose LED (indices 78..80), so lower bits take precedence
        // when several are on.
        int isDone = 0;
        
        // byteIndex must be 0..3 and val's low 8 bits map to the 8 columns; higher bits are
        // ignored.
        for (byte i = 0; i < 8; i++) {
        
            int iLedIndex = mLedCompsMap[byteIndex][i];
            boolean isOn = (val & (1 << i)) > 0;
            
            if (iLedIndex >= 0) 
            {
                if (iLedIndex == 36 && i == 3) { // second led of the run/stop button
                    // Index 36 must be a Scope2LedButton for this cast to hold.
                    Scope2LedButton btn = (Scope2LedButton)mKeyboardComps[iLedIndex];
                    btn.SetLed2(isOn);
                }
                else 
                {
                    ((KeyComponent)mKeyboardComps[iLedIndex]).SetLed(isOn);
                
                    // When LED 41 is lit, knob 64 turns in the normal direction; when unlit, it
                    // turns inverted.
                    if (iLedIndex == 41) { // intensity led
                        ((ScopeKnob)mKeyboardComps[64]).InvertAction( !isOn );
                    }
                    else if (iLedIndex >= 78 && iLedIndex <= 80 && isDone == 0 && isOn) {

                        // LED 78 inverts both knobs 66 and 67; LEDs 79/80 invert only 67.
                        // Component 77 (multipurpose 1) changes neither.
                        if (iLedIndex == 78) { // multipurpose led 2
                            ((ScopeKnob)mKeyboardComps[66]).InvertAction( true );
                            ((ScopeKnob)mKeyboardComps[67]).InvertAction( true );
                        }
                        else { // multipurpose leds 3 or 4
                            ((ScopeKnob)mKeyboardComps[66]).InvertAction( false );
                            ((ScopeKnob)mKeyboardComps[67]).InvertAction( true );
                        }

                        // we need only to do this for the first ON
                        isDone = 1;
                    }
                }
            }
        }
    }
	
	@Override
    public void setVisible(boolean show)
	{
        if (show) {
            // Showing takes the panel into this dialog. Hiding removes it, so the owner can put it
            // back.
            setContentPane(mKeyboardPanel);
            pack();
            mBtnDetach.setText("<");
            mBtnDetach.setToolTipText("Attach keyboard");
            SetKeyboardPosition();
        }
        else {
            remove(mKeyboardPanel);
            mBtnDetach.setText(">");
            mBtnDetach.setToolTipText("Detach keyboard");
        }
        // Called last, so pack() and positioning are done before the dialog appears.
        super.setVisible(show);
    }

    @Override
    public void SetKeyboardPosition() 
    {
        Dimension desktop = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getSize();
        Rectangle oRect = mOwner.getBounds();
        Rectangle kRect = this.getBounds();

        // Placed to the right of the owner if it fits; otherwise at the bottom-right of the usable
        // desktop, clamped so it never goes off the top or left edge.
        if (oRect.x + oRect.width + kRect.width < desktop.width) {
            kRect.x = oRect.x + oRect.width;
            kRect.y = oRect.y;
        }
        else {
            kRect.x = desktop.width - kRect.width;
            kRect.y = desktop.height - kRect.height;
        }
        if (kRect.x < 0) kRect.x = 0;
        if (kRect.y < 0) kRect.y = 0;

        mOwner.setBounds(oRect);
        setBounds(kRect);
    }
}

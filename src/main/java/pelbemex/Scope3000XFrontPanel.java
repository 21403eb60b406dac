/*
 * Builds the graphical front panel for one family of oscilloscope models from the model data
 * parsed by the base class. The constructor derives a sample-rate class from the model number's
 * first digit and the bandwidth code, sets the image folder, and then builds the top, right, left,
 * keyboard and bottom panels, which all read image paths from that folder. The top strip is
 * assembled from images for the model name, bandwidth and sample rate. The bottom strip holds a
 * back button and a row of softkeys.
 */
package pelbemex;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Scope3000XFrontPanel extends ScopeFrontPanel {
    private final int m2GSA = 1;
    private final int m4GSA = 2;
    private final int m5GSA = 3;
    
    public Scope3000XFrontPanel(String modelInfo, JFrame viewportFrame) {
        super(modelInfo, viewportFrame);
        
        // Example: "3034A" starts with '3' and has bandwidth code 3, below 10, so it gets m4GSA,
        // while "3104A" has code 10 and gets m5GSA. Any other first digit leaves mSampleRate at 0,
        // and like m2GSA that adds no sample-rate label in CreateTopPanel.
        switch (mModelNum.charAt(0)) {
        case '2':
            mSampleRate = m2GSA;
            break;
        case '3':
            if (mBandwidth < 10)
                mSampleRate = m4GSA;
            else
                mSampleRate = m5GSA;
            break;
        }
        
        // Must be assigned before the Create calls below, since each of them builds image paths
        // from it.
        mImageFolder = "Imgs3000X/";

        CreateTopPanel();
        CreateRightPanel();
        CreateLeftPanel();
        CreateKeyboardPanel();
        CreateBottomPanel();
    }

    private void CreateLeftPanel() {
        mLeftPanel = new ImagePanel(mImageFolder + "leftPanel.gif");
    }
    
    private void CreateRightPanel() {
        mRightPanel = new ImagePanel(mImageFolder + "rightPanel.gif");
    }
    
    private JPanel CreateModelLabel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        
        GridBagConstraints con = new GridBagConstraints();
        con.gridx = 0;
        con.gridy = 0;
        con.anchor = GridBagConstraints.EAST;
        con.fill = GridBagConstraints.BOTH;
        
        ImagePanel label;
        if (mIsMso)
            label = new ImagePanel(mImageFolder + "mso-x.png");
        else
            label = new ImagePanel(mImageFolder + "dso-x.png");
        
        panel.add(label, con);
        
        // One image per character of the model number, each in the next grid column, so "3034A"
        // yields 3.png, 0.png, 3.png, 4.png and A.png after the prefix.
        for (int i=0; i < mModelNum.length(); ++i) {
            con.gridx++;
            label = new ImagePanel(mImageFolder + mModelNum.charAt(i) + ".png");
            panel.add(label, con);
        }
        
        return panel;
    }

    private JPanel CreateBandwidthLabel() {
        String digit = "0";
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // Maps the bandwidth code to the digits shown; code 10 becomes "1" with a GHz unit, and
        // any unlisted code keeps "0".
        switch (mBandwidth) {
        case 0: digit = "70"; break;
        case 1: digit = "100"; break;
        case 2: digit = "200"; break;
        case 3: digit = "350"; break;
        case 5: digit = "500"; break;
        case 10: digit = "1"; break;
        }
        
        GridBagConstraints con = new GridBagConstraints();
        con.gridx = 0;
        con.gridy = 0;
        con.anchor = GridBagConstraints.EAST;
        con.fill = GridBagConstraints.BOTH;
        ImagePanel label;
        for (int i=0; i < digit.length(); ++i) {
            con.gridx = i;
            label = new ImagePanel(mImageFolder + digit.charAt(i) + ".png");
            panel.add(label, con);
        }
        // The loop leaves gridx on the last digit's column, so this puts the unit one column
        // further right; for code 2 that is 2, 0, 0, then mhz.png in column 3.
        con.gridx++;
        if (mBandwidth < 10)
            label = new ImagePanel(mImageFolder + "mhz.png");
        else
            label = new ImagePanel(mImageFolder + "ghz.png");
        panel.add(label, con);
        
        return panel;
    }

    
    private void CreateTopPanel() {
        mTopPanel = new JPanel();
        // With a null layout every child is placed by absolute coordinates, so the panel needs an
        // explicit preferred size: the top graphic's width and both heights stacked.
        mTopPanel.setLayout(null);
        ImagePanel topWrapperPanel = new ImagePanel(mImageFolder + "labelPanel.png");
        ImagePanel topPanel = new ImagePanel(mImageFolder + "topPanel.gif");
        int width = topPanel.getWidth();
        mTopPanel.setPreferredSize(new Dimension(width, topPanel.getHeight()
                + topWrapperPanel.getHeight()));

        topWrapperPanel.setLayout(null);
        JPanel modelPanel = CreateModelLabel();
        modelPanel.setBounds(408, 13, modelPanel.getPreferredSize().width,
                modelPanel.getPreferredSize().height);
        topWrapperPanel.add(modelPanel);
        
        if (!mIsMso) {
            ImagePanel dsoLabel = new ImagePanel(mImageFolder + "dso.png");
            dsoLabel.setLocation(408, 30);
            topWrapperPanel.add(dsoLabel);
        }
        
        switch (mSampleRate) {
        case m2GSA:
            break;
        case m4GSA:
            ImagePanel squareLabel = new ImagePanel(mImageFolder + "4GSA.png");
            squareLabel.setLocation(645, 30);
            topWrapperPanel.add(squareLabel);
            break;
        case m5GSA:
            squareLabel = new ImagePanel(mImageFolder + "5GSA.png");
            squareLabel.setLocation(645, 30);
            topWrapperPanel.add(squareLabel);
            break;
        }
        
        JPanel bandwidthLabel = CreateBandwidthLabel();
        bandwidthLabel.setBounds(644, 13, bandwidthLabel.getPreferredSize().width,
                bandwidthLabel.getPreferredSize().height);
        topWrapperPanel.add(bandwidthLabel);

        mTopPanel.add(topWrapperPanel);
        // The label strip sits at the top and the top graphic directly below it, offset by the
        // strip's height.
        topWrapperPanel.setLocation(0, 0);
        mTopPanel.add(topPanel);
        topPanel.setLocation(0, topWrapperPanel.getHeight());
    }

    private void CreateBottomPanel() {
        mBottomPanel = new JPanel();
        mBottomPanel.setLayout(null);
        ImagePanel bottomPanel = new ImagePanel(mImageFolder + "bottomPanel.gif");
        ImagePanel bottomWrapperPanel = new ImagePanel(mImageFolder + "softkeyBkgnd.png");
        int width = bottomPanel.getWidth();
        mBottomPanel.setPreferredSize(new Dimension(width, bottomPanel.getHeight()
                + bottomWrapperPanel.getHeight()));
        
        mBottomPanel.add(bottomPanel);
        bottomPanel.setLocation(0,  0);
        mBottomPanel.add(bottomWrapperPanel);
        bottomWrapperPanel.setLocation(0, bottomPanel.getHeight());
        
        // All softkeys and the back button share key code 7 and are told apart by ledId: 0 for
        // back, 1 to 6 for the softkeys from left to right.
        int softKeyWidth = 53, softKeyHeight = 35,
            softKeyMargin = 4, softKeyYStart = 3,
            keyCode = 7;
        // Click region inside each softkey image: a 53 by 35 rectangle starting 4 pixels in and 3
        // down.
        Shape softKeyShape = new Rectangle(softKeyMargin, softKeyYStart,
                softKeyWidth, softKeyHeight);
        int softKeyXStart[] = {113, 246, 378, 509, 641, 774};
        int backButtonRadius = 21;
        // A circle of radius 21 at offset (3, 3), so its centre lies at (24, 24) in button
        // coordinates.
        Shape backButtonShape = new Ellipse2D.Float(softKeyYStart,
                softKeyYStart, 2 * backButtonRadius, 2 * backButtonRadius);
        
        ScopeButton[] backKeys = {
                new ScopeButton("back.png", "back.png", backButtonShape, 20, 14,
                        keyCode, 0)};
        
        ScopeButton[] softKeys = new ScopeButton[softKeyXStart.length];
        for (int i = 0; i < softKeys.length; ++i) {
            softKeys[i] = new ScopeButton("softkey.png", softKeyShape,
                    softKeyXStart[i], 17, keyCode, i + 1);
        }
        
        bottomWrapperPanel.setLayout(null);
        for (int i = 0; i < backKeys.length; ++i) {
            bottomWrapperPanel.add(backKeys[i]);
        }
        
        for (int i = 0; i < softKeys.length; ++i) {
            bottomWrapperPanel.add(softKeys[i]);
        }
    }
    
    private void CreateKeyboardPanel() {
        // The keyboard dialog gets the same image folder and the four-channel flag parsed from the
        // model number.
        mKeyboardDlg =  new Keyboard3000XDlg(mViewportFrame, mIs4Chan, mImageFolder);
    }
}

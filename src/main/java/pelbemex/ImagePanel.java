/*
 * Loads one or more image resources from the classpath and paints them stacked top to bottom at x
 * = 0. Each constructor sizes the panel to the widest image and the total height of all images.
 * For example, images of 100x20 and 80x30 give a 100x50 panel.
 */
package pelbemex;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 *  This is a Image panel class which display a GUI element image in panel. 
 *  Besides the empty constructor, one constructor is for only one image, another is for multiple images
 *  stacked vertically.
 *
 */

public class ImagePanel extends JPanel {

    private BufferedImage[] mPanelImages;

    public ImagePanel()
    {
    }

    public ImagePanel(String fname)
    {
        // If reading fails, the error is printed and the constructor returns before Init, so the
        // panel keeps its default size.
        try {
            mPanelImages = new BufferedImage[] { ImageIO.read(getClass().getResource(fname)) };
        } catch (IOException ex) {
            System.out.print(ex);
            return;
        }

        Init(mPanelImages[0].getWidth(), mPanelImages[0].getHeight()); 
    }
    
    public ImagePanel(String fname[])
    {
        int w = 0;
        int h = 0;
        int n;

        n = fname.length;

        // If an IOException occurs partway through, the images already read stay in the array and
        // the panel is not resized.
        mPanelImages = new BufferedImage[n];
        try {
            for (int i = 0; i < n; i++) {
                mPanelImages[i] = ImageIO.read(getClass().getResource(fname[i]));
                h += mPanelImages[i].getHeight();
                if (mPanelImages[i].getWidth() > w) {
                    w = mPanelImages[i].getWidth();
                }
            }

        } catch (IOException ex) {
            System.out.print(ex);
            return;
        }

        Init(w, h);
    }

    /**
     * The minimum, preferred and current size are all set, so layout managers keep the panel at
     * exactly the size of its images.
     */
    private void Init(int w, int h)
    {
        this.setMinimumSize(new Dimension(w, h));
        this.setPreferredSize(new Dimension(w, h));
        this.setSize(new Dimension(w, h));
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        int n;
        int h = 0;

        n = mPanelImages.length;
        // Each image is drawn at the running total height of the images above it, matching the
        // stacking used to compute the panel size.
        for (int i = 0; i < n; ++i) {
            g.drawImage(mPanelImages[i], 0, h, null);
            h += mPanelImages[i].getHeight();
        }
    }
}

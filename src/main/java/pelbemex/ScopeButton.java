package pelbemex;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public class ScopeButton extends KeyComponent {
    protected BufferedImage[] mButtonImages;
    protected BufferedImage mForegndImage;
    protected Point mFgOffset;
    
    /**
     * Constructor for rectangle button size
     * @param imageName
     * @param x : x-coordinate of the button position in parent window
     * @param y : y-coordinate of the button position in parent window
     * @param keyCode
     * @param ledId
     */
    public ScopeButton(String imageName, int x, int y, int keyCode, int ledId) {
        // A null click region means the whole button image is clickable.
        this(imageName, null, null, x, y, keyCode, ledId);
    }

    /**
     * Constructor for non-rectangulare button size
     * @param imageName
     * @param clickRgn
     * @param x : x-coordinate of the button position in parent window
     * @param y : y-coordinate of the button position in parent window
     * @param keyCode
     */
    public ScopeButton(String imageName, Shape clickRgn, 
            int x, int y, int keyCode, int ledId) {
        this(imageName, null, clickRgn, x, y, keyCode, ledId);
    }

    /**
     * Constructor for button with foreground image
     * @param imageName
     * @param fgImage
     * @param x : x-coordinate of the button position in parent window
     * @param y : y-coordinate of the button position in parent window
     * @param keyCode
     * @param ledId
     */
    public ScopeButton(String imageName, String fgImage, int x, int y,
            int keyCode, int ledId) {
        this(imageName, fgImage, null, x, y, keyCode, ledId);
    }

    public ScopeButton(String imageName, String foregndImage,
            Shape clickRgn, int x, int y, int keyCode, int ledId) {
        super(keyCode, ledId);
        
        try {
            // The image name must contain exactly one dot; the Up and Down variants are loaded by
            // inserting a suffix before the extension.
            String[] split = imageName.split("\\.");
            mButtonImages = new BufferedImage[] {
                    ImageIO.read(getClass().getResource(mImageFolder + split[0] + "Up." + split[1])),
                    ImageIO.read(getClass().getResource(mImageFolder + split[0] + "Down." + split[1]))};
            if (foregndImage != null)
                mForegndImage = ImageIO.read(getClass().getResource(mImageFolder + foregndImage));
            else
                mForegndImage = null;
        } catch (IOException e) {
            // On a read failure the error is only printed, and mButtonImages stays null, so the
            // size lookups below then throw.
            System.out.print(e);
        }
        
        if (clickRgn == null)
            mClickRgn = new Rectangle(0, 0, mButtonImages[0].getWidth(),
                    mButtonImages[0].getHeight());
        else
            mClickRgn = clickRgn;

        // The component is sized to the Up image, so both state images are expected to share its
        // size.
        Init(x, y, mButtonImages[0].getWidth(),
                mButtonImages[0].getHeight());

        mFgOffset = new Point(0, 0);
        // foreground image is centered within the click region
        if (mForegndImage != null) {
            // Example: a 40-pixel-wide region at x 0 with a 20-pixel image gives an x offset of
            // 10.
            mFgOffset.x = mClickRgn.getBounds().x + 
                    (mClickRgn.getBounds().width - mForegndImage.getWidth()) / 2;
            mFgOffset.y = mClickRgn.getBounds().y +
                    (mClickRgn.getBounds().height - mForegndImage.getHeight()) / 2;
        }
        
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent mouseEvent) {
                JComponent c = (JComponent) mouseEvent.getSource();
                // The cursor only shows a hand inside the click region, which can be smaller than
                // the component, for example a circle.
                if (mClickRgn.contains(mouseEvent.getPoint()))
                    c.setCursor(new Cursor(Cursor.HAND_CURSOR));
                else
                    c.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (mMousePressed)
            g.drawImage(mButtonImages[1], 0, 0, null);
        else
            g.drawImage(mButtonImages[0], 0, 0, null);
        paintForeGround(g);
    }

    protected void paintForeGround(Graphics g) {
        if (mForegndImage == null)
            return;
        
        if (mMousePressed) {
            // Shifting the foreground by one pixel while pressed gives a pushed-in look.
            g.drawImage(mForegndImage, mFgOffset.x + 1, mFgOffset.y + 1, null);
        } else {
            g.drawImage(mForegndImage, mFgOffset.x, mFgOffset.y, null);
        }
    }
}

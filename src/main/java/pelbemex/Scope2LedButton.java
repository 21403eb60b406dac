/*
 * Button that adds a second lit state to the LED button it extends. While the second LED flag is
 * set, it paints its own up or down image plus the foreground; otherwise it leaves painting to the
 * parent class. SetLed2 sets the flag and requests a repaint, which makes the change appear.
 */
package pelbemex;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Scope2LedButton extends ScopeLedButton {
    protected BufferedImage[] mOnImages2; // in case 2 Led is lit, the up and down image
    protected boolean mLed2On;
    
    Scope2LedButton(String imageName, String onImage,
            String onImage2, String foregndImage, Shape clickRgn,
            int x, int y, int keyCode, int ledId) {
        super(imageName, onImage, foregndImage, clickRgn, x, y, keyCode, ledId);
        
        try {
            // The name is split at its dots and "Up" or "Down" is inserted before the extension,
            // so "run.png" loads runUp.png and runDown.png.
            String[] split = onImage2.split("\\.");
            mOnImages2 = new BufferedImage[] {
                    ImageIO.read(getClass().getResource(mImageFolder + split[0] + "Up." + split[1])),
                    ImageIO.read(getClass().getResource(mImageFolder + split[0] + "Down." + split[1]))};
        } catch (IOException e) {
            System.out.print(e);
        }
    }

    public void paintComponent(Graphics g) {
        if (mLed2On) {
            if (mMousePressed)
                g.drawImage(mOnImages2[1], 0, 0, null);
            else
                g.drawImage(mOnImages2[0], 0, 0, null);
            paintForeGround(g);
        } else
            super.paintComponent(g);
    }
    
    public void SetLed2(boolean on) {
        mLed2On = on;
        
        repaint();
    }
}

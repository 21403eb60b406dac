/*
 * Shows a ScopeButton that, while its LED is lit, paints one of two lit images chosen by whether
 * it is pressed, then the foreground. While unlit it paints as a plain ScopeButton.
 */
package pelbemex;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

@SuppressWarnings("serial")
public class ScopeLedButton extends ScopeButton
{
  protected BufferedImage [] mOnImages;
  
  public ScopeLedButton(String imageName, String onImage, int x, int y, int keyCode, int ledId)
  {
    // Has no foreground image and no click region of its own.
    this(imageName, onImage, null, null, x, y, keyCode, ledId, true);
  }

  public ScopeLedButton(String imageName, String onImage, Shape clickRgn, int x, int y, int keyCode, int ledId, boolean visible)
  {
    this(imageName, onImage, null, clickRgn, x, y, keyCode, ledId, visible);
  }
  
  public ScopeLedButton(String imageName, String onImage, String foregndImage, Shape clickRgn, int x, int y, int keyCode, int ledId)
  {
    this(imageName, onImage, foregndImage, clickRgn, x, y, keyCode, ledId, true);
  }

  public ScopeLedButton(String imageName, String onImage, String foregndImage, Shape clickRgn, int x, int y, int keyCode, int ledId, boolean visible)
  {
    super(imageName, foregndImage, clickRgn, x, y, keyCode, ledId);

    try
    {
      // The name must hold exactly one dot. For example, "led.png" loads "ledUp.png" and
      // "ledDown.png".
      String [] sImage = onImage.split("\\.");
      
      mOnImages = new BufferedImage[]
      {
        ImageIO.read(getClass().getResource(mImageFolder + sImage[0] + "Up." + sImage[1])),
        ImageIO.read(getClass().getResource(mImageFolder + sImage[0] + "Down." + sImage[1])),
      };
    }
    catch(IOException e)
    {
      System.out.print(e);
    }
    
    setVisible(visible);
  }
  
  public void paintComponent(Graphics g)
  {
    // When lit, ScopeButton's painting is skipped entirely and only the lit image and foreground
    // are drawn.
    if (mLedOn == true)
    {
      if (mMousePressed == true)
      {
        g.drawImage(mOnImages[1], 0, 0, null);
      }
      else
      {
        g.drawImage(mOnImages[0], 0, 0, null);
      }
      
      paintForeGround(g);
    }
    else
    {
      super.paintComponent(g);
    }
  }
}

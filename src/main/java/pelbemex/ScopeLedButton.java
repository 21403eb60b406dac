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
  
  public ScopeLedButton(String id, String knobImage, int x, int y, int width, int height)
  {
    this(id, knobImage, null, null, x, y, width, height, true);
  }

  public ScopeLedButton(String id, String knobImage, Shape rgn, int x, int y, int width, int height, boolean visible)
  {
    this(id, knobImage, null, rgn, x, y, width, height, visible);
  }
  
  public ScopeLedButton(String id, String knobImage, String buttonImage, Shape rgn, int x, int y, int width, int height)
  {
    this(id, knobImage, buttonImage, rgn, x, y, width, height, true);
  }

  public ScopeLedButton(String id, String knobImage, String ledImage, Shape rgn, int x, int y, int width, int height, boolean visible)
  {
    super(id, ledImage, rgn, x, y, width, height);

    try
    {
      // The name must hold exactly one dot. For example, "run.png" loads "runUp.png" and
      // "runDown.png". Without a dot, sImage[1] is out of range.
      String [] sImage = knobImage.split("\\.");
      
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
    // While the LED is on, the base painting is bypassed, and only the foreground is drawn over
    // the lit face.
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

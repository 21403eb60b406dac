/*
 * Draws an LED image over its base painting only while the inherited mLedOn flag is set, sized to
 * the image.
 */
package pelbemex;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

@SuppressWarnings("serial")
public class ScopeLed extends KeyComponent
{
  protected BufferedImage mLedOnImage;

  public ScopeLed(String fileName, int x, int y)
  {
    try
    {
      mLedOnImage = ImageIO.read(getClass().getResource(mImageFolder + fileName));
    }
    catch(IOException e)
    {
      System.out.print(e);
    }
    
    Init(x, y, mLedOnImage.getWidth(), mLedOnImage.getHeight());
  }
  
  @Override
  public void mouseEntered(MouseEvent e) 
  {
  }

  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    
    if (mLedOn == true)
    {
      g.drawImage(mLedOnImage, 0, 0, null);
    }
  }
}

/*
 * Draws a rotary knob with a push button in its centre and turns mouse wheel and drag gestures
 * into clockwise or counter-clockwise steps sent through FrontPanelUtils. A left press inside the
 * central ellipse is handed to KeyComponent as a key press. A press on the outer ring instead sets
 * mKnobGrabbed, which lets later drags turn the knob. Each turn advances mKnobPos through the knob
 * images so the picture appears to rotate. mPrevPoint and mPrevDirection hold drag state shared
 * between the press handler and the motion listener, and every press resets them.
 */
package pelbemex;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Calendar;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

@SuppressWarnings("serial")
public class ScopeKnob extends KeyComponent
{
  private boolean mSmallKnob = true;
  /**
   * Index into mKnobImages of the frame shown now; it wraps at either end so turning can go on
   * without limit.
   */
  private int mKnobPos = 0; // knob at default position
  private BufferedImage [] mKnobImages;
 
  private int mId = 255;
 
  private Ellipse2D mButtonRgn;
  
  private Ellipse2D mKnobRgn;
  /**
   * True only between a left press on the outer ring and the next release; drags are ignored while
   * it is false.
   */
  private boolean mKnobGrabbed = false;
  private Cursor mKnobCursor;

  private boolean mInvertAction = false;
  /**
   * Records the last step taken: 0 after a clockwise turn, 1 after a counter-clockwise one.
   */
  private int mTurnDir = -1;

  /**
   * Point where the last drag step was counted, or null at the start of a press until the first
   * drag event arrives.
   */
  Point mPrevPoint = null;
  /**
   * Direction of the last counted drag step, from the motion listener's direction codes, or -1
   * before the first one in a press.
   */
  int mPrevDirection = -1;

  public  ScopeKnob(int x, int y, int row, int col, int id, boolean largeImg)
  {
    this(x, y, row, col, id, largeImg, false, true);
  }
  
  public  ScopeKnob(int x, int y, int row, int col, 
                    int id, boolean largeImg, boolean invertAction)
  {
    this(x, y, row, col, id, largeImg, invertAction, true);
  }
  
  public  ScopeKnob(int x, int y, int row, int col, 
                    int id, boolean largeImg, boolean invertAction, boolean visible)
  {
    // The row and column are the key sent when the centre button is pressed.
    super(row, col);
    
    mId = id;
    mInvertAction = invertAction;

    mSmallKnob = !largeImg;

    if (mSmallKnob)
    {
      InitSmall(x, y);
    }
    else
    {
      InitLarge(x, y);
    }
    
    // The key press is only reported for clicks on the centre button, not on the turnable ring.
    mClickRgn = mButtonRgn;

    BufferedImage image = mKnobImages[0];
    
    // One pixel wider and taller than the image, because paintComponent shifts the image by one
    // pixel while pressed.
    Init(x, y, image.getWidth() + 1, image.getHeight() + 1);
    
    // Ellipse covering the whole image; the button ellipse lies inside it, so the ring is this
    // region minus mButtonRgn.
    mKnobRgn = new Ellipse2D.Float(0, 0, image.getWidth(), image.getHeight());

    Toolkit tk = Toolkit.getDefaultToolkit();
    // Hotspot (15,5) is the pixel of the cursor image that marks the pointer position.
    mKnobCursor = tk.createCustomCursor(tk.getImage(
        this.getClass().getResource(mImageFolder + "knob_cursor.gif")),
        new Point(15,5), "Turn knob");
    
    addMouseWheelListener(new KnobMouseWheelListener());
    // Added after mSmallKnob is set, because the listener's constructor reads it to choose its
    // grid size.
    addMouseMotionListener(new KnobMouseMotionListener());
    
    setVisible(visible);
  }
  
  private void InitLarge(int x, int y)
  {
    try
    {
      mKnobImages = new BufferedImage[]
      {
        ImageIO.read(getClass().getResource(mImageFolder + "knob0.png")),
        ImageIO.read(getClass().getResource(mImageFolder + "knob1.png")),
      };
    }
    catch(IOException e)
    {
      System.out.print(e);
    }
  
    // Centre button region in component coordinates, larger than the small knob's (8, 8, 40, 40).
    mButtonRgn = new Ellipse2D.Float(12, 12, 54, 54);
  } 

  private void InitSmall(int x, int y)
  {
    try
    {
      mKnobImages = new BufferedImage[]
      {
        ImageIO.read(getClass().getResource(mImageFolder + "sknob0.png")),
        ImageIO.read(getClass().getResource(mImageFolder + "sknob1.png")),
      };
    }
    catch(IOException e)
    {
      System.out.print(e);
    }
  
    mButtonRgn = new Ellipse2D.Float(8, 8, 40, 40);
  } 

  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    Point p = new Point(0, 0);
    if (mMousePressed)
    {
      // Offsets the image by one pixel while pressed, giving a pushed-in look.
      p.x = 1; p.y = 1;
    }
    g.drawImage(mKnobImages[mKnobPos], p.x, p.y, null);
  }
  
  public void TurnKnobCW()
  {
    mTurnDir = 0;
    
    FrontPanelUtils.Instance().SendKnobCW(mId);

    // With two frames the position alternates 0, 1, 0, so each step flips the picture.
    if (mKnobPos == (mKnobImages.length - 1))
    {
      mKnobPos = 0;
    }
    else
    {
      ++mKnobPos;
    }

    repaint();
  }

  public void TurnKnobCCW()
  {
    mTurnDir = 1;

    FrontPanelUtils.Instance().SendKnobCCW(mId);

    if (mKnobPos == 0)
    {
      mKnobPos = mKnobImages.length - 1;
    }
    else
    {
      --mKnobPos;
    }
  
    repaint();
  }
 
  @Override
  public void mouseExited(MouseEvent e) 
  {
    if (mKnobGrabbed)
    {
      return;
    }
    super.mouseExited(e);
  }
  
  @Override
  public void mouseEntered(MouseEvent e) 
  {
  }
  
  @Override
  public void mousePressed(MouseEvent e) 
  {
    mPrevPoint = null;
    mPrevDirection = -1;

    if (e.getButton() == MouseEvent.BUTTON1)
    {
        if (mButtonRgn.contains(e.getPoint()))
        {
          super.mousePressed(e);
        }
        else if(mKnobRgn.contains(e.getPoint()))
        {
          mKnobGrabbed = true;
        }
    }
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    mKnobGrabbed = false;
    
    JComponent c = (JComponent)e.getSource();
    if (mButtonRgn.contains(e.getPoint()))
    {
      c.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }
    else if(mKnobRgn.contains(e.getPoint()))
    {
      c.setCursor(mKnobCursor);
    }
    else
    {
      c.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    super.mouseReleased(e);
  }
  
  class KnobMouseWheelListener implements MouseWheelListener
  {
    /**
     * Time of the last step acted on; it is not updated for notches that get dropped.
     */
    private long mLastRotationTime = 0;
    private int mLastWheelRotation = 0;
    private int mCurrWheelRotation = 0;
    
    public KnobMouseWheelListener()
    {
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) 
    {
      mCurrWheelRotation = e.getWheelRotation();

      // A notch in the same direction as the last one is dropped if it comes within 50 ms. For
      // example, notches at 0 ms and 30 ms give one step, while a notch in the opposite direction
      // always acts at once.
      if (((mLastWheelRotation < 0) && (mCurrWheelRotation < 0)) ||
          ((mLastWheelRotation > 0) && (mCurrWheelRotation > 0)))
      {
        // same direction
        long currTime = Calendar.getInstance().getTimeInMillis();
        if ((currTime - mLastRotationTime) < 50)
        {
          return;
        }
      }

      // A negative rotation turns counter-clockwise unless mInvertAction swaps the mapping; only
      // wheel steps use that flag.
      if (mCurrWheelRotation < 0)
      {
        if (mInvertAction == false)
        {
          TurnKnobCCW();
        }
        else
        {
          TurnKnobCW();
        }
      }
      else
      {
        if (mInvertAction == false)
        {
          TurnKnobCW();
        }
        else
        {
          TurnKnobCCW();
        }
      }

      mLastWheelRotation = mCurrWheelRotation;
      mLastRotationTime = Calendar.getInstance().getTimeInMillis();

      repaint();
    }
  }

  class KnobMouseMotionListener extends MouseMotionAdapter
  {
    /**
     * Smallest pointer travel, in pixels, that counts as one drag step; 15 for the small knob.
     */
    private int mGridSize = 20;

    private final int mN_DIRECTIONS = 8;
    private final int mINVALID = -1;
    private final int mUP = 0;
    private final int mDOWN = 1;
    private final int mLEFT = 2;
    private final int mRIGHT = 3;
    private final int mDOWN_RIGHT = 4;
    private final int mUP_LEFT = 5;
    private final int mDOWN_LEFT = 6;
    private final int mUP_RIGHT = 7;

    private final int mTOP_R = 1;
    private final int mBOTTOM_R = 2;
    private final int mLEFT_R = 4;
    private final int mRIGHT_R = 8;

    private final int mDIR_INV = 0;
    private final int mDIR_CW = 1;
    private final int mDIR_CCW = 2;
    
    private final int mTOP_LEFT_R = mTOP_R | mLEFT_R;
    private final int mTOP_RIGHT_R = mTOP_R | mRIGHT_R;
    private final int mBOTTOM_LEFT_R = mBOTTOM_R | mLEFT_R;
    private final int mBOTTOM_RIGHT_R = mBOTTOM_R | mRIGHT_R;
    
    private final String[] mDIRECTION = 
        new String[]{"UP", "DOWN", "LEFT", "RIGHT",
                     "DOWN RIGHT", "UP LEFT", "DOWN RIGHT", "UP RIGHT"};
    
    private final String[] mTURN_DIR = 
      new String[]{"INV", "CW", "CCW"};
    
    /**
     * Indexed as [previous direction][current direction]. For example, UP then RIGHT gives
     * mDirMap[0][3] = CW. The result is INV when both moves lie on the same axis or diagonal,
     * because the sweep then shows no turning sense.
     */
    private final int[][] mDirMap = new int[][]
        {
            {mDIR_INV,mDIR_INV,mDIR_CCW,mDIR_CW, mDIR_CW, mDIR_CCW, mDIR_CCW, mDIR_CW},  // UP
            {mDIR_INV,mDIR_INV,mDIR_CW, mDIR_CCW,mDIR_CCW,mDIR_CW,  mDIR_CW,  mDIR_CCW}, // DN
            {mDIR_CW, mDIR_CCW,mDIR_INV,mDIR_INV,mDIR_CCW,mDIR_CW,  mDIR_CCW, mDIR_CW},  // LEFT
            {mDIR_CCW,mDIR_CW, mDIR_INV,mDIR_INV,mDIR_CW, mDIR_CCW, mDIR_CW,  mDIR_CCW}, // RIGHT
            {mDIR_CCW,mDIR_CW, mDIR_CW, mDIR_CCW,mDIR_INV,mDIR_INV, mDIR_CW,  mDIR_CCW}, // DN_RT
            {mDIR_CW, mDIR_CCW,mDIR_CCW,mDIR_CW, mDIR_INV,mDIR_INV, mDIR_CCW, mDIR_CW},  // UP_LT
            {mDIR_CW, mDIR_CCW,mDIR_CW, mDIR_CCW,mDIR_CCW,mDIR_CW,  mDIR_INV, mDIR_INV}, // DN_LT
            {mDIR_CCW,mDIR_CW, mDIR_CCW,mDIR_CW, mDIR_CW, mDIR_CCW, mDIR_INV, mDIR_INV}, // UP_RT
        };
    
    public KnobMouseMotionListener()
    {
      if (mSmallKnob)
      {
        mGridSize = 15;
      }
    }
    
    /**
     * Returns one of the eight direction codes once the pointer has moved at least mGridSize on
     * either axis from mPrevPoint, else mINVALID. mPrevPoint only moves when a step is counted, so
     * small moves add up.
     */
    public int processMotion(Point p)
    {
      if (mPrevPoint == null)
      {
        mPrevPoint = p;
        return mINVALID;
      }
      
      int dx = p.x - mPrevPoint.x;
      int dy = p.y - mPrevPoint.y;

      final int absDx = Math.abs(dx);
      final int absDy = Math.abs(dy);

      float slope = (float)dy / (float)dx;
      
      float aspectRatio = (float)absDy / (float)absDx;
      
      int region = mINVALID;
      
      // A move under 5 pixels on one axis counts as straight along the other axis. Since absDx < 5
      // is tested first, slope is never used when dx is 0.
      if ((absDx < mGridSize) && (absDy < mGridSize))
      {
        // wait for a move of at least one grid step
        return region;
      }
      else if (absDx < 5)
      {
        // up or down
        region = (dy > 0)? mDOWN : mUP;
      }
      else if (absDy < 5)
      {
        // left or right
        region = (dx > 0)? mRIGHT : mLEFT;
      }
      else if (slope > 0)
      {
        // Screen y grows downward, so a positive slope means down-right or up-left. For example,
        // dx=20, dy=18 with grid 20 gives slope 0.9 and mDOWN_RIGHT.
        region = (dx > 0)? mDOWN_RIGHT : mUP_LEFT;
      }
      else
      {
        region = (dx > 0)? mUP_RIGHT : mDOWN_LEFT;
      }
      
      return region;
    }
    
    /**
     * Builds a bit mask marking the left or right half and the top or bottom half of the knob that
     * p lies in. A point outside the bounds leaves a bit pair clear.
     */
    public int getRegion(final Point p)
    {
      int region = 0;
      
      Rectangle qr = mKnobRgn.getBounds();
      Rectangle r = qr;
      
      r.width /= 2;
      if (r.contains(p))
      {
        region |= mLEFT_R;
      }
      else
      {
        // The knob region starts at x=0, so the halved width is also where the right half begins.
        r.x = r.width;
        if (r.contains(p))
        {
          region |= mRIGHT_R;
        }
      }
      
      r = qr;
      r.height /= 2;
      if (r.contains(p))
      {
        region |= mTOP_R;
      }
      else
      {
        r.y = r.height;
        if (r.contains(p))
        {
          region |= mBOTTOM_R;
        }
      }
      
      return region;
    }
    
    /**
     * Decides a straight move from which side of the knob it happens on. For example, moving up on
     * the left half turns clockwise, and moving left on the top half turns counter-clockwise. A
     * move with neither side bit set does nothing.
     */
    public void doSimpleKnobDirection(final Point nextPoint, final Point prevPoint, final int direction)
    {
      int region = getRegion(nextPoint);
          
      switch (direction)
      {
        case mUP:
        case mDOWN:
        {
          if ((region & mLEFT_R) == mLEFT_R)
          {
            if (direction == mUP)
            {
              TurnKnobCW();
            }
            else
            {
              TurnKnobCCW();
            }
          }
          else if((region & mRIGHT_R) == mRIGHT_R)
          {
            if (direction == mUP)
            {
              TurnKnobCCW();
            }
            else
            {
              TurnKnobCW();
            }
          }
          
          break;
        }
        case mLEFT:
        case mRIGHT:
        {
          if ((region & mTOP_R) == mTOP_R)
          {
            if (direction == mLEFT)
            {
              TurnKnobCCW();
            }
            else
            {
              TurnKnobCW();
            }
          }
          else if((region & mBOTTOM_R) == mBOTTOM_R)
          {
            if (direction == mLEFT)
            {
              TurnKnobCW();
            }
            else
            {
              TurnKnobCCW();
            }
          }
          
          break;
        }
      }
    }
    
    /**
     * Uses the midpoint of the move to pick a quadrant, then counts only diagonals running across
     * that quadrant. Diagonals running toward or away from the centre are ignored. For example,
     * moving up-right in the top-left quadrant turns clockwise.
     */
    public void doComplexKnobDirection(final Point nextPoint, final Point prevPoint, final int direction)
    {
      Point midPoint = new Point((nextPoint.x + prevPoint.x) / 2, (nextPoint.y + prevPoint.y) / 2);
      int region = getRegion(midPoint);
      
      if ((region & mTOP_LEFT_R) == mTOP_LEFT_R)
      {
        switch(direction)
        {
          case mDOWN_LEFT:
            TurnKnobCCW(); break;
          case mUP_RIGHT:
            TurnKnobCW(); break;
        }
      }
      else if ((region & mTOP_RIGHT_R) == mTOP_RIGHT_R)
      {
        switch(direction)
        {
          case mDOWN_RIGHT:
            TurnKnobCW(); break;
          case mUP_LEFT:
            TurnKnobCCW(); break;
        }
      }
      else if ((region & mBOTTOM_LEFT_R) == mBOTTOM_LEFT_R)
      {
        switch(direction)
        {
          case mDOWN_RIGHT:
            TurnKnobCCW(); break;
          case mUP_LEFT:
            TurnKnobCW(); break;
        }
      }
      else if ((region & mBOTTOM_RIGHT_R) == mBOTTOM_RIGHT_R)
      {
        switch(direction)
        {
          case mDOWN_LEFT:
              TurnKnobCW(); break;
          case mUP_RIGHT:
              TurnKnobCCW(); break;
        }
      }
    }
    
    public void mouseDragged(MouseEvent e)
    {
      Point p = e.getPoint();
        
      if (mKnobGrabbed == true)
      {
        int direction = processMotion(p);
        
        if (direction < 0)
        {
          return;
        }

        // With a previous direction, the change between the two moves sets the turn sense. Only
        // when the table gives INV does the position on the knob decide.
        if (mPrevDirection >= 0)
        {
          int turnDir = mDirMap[mPrevDirection][direction];
          
          if (turnDir == mDIR_CW)
          {
            TurnKnobCW();
          }
          else if (turnDir == mDIR_CCW)
          {
            TurnKnobCCW();
          }
          else // mDIR_INV
          {
            switch (direction)
            {
              case mUP:
              case mDOWN:
              case mLEFT:
              case mRIGHT:
              {
                doSimpleKnobDirection(p, mPrevPoint, direction);
                break;
              }
              case mUP_LEFT:
              case mUP_RIGHT:
              case mDOWN_LEFT:
              case mDOWN_RIGHT:
              {
                doComplexKnobDirection(p, mPrevPoint, direction);
                break;
              }
            }
          }
        }
        else
        {
          // The first step of a drag has nothing to compare against, so its position on the knob
          // decides the turn.
          switch (direction)
          {
            case mUP:
            case mDOWN:
            case mLEFT:
            case mRIGHT:
            {
              doSimpleKnobDirection(p, mPrevPoint, direction);
              break;
            }
            case mUP_LEFT:
            case mUP_RIGHT:
            case mDOWN_LEFT:
            case mDOWN_RIGHT:
            {
              doComplexKnobDirection(p, mPrevPoint, direction);
              break;
            }
          }
        }
        
        // Updated only after a counted step, so the next step is measured from here.
        mPrevPoint = p;
        mPrevDirection = direction;
      }
    }
 
    public void mouseMoved(MouseEvent e) 
    {
      JComponent c = (JComponent) e.getSource();
      if (e.getButton() == MouseEvent.BUTTON1)
      {
        return;
      }
      
      // Shows a hand over the button, the knob cursor over the ring and the default cursor
      // elsewhere, matching what a press there would do.
      if (mButtonRgn.contains(e.getPoint()))
      {
        c.setCursor(new Cursor(Cursor.HAND_CURSOR));
      }
      else if(mKnobRgn.contains(e.getPoint()))
      {
        c.setCursor(mKnobCursor);
      }
      else
      {
        c.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    }
  }
  
  /**
   * Affects only how wheel rotation maps to turns; drags ignore it.
   */
  public void InvertAction(boolean invertAction)
  {
    mInvertAction = invertAction;
  }
}

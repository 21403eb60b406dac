/*
 * Builds and places the top-level window that shows a VNC viewport inside a scroll pane. The
 * window's chrome depends on the connection's mUIType: 1 adds a menu bar and two toolbars, 2 adds
 * the pieces of a scope front panel around the viewport, and any other value adds nothing. All
 * chrome goes into mViewportPanel through addChild, so that panel must keep its GridBagLayout.
 * Window events feed back into the connection: closing closes it, and minimising pauses updates
 * until restore requests a fresh one. The keyboard panel can be detached and re-attached at
 * runtime, and each change re-packs and re-positions the frame.
 */
package pelbemex;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ViewportFrame extends JFrame
{
  CConn mConnection;
  JScrollPane mScrollPane;
  ToolbarMgr mToolbarMgr;
  ScopeMenubarLp mMenubar;
  public ScopeFrontPanel mScopeFrontPanel;
  public JPanel mViewportPanel;

  public ViewportFrame(String title, CConn aConn) 
  {
    super("VNC:" + title);
    mConnection = aConn;

    mScrollPane = new JScrollPane();
    setContentPane(mScrollPane);

    mViewportPanel = new JPanel();
    mViewportPanel.setLayout(new GridBagLayout());

    mScrollPane.setViewportView(mViewportPanel);

    // For UI type 1, the horizontal toolbar spans two columns of row 0 and the vertical toolbar
    // sits below it in column 0.
    if (mConnection.mUIType == 1) 
    {
      mToolbarMgr = new ToolbarMgr();
      mMenubar = new ScopeMenubarLp();
      mScopeFrontPanel = null;
      mMenubar.mFrame = this;
      this.setJMenuBar(mMenubar);
      this.addChild(mToolbarMgr.GetWXGAHorzToolbar(), 0, 0, 2, 1);
      this.addChild(mToolbarMgr.GetWXGAVertToolbar(), 0, 1, 1, 1);
    }
    else if (mConnection.mUIType == 2) 
    {
      //Create the scope front panel object which represent the touch screen of the scope.
      mScopeFrontPanel = new Scope3000XFrontPanel(FrontPanelUtils.Instance().GetScopeModel(), this);

      //Adding listener to the scope front panel
      mScopeFrontPanel.addKeyboardDetachListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ev)
        {
          // Each detach event toggles the keyboard: if it is detached it is put back, otherwise it
          // is removed.
          if (mScopeFrontPanel.IsKeyboardDetached() == true)
          {
            AttachKeyboardPanel();
          }
          else
          {
            DetachKeyboardPanel();
          }
        }
      });
      // Grid layout: top panel on row 0 across columns 0–2, left and right panels on row 1 at
      // columns 0 and 2, softkeys on row 2 across columns 0–2, and the keyboard in column 3
      // spanning all three rows.
      this.addChild(mScopeFrontPanel.GetTopPanel(),0,0,3,1);
      this.addChild(mScopeFrontPanel.GetLeftPanel(),0,1,1,1);
      this.addChild(mScopeFrontPanel.GetRightPanel(),2,1,1,1);
      this.addChild(mScopeFrontPanel.GetSoftkeyPanel(),0,2,3,1);
      this.addChild(mScopeFrontPanel.GetKeyboardPanel(),3,0,1,3);

    }
    else
    {
      mToolbarMgr = null;
      mMenubar = null;
      mScopeFrontPanel = null;
    }
    addWindowListener(new WindowAdapter() 
    {
      public void windowClosing(WindowEvent we) 
      {
        // The connection is closed before the front panel.
        mConnection.close();
        if (mScopeFrontPanel != null)
        {
          mScopeFrontPanel.Close();
        }
      }

      public void windowIconified(WindowEvent we) 
      {
        mConnection.mIsDisableUpdate = true;
      }

      public void windowDeiconified(WindowEvent we) 
      {
        mConnection.mIsDisableUpdate = false;
        // Updates were turned off while iconified, so a new update is requested to refresh the
        // view.
        mConnection.requestNewUpdate();
      }

    });
  }

  //This method ensures the viewport window is shown completely, So adjust the x,y postion 
  //including the title bar and frame.
  public void SetViewportPosition()
  {
    // Only negative coordinates are clamped, so a window at (-8, -30) moves to (0, 0) and its size
    // is kept.
    Rectangle viewportSize = this.getBounds();
    if (viewportSize.x < 0)
    {
      viewportSize.x = 0;
    }
    if (viewportSize.y < 0)
    {
      viewportSize.y = 0;
    }
    this.setBounds(viewportSize);
  }

  public void DetachKeyboardPanel()
  {
    //Front Panel is active, so detach the keyboard from the viewer UI.
    if (mScopeFrontPanel != null)
    {
      this.mViewportPanel.remove(mScopeFrontPanel.GetKeyboardPanel());
      // Sizing the panel to its layout's preferred size before pack() lets the frame shrink to fit
      // without the keyboard column.
      this.mViewportPanel.setSize(this.mViewportPanel.getLayout().preferredLayoutSize(this.mViewportPanel));
      pack();
      SetViewportPosition();
    }
  }

  public void AttachKeyboardPanel()
  {
    if (mScopeFrontPanel != null)
    {
      // Uses the same grid cell as the constructor, column 3 spanning rows 0–2.
      addChild(mScopeFrontPanel.GetKeyboardPanel(),3,0,1,3);
      mViewportPanel.setSize(mViewportPanel.getLayout().preferredLayoutSize(mViewportPanel));
      pack();
      SetViewportPosition();
    }
  }

  public boolean IsKeyboardDetached()
  {
    if (mScopeFrontPanel==null)
    {
      return false;
    }
    return mScopeFrontPanel.IsKeyboardDetached();
  }

  String convertStateToString(int state) 
  {
    // NORMAL is zero, so it is matched directly. Other states are built from a leading space that
    // trim() removes, e.g. ICONIFIED|MAXIMIZED_VERT gives "ICONIFIEDMAXIMIZED_VERT". "UNKNOWN" is
    // returned only when no iconified or maximised bit is set.
    if (state == Frame.NORMAL)
      return "NORMAL";
    String res = " ";
    if ((state & Frame.ICONIFIED) != 0)
      res += "ICONIFIED";
    if ((state & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) 
    {
      res += "MAXIMIZED_BOTH";
    } 
    else 
    {
      if ((state & Frame.MAXIMIZED_VERT) != 0)
        res += "MAXIMIZED_VERT";
      if ((state & Frame.MAXIMIZED_HORIZ) != 0)
        res += "MAXIMIZED_HORIZ";
      if (" ".equals(res))
        res = "UNKNOWN";
    }
    return res.trim();
  }

  public void addChild(Component c,int x,int y,int width,int height)
  {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = x;
    constraints.gridy = y;
    constraints.gridwidth = width;
    constraints.gridheight = height;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    // The cast requires mViewportPanel's layout to be a GridBagLayout.
    GridBagLayout gridBagLayout = (GridBagLayout) mViewportPanel.getLayout();
    gridBagLayout.setConstraints(c,constraints);
    mViewportPanel.add(c);
  }

  public void setGeometry()
  {
    pack();
    Rectangle bounds = this.getBounds();
    Rectangle max = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    Dimension screenSize = max.getSize();
    // Each axis is centred when the window is smaller than the usable screen, otherwise set to 0.
    // For example, an 800-wide window on a 1920-wide screen gets x = 560.
    if(bounds.width < screenSize.width)
      bounds.x = (screenSize.width - bounds.width) / 2;
    else
      bounds.x = 0;
    if(bounds.height < screenSize.height)
      bounds.y = (screenSize.height - bounds.height) / 2;
    else
      bounds.y = 0;
    this.setBounds(bounds);
    // A window reaching both screen edges is maximised instead.
    if((bounds.x == 0) && (bounds.y == 0))
    {
      this.setExtendedState(MAXIMIZED_BOTH);
    }
    this.pack();

  }

  public void SetWindowPosition()
  {
    mViewportPanel.setSize(mViewportPanel.getLayout().preferredLayoutSize(mViewportPanel));
    pack();
    Rectangle bounds = this.getBounds();
    //The viewport Dimension which would be the size when packed.
    Dimension viewportSize = this.getPreferredSize();
    //Get the maximum window size which can fit into screen of system 
    Rectangle max = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    Dimension screenSize = max.getSize();

    //If the viewport is wider than the screen bounds, detach the keyboard
    //and move the window to the top-left corner.
    if ((mConnection.mUIType == 2) && 
	(viewportSize.width > screenSize.width))
    {
      // For UI type 2 the constructor always created mScopeFrontPanel, so it is non-null here.
      mScopeFrontPanel.DetachKeyboard();

      Rectangle boundsNew = this.getBounds();
      boundsNew.x = 0;
      boundsNew.y = 0;
      this.setBounds(boundsNew);
      return;
    }

    // When the packed window fits in both directions, setLocationRelativeTo(null) centres it on
    // the screen.
    if((viewportSize.width < screenSize.width)&&(viewportSize.height < screenSize.height))
    {
      // If viewport x,y locations are within screen size, then set x,y to center of screen.
      setLocationRelativeTo(null);
    }
    else
    {
      // Each axis is checked on its own. For example, a preferred size of 1000×1200 on a 1920×1080
      // screen gives x = 460 and y = 0, and the bounds are applied. If the window is too big in
      // both directions it is maximised.
      if(viewportSize.width < screenSize.width)
        bounds.x = (screenSize.width - bounds.width) / 2;
      else
        bounds.x = 0;
      if(viewportSize.height < screenSize.height)
        bounds.y = (screenSize.height - bounds.height) / 2;
      else
        bounds.y = 0;
      //When the frame is bigger than the screen the location needs to be set to correct position or 
      //to full frame
      if((bounds.x == 0) && (bounds.y == 0))
      {
	this.setExtendedState(MAXIMIZED_BOTH);
      }
      else
      {
	this.setBounds(bounds);
      }
    }
  }

  public void ExecuteToolbarShortcuts(int shortCutKey)
  {
    // Only UI type 1 creates a toolbar manager, so shortcuts do nothing for other UI types.
    if (mToolbarMgr == null)
    {
      return;
    }
    mToolbarMgr.MapShortcuts(shortCutKey);
  }

  public boolean IsKeyMapped(int shortCutKey)
  {
    if (mToolbarMgr == null)
    {
      return false;
    }
    return mToolbarMgr.IsKeyMapped(shortCutKey);
  }

  public void UpdateUseKbStatus()
  {
    // Sets the shortcut menu item's check state to match the shared FrontPanelUtils setting.
    mMenubar.mShortcutMenuItem.setSelected(FrontPanelUtils.Instance().IsKbUseForToolbar());
  }
}

/*
 * Builds the application's Swing menu bar: eight top-level menus whose command items each carry a
 * numeric action id, which is passed to FrontPanelUtils when the item fires. Ids come from a
 * counter that is bumped once per created item, so the order of addJMenuItem calls in the
 * constructor fixes each command's id. The Tools menu also holds a keyboard-mode radio group that
 * reads and writes a FrontPanelUtils setting, three dialog entries that call FrontPanelUtils
 * directly, and a look-and-feel submenu that restyles the frame held in mFrame.
 */
package pelbemex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Extends JMenuBar so the owning frame can install it directly; every top-level menu is appended
 * to this bar by addJMenu.
 */
public class ScopeMenubarLp extends JMenuBar {
	
	// Debug output is disabled.
	private void Println(String message)
	{
	}

	/**
	 * The order of the addJMenuItem calls below matters because each call takes the next id:
	 * Save/Recall gets 1, Print 2, Run/Stop 3, and so on down to Help at 34. Inserting or moving
	 * an item renumbers every item after it.
	 */
	public ScopeMenubarLp()
	{
		// Top-level mnemonics open a menu with Alt plus the letter; Tools uses 'o', leaving 'T' to
		// Trigger.
		mFileMenu = addJMenu("File", 'F');
		mRunControlMenu = addJMenu("Run Control", 'R');
		mSetupMenu = addJMenu("Setup", 'S');
		mHorizontalMenu = addJMenu("Horizontal", 'H');
		mTriggerMenu = addJMenu("Trigger", 'T');
		mMeasureMenu = addJMenu("Measure", 'M');
		mWaveformMenu = addJMenu("Waveform", 'W');
		mToolsMenu = addJMenu("Tools", 'o');

		mSaveRecallItem = addJMenuItem(mFileMenu, "Save/Recall", 'S', KeyEvent.VK_S, InputEvent.CTRL_MASK);
		mPrintItem = addJMenuItem(mFileMenu, "Print", 'P', KeyEvent.VK_P, InputEvent.CTRL_MASK);
		// A modifier of 0 makes the accelerator fire on the bare function key, here F5 to F8 for
		// the run-control commands.
		mRunStopItem = addJMenuItem(mRunControlMenu, "Run/Stop", 'R', KeyEvent.VK_F5, 0);
		mSingleItem = addJMenuItem(mRunControlMenu, "Single", 'S', KeyEvent.VK_F6, 0);
		mDefaultSetupItem = addJMenuItem(mRunControlMenu, "Default Setup", 'D', KeyEvent.VK_F7, 0);
		mAutoscaleItem = addJMenuItem(mRunControlMenu, "Auto Scale", 'A', KeyEvent.VK_F8, 0);
		
		mChannel1Item = addJMenuItem(mSetupMenu, "Channel 1", '1', KeyEvent.VK_1, InputEvent.CTRL_MASK);
		mChannel2Item = addJMenuItem(mSetupMenu, "Channel 2", '2', KeyEvent.VK_2, InputEvent.CTRL_MASK);
		mChannel3Item = addJMenuItem(mSetupMenu, "Channel 3", '3', KeyEvent.VK_3, InputEvent.CTRL_MASK);
		mChannel4Item = addJMenuItem(mSetupMenu, "Channel 4", '4', KeyEvent.VK_4, InputEvent.CTRL_MASK);
		// Serial, Digital and Math use Ctrl+Shift, so their keystrokes stay distinct from Ctrl+S,
		// Ctrl+D and Ctrl+M, which are used by Save/Recall, Display and Setup Measurements.
		mSerialItem = addJMenuItem(mSetupMenu, "Serial", 'S', KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK);
		mDigitalItem = addJMenuItem(mSetupMenu, "Digital", 'D', KeyEvent.VK_D, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK);
		mMathItem = addJMenuItem(mSetupMenu, "Math", 'M', KeyEvent.VK_M, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK);
		mRefItem = addJMenuItem(mSetupMenu, "Reference Waveform", 'R', KeyEvent.VK_R, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK);
		mWaveGenItem = addJMenuItem(mSetupMenu, "Waveform Generator", 'W', KeyEvent.VK_W, InputEvent.CTRL_MASK);
		mLabelItem = addJMenuItem(mSetupMenu, "Label", 'L', KeyEvent.VK_L, InputEvent.CTRL_MASK);
		
		mSetupHorizontalItem = addJMenuItem(mHorizontalMenu, "Setup Horizontal", 'H', KeyEvent.VK_H, InputEvent.CTRL_MASK);
		mSearchItem = addJMenuItem(mHorizontalMenu, "Search", 'S', KeyEvent.VK_F, InputEvent.CTRL_MASK);
		mNavigateItem = addJMenuItem(mHorizontalMenu, "Navigate", 'N', KeyEvent.VK_N, InputEvent.CTRL_MASK);
		mLeftItem = addJMenuItem(mHorizontalMenu, "Left", 'L', KeyEvent.VK_LEFT, InputEvent.CTRL_MASK);
		mPauseItem = addJMenuItem(mHorizontalMenu, "Pause", 'P', KeyEvent.VK_DOWN, InputEvent.CTRL_MASK);
		mRightItem = addJMenuItem(mHorizontalMenu, "Right", 'R', KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK);
		
		mSetupTriggerItem = addJMenuItem(mTriggerMenu, "Setup Trigger", 'T', KeyEvent.VK_T, InputEvent.CTRL_MASK);
		mForceTriggerItem = addJMenuItem(mTriggerMenu, "Force Trigger", 'F', KeyEvent.VK_F9, 0);
		mModeCouplingItem = addJMenuItem(mTriggerMenu, "Mode/Coupling", 'C', KeyEvent.VK_O, InputEvent.CTRL_MASK);
		
		mCursorsItem = addJMenuItem(mMeasureMenu, "Cursor", 'C', KeyEvent.VK_C, InputEvent.CTRL_MASK);
		mSetupMeasurementsItem = addJMenuItem(mMeasureMenu, "Setup Measurements", 'M', KeyEvent.VK_M, InputEvent.CTRL_MASK);
		
		mAcquireItem = addJMenuItem(mWaveformMenu, "Acquire", 'A', KeyEvent.VK_A, InputEvent.CTRL_MASK);
		mDisplayItem = addJMenuItem(mWaveformMenu, "Display", 'D', KeyEvent.VK_D, InputEvent.CTRL_MASK);
		mClearDisplayItem = addJMenuItem(mWaveformMenu, "Clear Display", 'C', KeyEvent.VK_E, InputEvent.CTRL_MASK);
		
		mUtilityItem = addJMenuItem(mToolsMenu, "Utility", 'U', KeyEvent.VK_F4, 0);
		mQuickActionItem = addJMenuItem(mToolsMenu, "Quick Action", 'Q', KeyEvent.VK_F3, 0);
		mAnalyzeItem = addJMenuItem(mToolsMenu, "Analyze", 'A', KeyEvent.VK_F2, 0);
		mHelpItem = addJMenuItem(mToolsMenu, "Help", 'H', KeyEvent.VK_F1, 0);
		
		// At this point Tools holds only the four command items at indices 0 to 3, so index 4
		// places the separator after Help; adding a Tools item above this line shifts where it
		// lands.
		mToolsMenu.insertSeparator(4);
		
		CreateKeyboardMenu();
		
		// Index 6 follows the separator at 4 and the Keyboard submenu at 5, so CreateKeyboardMenu
		// must run before this line for the separator to fall between Keyboard and the dialog
		// entries.
		mToolsMenu.insertSeparator(6);
		CreateVncMenuItems();
		AddLookAndFeelMenu();
	}	

	/**
	 * Appends Options, Connection Info and About to Tools; unlike the command items, these carry
	 * no action id and each calls its own FrontPanelUtils method.
	 */
	private void CreateVncMenuItems()
	{
		JMenuItem options = new JMenuItem("Options...");
		JMenuItem info = new JMenuItem("Connection Info...");
		JMenuItem about = new JMenuItem("About PelbeMex...");

		options.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FrontPanelUtils.Instance().ShowOptions();
			}
		});

		info.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FrontPanelUtils.Instance().ShowInfo();
			}
		});

		about.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FrontPanelUtils.Instance().ShowAbout();
			}
		});
		
		//Add menu.
		mToolsMenu.add(options);
		mToolsMenu.add(info);
		mToolsMenu.add(about);
	}	
	
	/**
	 * Appends a Look and Feel submenu listing the installed Swing looks and feels, except those
	 * named CDE/Motif and Nimbus.
	 */
	private void AddLookAndFeelMenu()
	{
		JMenu lookAndFeel = new JMenu("Look and Feel");
		mToolsMenu.add(lookAndFeel);

		// Add a menu item for each look and feel.
		UIManager.LookAndFeelInfo[] installedLookAndFeels = UIManager
				.getInstalledLookAndFeels();
		for (int i = 0; i < installedLookAndFeels.length; i++) {
			// Create menu item for current look and feel.
			if (installedLookAndFeels[i].getName().equals("CDE/Motif") || installedLookAndFeels[i].getName().equals("Nimbus"))
				continue;
			JMenuItem item = new JMenuItem(installedLookAndFeels[i].getName());
			// The class name is stored as the component name so the listener can read it back from
			// the event source, which is the item itself.
			item.setName(installedLookAndFeels[i].getClassName());
			// Add action handler for selection.
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent actionEvent) {
					try {
						UIManager.setLookAndFeel(((JComponent) actionEvent
								.getSource()).getName());
						// Restyles every component under mFrame and repacks it to fit the new
						// sizes, so mFrame must be assigned before an item is chosen; any
						// exception thrown in the try block is caught and only its message is
						// printed.
						SwingUtilities.updateComponentTreeUI(mFrame);
						mFrame.pack();
					} catch (Exception exception) {
						System.out.println(exception.getMessage());
					}
				}
			});
			lookAndFeel.add(item);
		}
		
	}
	
	/**
	 * Builds the Keyboard submenu with two radio items: F12 selects text input and F11 selects
	 * toolbar shortcuts. The ButtonGroup keeps at most one of them selected. The starting choice
	 * mirrors IsKbUseForToolbar, and picking either item writes the matching value back through
	 * SetUseKbForToolbar.
	 */
	private void CreateKeyboardMenu()
	{
		JMenu keyboardMenu = new JMenu("Keyboard");
		keyboardMenu.setName("Menu.Keyboard");
		mToolsMenu.add(keyboardMenu);
		mTextMenuItem = new JRadioButtonMenuItem("Text Input");
		mShortcutMenuItem = new JRadioButtonMenuItem("Toolbar shortcuts");
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(mTextMenuItem);
		buttonGroup.add(mShortcutMenuItem);
		keyboardMenu.add(mTextMenuItem);
		keyboardMenu.add(mShortcutMenuItem);
		mTextMenuItem.setMnemonic('E');
		mTextMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));
		mShortcutMenuItem.setMnemonic('O');
		mShortcutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
				
		if (FrontPanelUtils.Instance().IsKbUseForToolbar())
		{
			mShortcutMenuItem.setSelected(true);
		}
		else
		{
			mTextMenuItem.setSelected(true);
		}
		mTextMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FrontPanelUtils.Instance().SetUseKbForToolbar(false);
			}
		});

		mShortcutMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FrontPanelUtils.Instance().SetUseKbForToolbar(true);
			}
		});
		
	}
	
	/**
	 * Creates a top-level menu with its Alt mnemonic and appends it to this bar, so the menus
	 * appear in the order of the calls.
	 */
	JMenu addJMenu(String menuName, char shortcutKey)
	{
		JMenu menu = new JMenu(menuName);
		menu.setMnemonic(shortcutKey);
		this.add(menu);
		return menu;
	}

	/**
	 * Binds a JMenuItemAction to the current counter value and then increments the counter, so the
	 * next item gets the next id; nothing here resets it.
	 */
	JMenuItem addJMenuItem(JMenu menu, String menuItemName)
	{
		JMenuItem menuItem = new JMenuItem(menuItemName);
		menuItem.addActionListener(new JMenuItemAction(mCurrentActionId));
		menu.add(menuItem);
		mCurrentActionId++;
		return menuItem;
	}
	
	/**
	 * Builds the item through the two-argument overload, so it also consumes an action id, then
	 * adds its mnemonic and accelerator; shortcutAction is the modifier mask, and 0 means the bare
	 * key.
	 */
	JMenuItem addJMenuItem(JMenu menu, String menuItemName, char shortcutKey, int shortcutAccelerator, int shortcutAction)
	{
		JMenuItem menuItem = addJMenuItem(menu, menuItemName);
		menuItem.setMnemonic(shortcutKey);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(shortcutAccelerator, shortcutAction));
		return menuItem;
	}
	
	/**
	 * Forwards a click or accelerator press on a command item to FrontPanelUtils.SendMenuItemEvent
	 * as that item's fixed id.
	 */
	class JMenuItemAction implements ActionListener
	{
		private int mActionId = 0;
		public JMenuItemAction(int actionId)
		{
			mActionId = actionId;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			
			// Ids of 0 or below are ignored; the ids handed out by addJMenuItem start at 1.
			if (mActionId > 0)
			{
				Println("mActionId = " + mActionId);
				FrontPanelUtils.Instance().SendMenuItemEvent(mActionId);
			}
		} 
	
	}

		
	/**
	 * Frame that the look-and-feel items restyle; it stays null until the owner assigns it.
	 */
	public JFrame mFrame = null;
	/**
	 * Next action id to hand out; field initializers run before the constructor body, so the first
	 * item gets 1.
	 */
	int mCurrentActionId = 1;
	/**
	 * The order of the fields here is not the id order, which follows the constructor calls; for
	 * example, Serial gets 11 and Digital gets 12.
	 */
	JMenu mFileMenu;
		JMenuItem mSaveRecallItem;
		JMenuItem mPrintItem;
	
	JMenu mRunControlMenu;
		JMenuItem mRunStopItem;
		JMenuItem mSingleItem;
		JMenuItem mDefaultSetupItem;
		JMenuItem mAutoscaleItem;
		
	JMenu mSetupMenu;
		JMenuItem mChannel1Item;
		JMenuItem mChannel2Item;
		JMenuItem mChannel3Item;
		JMenuItem mChannel4Item;
		JMenuItem mDigitalItem;
		JMenuItem mSerialItem;
		JMenuItem mMathItem;
		JMenuItem mRefItem;
		JMenuItem mWaveGenItem;
		JMenuItem mLabelItem;
		
	JMenu mHorizontalMenu;
		JMenuItem mSetupHorizontalItem;
		JMenuItem mSearchItem;
		JMenuItem mNavigateItem;
		JMenuItem mLeftItem;
		JMenuItem mPauseItem;
		JMenuItem mRightItem;
		
	JMenu mTriggerMenu;
		JMenuItem mSetupTriggerItem;
		JMenuItem mForceTriggerItem;
		JMenuItem mModeCouplingItem;
		
	JMenu mMeasureMenu;
		JMenuItem mCursorsItem;
		JMenuItem mSetupMeasurementsItem;

	JMenu mWaveformMenu;
		JMenuItem mAcquireItem;
		JMenuItem mDisplayItem;
		JMenuItem mClearDisplayItem;

	JMenu mToolsMenu;
		JMenuItem mUtilityItem;
		JMenuItem mQuickActionItem;
		JMenuItem mAnalyzeItem;
		JMenuItem mHelpItem;
		
	JMenuItem mKbItem;
	/**
	 * Radio items of the Keyboard submenu, created in CreateKeyboardMenu.
	 */
	JMenuItem mTextMenuItem;
	JMenuItem mShortcutMenuItem;
}

/*
 * Shows a one-column list of settings entries on a PageCanvas. The Select command, or fire, pound,
 * star, line feed or carriage return, opens the chosen entry as an lcdui Form, an AthanScreen, a
 * CityScreen or the pro-only alert. Each Form carries its own Save command plus a shared Cancel.
 * On Save, commandAction reads the ChoiceGroup or TextField fields that openSelectedItem filled,
 * so a Save works only after its form was built. Saved values go straight into fields of the
 * owning MainCanvas and are persisted through owner.saveSettings, and the display then returns to
 * this list.
 */
package app.prayer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class SettingsScreen extends PageCanvas implements CommandListener {

	int index = 0;
	
	private MainCanvas owner;
	/**
	 * openSelectedItem handles each entry by its position counting from 1; entries 5, 8, 9 and 10
	 * only raise the pro-only alert.
	 */
	private final static String[] MENU_ITEMS = { "Change City",
		"Alarm Settings",
		"Volume Setting",
		"Prayer Method",
		"Custom Prayer Method",
		"Asr Method",
		"Clock Settings",
		"Timezone Setting",
		"Prayer Time adjustments",
		"Hijri date correction"
	};
	private int lastIndex = 0;
	
	// Form variables
	private Form currentForm = null;
	
	// Commands for the settings screen
	private final Command selectCommand         = new Command("Select", Command.SCREEN, 1);

	/**
	 * The Save commands share a label but are separate objects, because commandAction tells the
	 * forms apart by which Command instance fired.
	 */
	private final Command saveAutoAlarmCommand  = new Command("Save", Command.SCREEN, 1);
	
	private final Command saveMethodCommand    = new Command("Save", Command.SCREEN, 1);
	
	private final Command saveAsrCommand      = new Command("Save", Command.SCREEN, 1);
	
	private final Command saveAlarmCommand      = new Command("Save", Command.SCREEN, 1);
	
	private final Command saveClockCommand      = new Command("Save", Command.SCREEN, 1);
	
	/**
	 * Cancel returns from a form to this list without writing anything back, whereas Back leaves
	 * the list for the main canvas.
	 */
	private final Command cancelCommand         = new Command("Cancel", Command.BACK, 2);
	private final Command backCommand           =  new Command("Back", Command.BACK, 2);

	private final Command gotoStartCommand     = new Command("Goto Start", Command.SCREEN, 3);
	private final Command gotoEndCommand     = new Command("Goto End", Command.SCREEN, 4);
		
	// Forms items for the setting screens
	ChoiceGroup methodChoice = null;
	ChoiceGroup clockFormatChoice = null;
	/**
	 * Read by three saves with different meanings: the Asr choice, the daylight saving choice on
	 * the clock form, and the auto alarm choice.
	 */
	ChoiceGroup calcChoice = null;
	ChoiceGroup[] alarmToneChoices = null;
	ChoiceGroup alarmBeepChoice = null;
	TextField offsetField = null;
	
	/**
	 * Only OutOfMemoryError is caught: the alert is shown and the screen keeps whatever commands
	 * and items were added before memory ran out.
	 */
	public SettingsScreen(MainCanvas aOwner){
		
		super(aOwner);
		
		try {
			owner = aOwner;
			title = "Prayer Times Settings";
			this.addCommand(selectCommand);
			this.addCommand(backCommand);
			this.addCommand(gotoStartCommand);
			this.addCommand(gotoEndCommand);
			this.setCommandListener(this);
			
			setItems(MENU_ITEMS);
			setColumns(1);
		} catch (OutOfMemoryError e) {
			aOwner.showAlert("Not enough memory to perform action", "Not enough memory", 2);
		}
	}
	
	public void paint(Graphics g){
		super.paint(g);
	}
	
	public void commandAction(Command c, Displayable currentScreen) {
		
		// Leave the settings and go back to main canvas
		if(c == backCommand) {
			owner.repaint();
			owner.display.setCurrent(owner);
			
		} else if(c == selectCommand) {
			openSelectedItem();
		} else if(c == cancelCommand) {
			owner.display.setCurrent(this);
			// Refreshes the main canvas only if an earlier save set needsRepaint; nothing in this
			// class clears that flag.
			if(owner.needsRepaint)
				owner.repaint();
			
		} else if(c == saveAlarmCommand) {
			
			// save and get rid of memory
			owner.alarmBeep = alarmBeepChoice.getSelectedIndex();
			// Tone indexes are 0 No Sound, 1 Alarm Tone and 2 Athan, and
			// PrayerTimes.findNextEnabledSlot treats 0 as no alarm. The bound of 6 must match the
			// groups built in case 2.
			for(int i=0;i<6;i++)
				owner.alarmTones[i] = (short)alarmToneChoices[i].getSelectedIndex();
				
			alarmToneChoices = null;
			
			// Save the alarm choices
			owner.saveSettings(10);
			
			owner.display.setCurrent(this);
    			
			if(owner.needsRepaint)
				owner.repaint();
		} else if(c == saveMethodCommand) {
			
			// check if pro version
			if(methodChoice.getSelectedIndex() == 5) {
				// Prayer Times Pro only
				owner.showAlert(AppConstants.PRO_ONLY_MESSAGE, "Prayer Times Pro only", 2);
				return;
			}
			
			// Stored counting from 1: index 0 (Muslim World League) becomes prayerMethod 1 and
			// index 4 (ISNA) becomes 5. The flags are raised only when the value differs.
			if(methodChoice.getSelectedIndex()+1 != owner.prayerMethod) {
				owner.needsRepaint = true;
				owner.settingsChanged = true;
			}
			owner.prayerMethod = methodChoice.getSelectedIndex()+1;
			methodChoice = null;
			
			// Since settingsChanged is never cleared here, once any save raised it, later method
			// or Asr saves persist even without a change.
			if(owner.settingsChanged) {
				owner.saveSettings(6);
			}
			
			owner.repaint();
			owner.display.setCurrent(this);
		} else if(c == saveAsrCommand) {
			
			// Standard maps to asrMethod 1 and Hanafi to 2, the inverse of the preselection in
			// case 6.
			if(calcChoice.getSelectedIndex()+1 != owner.asrMethod) {
				owner.needsRepaint = true;
				owner.settingsChanged = true;
			}
			owner.asrMethod = calcChoice.getSelectedIndex()+1;
			methodChoice = null;
			calcChoice = null;
			
			if(owner.settingsChanged) {
				owner.saveSettings(6);
			}
			
			owner.repaint();
			owner.display.setCurrent(this);
		} else if(c == saveClockCommand) {
			owner.needsRepaint = true;
			owner.settingsChanged = true;
			
			if(clockFormatChoice.getSelectedIndex() == 0)
				owner.use24HourClock = false;
			else
				owner.use24HourClock = true;
			
			// Here calcChoice is the daylight saving group from case 7, where index 0 is On, so On
			// stores 1 and Off stores 0.
			if(calcChoice.getSelectedIndex() == 0)
				owner.daylightSaving = 1;
			else
				owner.daylightSaving = 0;

			// The offset is in minutes, from -720 to 720; for example, text "-30" gives min -30
			// and is kept as both clockOffsetText and clockOffset.
			int min = 0;
			String str = "0";
			try {
				str = offsetField.getString().trim();
				min = Integer.parseInt(str);
				
				// Out-of-range input alerts and returns before saving, but the clock format and
				// daylight values assigned above are already on owner.
				if(min > 720 || min < -720) {
					owner.showAlert("Minutes invalid", "Entered minutes are invalid", 1);
					return;
				}
			} catch (Exception e) {
				// Fall back to no offset
				e.printStackTrace();
				// For input such as "abc", parseInt throws and the save continues with text "0"
				// and offset 0.
				str = "0";
				min = 0;
			}
			owner.clockOffsetText = str;
			owner.clockOffset = min;
			
			methodChoice = null;
			calcChoice = null;
			
			owner.saveSettings(9);
			
			owner.repaint();
			owner.display.setCurrent(this);
			
		} else if(c == saveAutoAlarmCommand) {
			
			// Index 0 turns auto alarm on; PrayerTimes.scheduleAlarm registers the next push alarm
			// only while autoAlarm is true.
			if(calcChoice.getSelectedIndex() == 0)
				owner.autoAlarm = true;
			else
				owner.autoAlarm = false;
			
			calcChoice = null;
			
			// Save the new settings
			owner.saveSettings(17);
			owner.repaint();
			owner.display.setCurrent(this);
			
		} else if(c == gotoStartCommand) {
			goFirst();
		} else if(c == gotoEndCommand) {
			goLast();
		}

	}
	
	private final void openSelectedItem(){
		
		switch(getPosition()) {

			case 1:
				// Pick a new city
				owner.cityScreen = new CityScreen(owner);
			break;
						
			case 2:
				// Gives the user an option to choose the alarm sound for each prayer
				currentForm = new Form("Alarm Settings");
				
				alarmBeepChoice = new ChoiceGroup("Alarm Beep",ChoiceGroup.POPUP);
				alarmBeepChoice.append("Beep Once",null);
				alarmBeepChoice.append("Beep 1 minute",null);
				// owner.alarmBeep must be 0 or 1, and each alarmTones value 0 to 2, since
				// setSelectedIndex throws IndexOutOfBoundsException outside the appended options.
				alarmBeepChoice.setSelectedIndex(owner.alarmBeep, true);
				currentForm.append(alarmBeepChoice);
				
				
				alarmToneChoices = new ChoiceGroup[6];
				for(int i=0;i<6;i++) {
					// Titles come from column 0 of MainCanvas.prayerNames rows 0 to 5, so that
					// table needs at least six rows.
					alarmToneChoices[i] = new ChoiceGroup(MainCanvas.prayerNames[i][0],ChoiceGroup.POPUP);
					alarmToneChoices[i].append("No Sound",null);
					alarmToneChoices[i].append("Alarm Tone",null);
					alarmToneChoices[i].append("Athan",null);
					alarmToneChoices[i].setSelectedIndex(owner.alarmTones[i], true);
					currentForm.append(alarmToneChoices[i]);
				}
				
				currentForm.addCommand(saveAlarmCommand);
				currentForm.addCommand(cancelCommand);
				currentForm.setCommandListener(this);
				
	    	   // Set the current Form to the Display
				owner.display.setCurrent(currentForm);
				
    			break;

			case 3:
				// Volume setting: open the athan screen
				owner.athanScreen = new AthanScreen(owner, true, this, 0);
				owner.display.setCurrent(owner.athanScreen);
    			
			break;
				
			case 4:
				// Present the user with a list of all different prayer methods
				
				currentForm = new Form("Select Prayer Method");
				methodChoice = new ChoiceGroup("",ChoiceGroup.EXCLUSIVE);
				methodChoice.append("Muslim World League", null);
				methodChoice.append("Egyptian General Authority of Survey",null);
				methodChoice.append("University Of Islamic Sciences, Karachi",null);
				methodChoice.append("Umm Al-Qura",null);
				methodChoice.append("ISNA",null);
				methodChoice.append("Custom Method", null);
				
				currentForm.append(methodChoice);
				
				currentForm.addCommand(saveMethodCommand);
				currentForm.addCommand(cancelCommand);
				currentForm.setCommandListener(this);
				
	    	    // prayerMethod must be 1 to 6 here, otherwise setSelectedIndex throws.
	    	    methodChoice.setSelectedIndex(owner.prayerMethod - 1, true);
	        		
	    	   // Set the current Form to the Display
				owner.display.setCurrent(currentForm);
				methodChoice.setSelectedIndex(owner.prayerMethod - 1, true);
				
    			break;

			case 5:
				
				owner.showAlert(AppConstants.PRO_ONLY_MESSAGE, "Prayer Times Pro only", 2);
				
			break;

			case 6:
				currentForm = new Form("Asr Calc Method");
				
				calcChoice = new ChoiceGroup("Asr Calc Method", ChoiceGroup.EXCLUSIVE);
				calcChoice.append("Standard (Imam Shafi, Hanbali, Maliki)",null);
				calcChoice.append("Hanafi",null);

				currentForm.append(calcChoice);
				
				currentForm.addCommand(saveAsrCommand);
				currentForm.addCommand(cancelCommand);
				currentForm.setCommandListener(this);
				
       		 	calcChoice.setSelectedIndex(owner.asrMethod - 1, true);
        		
       		 	// Set the current Form to the Display
				owner.display.setCurrent(currentForm);
			
			break;				
				
			case 7:
				currentForm = new Form("Change Clock Format");
				clockFormatChoice =
					new ChoiceGroup("Clock Format", ChoiceGroup.POPUP);
				
				clockFormatChoice.append("AM/PM",null);
				clockFormatChoice.append("24 Hour Clock",null);

				calcChoice =
					new ChoiceGroup("Daylight Savings", ChoiceGroup.POPUP);
				calcChoice.append("On",null);
				calcChoice.append("Off",null);

				// The field holds at most 4 characters, enough for "-720", and TextField.ANY
				// accepts the minus sign. A clockOffsetText longer than 4 would make this
				// constructor throw IllegalArgumentException.
				offsetField = new TextField("Fix clock time (e.g -30 to subtract 30 minutes from local time): ", owner.clockOffsetText, 4,
	   					   		 TextField.ANY);
				
				currentForm.append(clockFormatChoice);
				currentForm.append(calcChoice);
				currentForm.append(offsetField);
				
				currentForm.addCommand(saveClockCommand);
				currentForm.addCommand(cancelCommand);
				currentForm.setCommandListener(this);
				
				// check for clock settings
        		if(owner.use24HourClock) {
        			clockFormatChoice.setSelectedIndex(1, true);
        		} else {
        			clockFormatChoice.setSelectedIndex(0, true);
        		}
        		
        		// check for daylightsavings
        		if(owner.daylightSaving == 1) {
        			calcChoice.setSelectedIndex(0, true);
        		} else {
        			calcChoice.setSelectedIndex(1, true);
        		}
				
   		 	    // Set the current Form to the Display
				owner.display.setCurrent(currentForm);
			
			break;
				
			case 8:
				
				owner.showAlert(AppConstants.PRO_ONLY_MESSAGE, "Prayer Times Pro only", 2);
			
			break;
				
			case 9:
				
				owner.showAlert(AppConstants.PRO_ONLY_MESSAGE, "Prayer Times Pro only", 2);
			
			break;
				
			case 10:
				owner.showAlert(AppConstants.PRO_ONLY_MESSAGE, "Prayer Times Pro only", 2);
			
			break;
		}
	}
	

	// Item events
	public final void keyPressed(int keyCode) {
      
		// PageCanvas handles the key first; the checks below only decide whether it also opens the
		// selected entry.
		super.keyPressed(keyCode);
		int gameAction = getGameAction(keyCode);
		// No game action is 35 or 42, so the pound and star keys are matched by their key codes.
		if (keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR)
			gameAction = keyCode;
		
		// Line feed and carriage return open the item directly
		if (keyCode != 10 && keyCode != 13) {
	       	switch (gameAction) {
	    	
	       		case Canvas.FIRE:
	       		// Besides FIRE, the pound (35) and star (42) keys also open the selected item. All
	       		// other actions return.
	       		case Canvas.KEY_POUND:
	       		case Canvas.KEY_STAR:
	       			openSelectedItem();
	       			return;
	       		default:
	       			return;
	       	}
		}
		openSelectedItem();
	}
	
	/**
	 * These overrides add nothing to PageCanvas. Because openSelectedItem is private, an entry
	 * opens only through the Select command or keyPressed.
	 */
	public final void keyRepeated(int keyCode) {
		super.keyRepeated(keyCode);
	}
	
	public void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
	}
	
	public void pointerReleased(int x, int y) {
		super.pointerReleased(x, y);
	}
	
	public void pointerDragged(int x, int y) {
		super.pointerDragged(x, y);
	}
	

}

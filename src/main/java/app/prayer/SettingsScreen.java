package app.prayer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * The settings menu. Each page is a Form built on demand. Its Save command copies the form values
 * into MainCanvas fields and returns to this menu.
 */
public class SettingsScreen extends PageCanvas implements CommandListener {

	int index = 0;
	
	private MainCanvas owner2;
	/**
	 * Order matters: openSelectedItem maps positions 1 to 10 onto these ten entries in turn.
	 * Inserting an entry shifts every case.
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
	 * The Save commands share a label but are separate objects, so commandAction can tell which
	 * form issued Save.
	 */
	private final Command saveDaylightCommand   = new Command("Save", Command.SCREEN, 1);
	
	private final Command saveMethodCommand    = new Command("Save", Command.SCREEN, 1);
	
	private final Command saveAsrCommand      = new Command("Save", Command.SCREEN, 1);
	
	private final Command saveAlarmCommand      = new Command("Save", Command.SCREEN, 1);
	
	private final Command saveClockCommand      = new Command("Save", Command.SCREEN, 1);
	
	/**
	 * Cancel returns to this menu without copying any form value. Back leaves settings altogether.
	 */
	private final Command cancelCommand         = new Command("Cancel", Command.BACK, 2);
	private final Command backCommand           =  new Command("Back", Command.BACK, 2);

	private final Command gotoStartCommand     = new Command("Goto Start", Command.SCREEN, 3);
	private final Command gotoEndCommand     = new Command("Goto End", Command.SCREEN, 4);
		
	// Forms items for the setting screens
	ChoiceGroup methodChoice = null;
	ChoiceGroup clockFormatChoice = null;
	ChoiceGroup calcChoice = null;
	ChoiceGroup[] alarmToneChoices = null;
	ChoiceGroup alarmBeepChoice = null;
	TextField offsetField = null;
	
	public SettingsScreen(MainCanvas aOwner){
		
		super(aOwner);
		
		// Building the menu can run out of heap on small devices. In that case the owner shows an
		// alert instead of the error escaping.
		try {
			owner2 = aOwner;
			title = "Prayer Times Settings";
			this.addCommand(selectCommand);
			this.addCommand(backCommand);
			this.addCommand(gotoStartCommand);
			this.addCommand(gotoEndCommand);
			this.setCommandListener(this);
			
			setCommandListener(this);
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
			owner2.repaint();
			owner2.display.setCurrent(owner2);
			
		} else if(c == selectCommand) {
			openSelectedItem();
		} else if(c == cancelCommand) {
			owner2.display.setCurrent(this);
			if(owner2.needsRepaint)
				owner2.repaint();
			
		} else if(c == saveAlarmCommand) {
			
			// save and get rid of memory
			owner2.alarmBeep = alarmBeepChoice.getSelectedIndex();
			// Six prayers, matching the six choice groups built in openSelectedItem. Index 0 is No
			// Sound, 1 Alarm Tone, 2 Athan.
			for(int i=0;i<6;i++)
				owner2.alarmTones[i] = (short)alarmToneChoices[i].getSelectedIndex();
				
			// Dropped to free heap. alarmBeepChoice is kept.
			alarmToneChoices = null;
			
			// Save the alarm choices
			owner2.saveSettings(10);
			
			owner2.display.setCurrent(this);
    			
			if(owner2.needsRepaint)
				owner2.repaint();
		} else if(c == saveMethodCommand) {
			
			// check if pro version
			if(methodChoice.getSelectedIndex() == 5) {
				// Prayer Times Pro only
				owner2.showAlert(AppConstants.PRO_ONLY_MESSAGE, "Prayer Times Pro only", 2);
				return;
			}
			
			// Methods are stored 1-based, so picking "ISNA" (index 4) stores 5. Only a real change
			// marks the canvas for repaint and triggers a save.
			if(methodChoice.getSelectedIndex()+1 != owner2.prayerMethod) {
				owner2.needsRepaint = true;
				owner2.settingsChanged = true;
			}
			owner2.prayerMethod = methodChoice.getSelectedIndex()+1;
			methodChoice = null;
			
			if(owner2.settingsChanged) {
				owner2.saveSettings(6);
			}
			
			owner2.repaint();
			owner2.display.setCurrent(this);
		} else if(c == saveAsrCommand) {
			
			if(calcChoice.getSelectedIndex()+1 != owner2.asrMethod) {
				owner2.needsRepaint = true;
				owner2.settingsChanged = true;
			}
			owner2.asrMethod = calcChoice.getSelectedIndex()+1;
			methodChoice = null;
			calcChoice = null;
			
			if(owner2.settingsChanged) {
				owner2.saveSettings(6);
			}
			
			owner2.repaint();
			owner2.display.setCurrent(this);
		} else if(c == saveClockCommand) {
			owner2.needsRepaint = true;
			owner2.settingsChanged = true;
			
			// Index 0 is AM/PM, index 1 is 24 hour.
			if(clockFormatChoice.getSelectedIndex() == 0)
				owner2.use24HourClock = false;
			else
				owner2.use24HourClock = true;
			
			// calcChoice is reused on the clock form for daylight saving: "On" (index 0) stores 1,
			// "Off" stores 0.
			if(calcChoice.getSelectedIndex() == 0)
				owner2.daylightSaving = 1;
			else
				owner2.daylightSaving = 0;

			int min = 0;
			String str = "0";
			try {
				str = (String)offsetField.getString().trim();
				min = Integer.parseInt(str);
				
				// The offset is in minutes, limited to ±720 (twelve hours). An out-of-range value
				// shows an alert and leaves the form open.
				if(min > 720 || min < -720) {
					owner2.showAlert("Minutes invalid", "Entered minutes are invalid", 1);
					return;
				}
			} catch (Exception e) {
				// Fall back to no offset
				e.printStackTrace();
				// Empty or non-numeric text falls back to no offset, and the stored text becomes
				// "0". Example: "-30" stores -30, "abc" stores 0.
				str = "0";
				min = 0;
			}
			owner2.clockOffsetText = str;
			owner2.clockOffset = min;
			
			methodChoice = null;
			calcChoice = null;
			
			owner2.saveSettings(9);
			
			owner2.repaint();
			owner2.display.setCurrent(this);
			
		} else if(c == saveDaylightCommand) {
			
			// Index 0 on this form turns auto alarm on.
			if(calcChoice.getSelectedIndex() == 0)
				owner2.autoAlarm = true;
			else
				owner2.autoAlarm = false;
			
			calcChoice = null;
			
			// Save the new settings
			owner2.saveSettings(17);
			owner2.repaint();
			owner2.display.setCurrent(this);
			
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
				owner2.cityScreen = new CityScreen(owner2);
			break;
						
			case 2:
				// Gives the user an option to choose the alarm sound for each prayer
				currentForm = new Form("Alarm Settings");
				
				alarmBeepChoice = new ChoiceGroup("Alarm Beep",ChoiceGroup.POPUP);
				alarmBeepChoice.append("Beep Once",null);
				alarmBeepChoice.append("Beep 1 minute",null);
				// The stored values are used directly as indices. alarmBeep must be 0 or 1, and
				// each alarmTones entry 0 to 2, or setSelectedIndex throws.
				alarmBeepChoice.setSelectedIndex(owner2.alarmBeep, true);
				currentForm.append(alarmBeepChoice);
				
				
				alarmToneChoices = new ChoiceGroup[6];
				for(int i=0;i<6;i++) {
					// The label comes from prayerNames[i][0], so prayerNames needs at least six
					// rows.
					alarmToneChoices[i] = new ChoiceGroup(MainCanvas.prayerNames[i][0],ChoiceGroup.POPUP);
					alarmToneChoices[i].append("No Sound",null);
					alarmToneChoices[i].append("Alarm Tone",null);
					alarmToneChoices[i].append("Athan",null);
					alarmToneChoices[i].setSelectedIndex(owner2.alarmTones[i], true);
					currentForm.append(alarmToneChoices[i]);
				}
				
				currentForm.addCommand(saveAlarmCommand);
				currentForm.addCommand(cancelCommand);
				currentForm.setCommandListener(this);
				
	    	   // Set the current Form to the Display
				owner2.display.setCurrent(currentForm);
				
    			break;

			case 3:
				// Volume setting: open the athan screen
				owner2.athanScreen = new AthanScreen(owner2, true, this, 0);
				owner2.display.setCurrent(owner2.athanScreen);
    			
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
				
	    	    // prayerMethod must be 1 to 6 to map to an index in this list.
	    	    methodChoice.setSelectedIndex(owner2.prayerMethod - 1, true);
	        		
	    	   // Set the current Form to the Display
				owner2.display.setCurrent(currentForm);
				methodChoice.setSelectedIndex(owner2.prayerMethod - 1, true);
				
    			break;

			case 5:
				
				owner2.showAlert(AppConstants.PRO_ONLY_MESSAGE, "Prayer Times Pro only", 2);
				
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
				
       		 	// asrMethod must be 1 or 2.
       		 	calcChoice.setSelectedIndex(owner2.asrMethod - 1, true);
        		
       		 	// Set the current Form to the Display
				owner2.display.setCurrent(currentForm);
			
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

				// At most 4 characters, which fits "-720". ANY lets non-digits through; those are
				// handled on save.
				offsetField = new TextField("Fix clock time (e.g -30 to subtract 30 minutes from local time): ", owner2.clockOffsetText, 4,
	   					   		 TextField.ANY);
				
				currentForm.append(clockFormatChoice);
				currentForm.append(calcChoice);
				currentForm.append(offsetField);
				
				currentForm.addCommand(saveClockCommand);
				currentForm.addCommand(cancelCommand);
				currentForm.setCommandListener(this);
				
				// check for clock settings
        		if(owner2.use24HourClock) {
        			clockFormatChoice.setSelectedIndex(1, true);
        		} else {
        			clockFormatChoice.setSelectedIndex(0, true);
        		}
        		
        		// check for daylightsavings
        		if(owner2.daylightSaving == 1) {
        			calcChoice.setSelectedIndex(0, true);
        		} else {
        			calcChoice.setSelectedIndex(1, true);
        		}
				
   		 	    // Set the current Form to the Display
				owner2.display.setCurrent(currentForm);
			
			break;
				
			case 8:
				
				owner2.showAlert(AppConstants.PRO_ONLY_MESSAGE, "Prayer Times Pro only", 2);
			
			break;
				
			case 9:
				
				owner2.showAlert(AppConstants.PRO_ONLY_MESSAGE, "Prayer Times Pro only", 2);
			
			break;
				
			case 10:
				owner2.showAlert(AppConstants.PRO_ONLY_MESSAGE, "Prayer Times Pro only", 2);
			
			break;
		}
	}
	

	// Item events
	public final void keyPressed(int keyCode) {
      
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
	       		case 35:
	       		case 42:
	       			openSelectedItem();
	       			return;
	       		default:
	       			return;
	       	}
		}
		openSelectedItem();
	}
	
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

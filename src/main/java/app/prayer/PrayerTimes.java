package app.prayer;

import java.util.Date;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet entry point. It owns the single MainCanvas and routes menu commands. On destroy it
 * registers a push alarm so the system can relaunch the app for the next prayer that has a tone.
 */
public class PrayerTimes extends MIDlet implements CommandListener {
	
	/**
	 * Set in the constructor and cleared by exitApp. exitApp dereferences it, so exitApp must run
	 * at most once.
	 */
	static PrayerTimes instance;
    public  MainCanvas mainCanvas;
    public  Display display;
    
    /* Commands */
    public final Command startCommand = new Command("Start", Command.SCREEN, 1);
    public final Command infoCommand = new Command("Info", Command.SCREEN, 1);
    public final Command settingsCommand = new Command("Settings", Command.SCREEN, 2);
    public final Command qiblaCommand = new Command("Qibla Compass", Command.SCREEN, 3);
    public final Command loadCityCommand = new Command("Load City", Command.SCREEN, 4);
    public final Command saveCityCommand = new Command("Save City", Command.SCREEN, 5);
    public final Command customCitiesCommand = new Command("Custom Cities", Command.SCREEN, 6);
    public final Command calendarCommand = new Command("Prayer Calendar", Command.SCREEN, 7);
    public final Command dateConverterCommand = new Command("Date Converter", Command.SCREEN, 8);
    public final Command eventsCommand = new Command("Islamic Events", Command.SCREEN, 9);
    public final Command aboutCommand = new Command("About", Command.HELP, 30);
    public final Command minimizeCommand = new Command("Minimize", Command.SCREEN, 98);
    public final Command exitCommand = new Command("Exit", Command.SCREEN, 99);
    /**
     * Labelled "Minimize" like minimizeCommand but a separate object. This lets commandAction tell
     * the confirm step on the background form apart from the menu entry.
     */
    public final Command resumeCommand = new Command("Minimize", Command.SCREEN, 1);
    public final Command backCommand = new Command("Back", Command.BACK, 2);
    
    Form backgroundForm = null;
    
    public PrayerTimes(){
        super();
        try {
	        // Assigned first so that the static exitApp can reach this instance.
	        instance = this;
            this.mainCanvas = null;
            initialize();
        } catch (Exception e){
        	e.printStackTrace();
        }
    }
    
    private final void initialize() {
        // Add the commands to the start screen
        display = Display.getDisplay(this);
        mainCanvas = new MainCanvas(display, this);
        
        mainCanvas.addCommand(startCommand);
        mainCanvas.addCommand(exitCommand);
        mainCanvas.setCommandListener(this);
    }

    /**
     * Called by the system to indicate to a suspended application that it has been selected to return to the active state.
     * 
     */
    public final void startApp() {
        try {
        	mainCanvas.updateTimes();
        	
    			// Precedence is overlay, then dialog, then a due athan. The main screen is
    			// prepared only when none of these is pending.
    			if(mainCanvas.athanDue || mainCanvas.overlayActive || mainCanvas.dialogActive) {
    				if(mainCanvas.overlayActive) {
    					display.setCurrent(mainCanvas.overlayScreen);
    				} else if(mainCanvas.dialogActive) {
    					display.setCurrent(mainCanvas.dialogScreen);
    				} else if(mainCanvas.athanDue) {
    					mainCanvas.athanScreen = new AthanScreen(mainCanvas, false, mainCanvas.previousScreen, mainCanvas.currentPrayer);
    					
    					MainCanvas.alarmActive = false;
    					
    		            mainCanvas.prepareAthan();
    		            display.setCurrent(mainCanvas.athanScreen);
    					
    		            // Playback starts only after the athan screen has been made current.
    		            mainCanvas.startAthan();
    				}
    			} else {
						mainCanvas.prepareMainScreen();
            			mainCanvas.mainScreenShown = true;
        				// An athan screen left over from before a pause resumes its playback and
        				// stays in front of the main canvas.
        				if(mainCanvas.athanScreen != null) {
        					mainCanvas.athanScreen.resumePlayback();
        					display.setCurrent(mainCanvas.athanScreen);
        				} else {
            				display.setCurrent(mainCanvas);
        				}
    			}
    			
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Called by the system to indicate that a currently running application has been temporarily been placed in the "paused" state.
     * 
     */
    public final void pauseApp() {
    	// Only playback is paused here. The canvas timer is left running.
    	if(mainCanvas.athanScreen != null) {
    		mainCanvas.athanScreen.pausePlayback();
    	}
    }

    /**
     * Called by the system to indicate that the application has ended.
     * 
     * @param unconditional whether all resources are to be cleaned up and released or not
     * 
     */
    public final void destroyApp(boolean unconditional) {
    	
    	// Stop the athan playback...
    	if(mainCanvas.athanScreen != null)
    		mainCanvas.athanScreen.stopPlayback();
    	
    	// Cancel the timer...
    	if(mainCanvas.timer != null) {
    		// Cancelled and nulled so that no timer task fires after the app is destroyed.
    		mainCanvas.timer.cancel();
    		mainCanvas.timer = null;
    	}
    	
        // Runs last, after playback and the timer have stopped. The alarm it registers is what
        // wakes the app for the next enabled prayer.
        scheduleAlarm();
    }

    /**
     * Called by the display to inform the application that a command has been activated.
     * @param c Command is the command activated.
     * @param d Displayable is the Displayable on which the command was activated.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            try {
                exitApp();
            } catch (MIDletStateChangeException e) {
                return;
            }
            return;
        }
        // Exit is handled above this check, so the app can still quit when there is no canvas.
        if (this.mainCanvas == null)
            return;
       
        if (c == aboutCommand){
            mainCanvas.showAbout();
        } else if (c == settingsCommand) {
        	mainCanvas.showSettings();
        } else if (c == qiblaCommand) {
        	mainCanvas.showAlert("Qibla compass gives you direction of Qibla from true North as well as from the position of the Sun. This feature is only available in Prayer Times Pro for Mobiles. Check it out in our online store at www.vendor.example",
        			AppConstants.PRO_ONLY_TITLE, 2);
        } else if (c == startCommand) {
        	mainCanvas.showStart();
        } else if (c == infoCommand) {
   		 	mainCanvas.showInfo();
        } else if (c == loadCityCommand) {
        	mainCanvas.showAlert(AppConstants.PRO_ONLY_MESSAGE, AppConstants.PRO_ONLY_TITLE, 2);
        } else if (c == saveCityCommand) {
        	mainCanvas.showAlert(AppConstants.PRO_ONLY_MESSAGE, AppConstants.PRO_ONLY_TITLE, 2);
        } else if (c == dateConverterCommand) {
   		 	mainCanvas.showAlert(AppConstants.PRO_ONLY_MESSAGE, AppConstants.PRO_ONLY_TITLE, 2);
        } else if (c == customCitiesCommand) {
        	mainCanvas.showAlert(AppConstants.PRO_ONLY_MESSAGE, AppConstants.PRO_ONLY_TITLE, 2);
        } else if (c == calendarCommand) {
        	mainCanvas.showAlert(AppConstants.PRO_ONLY_MESSAGE, AppConstants.PRO_ONLY_TITLE, 2);
        } else if (c == eventsCommand) {
        	mainCanvas.showAlert(AppConstants.PRO_ONLY_MESSAGE, AppConstants.PRO_ONLY_TITLE, 2);
        } else if (c == minimizeCommand) {
        	
        	
     			// The form is rebuilt on every Minimize and dropped on resume, so it holds no heap
     			// between uses.
     			backgroundForm = new Form("Run in background");
     			backgroundForm.append("Please note: Minimizing prayer times will hide the application and run it in background to ensure you are alerted with Athan on time in case auto-alerts option is not preferred.\n\nThis is only for phones that cannot otherwise minimize applications as some can (e.g. Nokia 9x00)\n\nHowever this may not work on all phones.\n\nPlease also note that other Java applications will not run until Prayer times is closed.");
     			backgroundForm.addCommand(resumeCommand);
     			backgroundForm.addCommand(backCommand);
     			backgroundForm.setCommandListener(this);
     			
     			display.setCurrent(backgroundForm);

        } else if (c == resumeCommand) {
        	display.setCurrent(mainCanvas);
        	backgroundForm = null; // release heap memory..
        	// Waits on its own thread, so the event thread can show the canvas meanwhile.
        	new Thread() {
        		public void run() {
        			try {
        				// The canvas stays visible for one second. Then setCurrent(null) asks the
        				// device to move the app to the background.
        				Thread.sleep(1 * 1000);
        			} catch (Exception e) {

        			}
        			// Hide the application
        			display.setCurrent(null);
        		}
        	}.start();

        } else if (c == backCommand) {
   		 	display.setCurrent(mainCanvas);
        }
        
    }

    //
    // Exit handler
    //
    public static void exitApp() throws MIDletStateChangeException {
        // destroyApp must run before notifyDestroyed. The system does not call it after
        // notifyDestroyed, and the alarm would otherwise never be registered.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }    
    
    //
    // Returns the first prayer from the given slot on that has an alarm set, or -1 if none.
    //
    private int findNextEnabledSlot(int aSlot) {
    	// Each alarmTones entry is one prayer, and 0 ("No Sound") means no alarm. The search wraps
    	// around to the next day. Example: tones {0,2,0,1,0,0} from slot 2 give 3, from slot 4 give 1.
    	for(int i=aSlot;i<aSlot+mainCanvas.alarmTones.length;i++) {
    		if(mainCanvas.alarmTones[i % mainCanvas.alarmTones.length] != 0)
    			return i % mainCanvas.alarmTones.length;
    	}
    	return -1;
    }
    
    private void scheduleAlarm() {
    	
    	try {
    		mainCanvas.updateTimes();
	    	int nextPrayer = mainCanvas.currentPrayer+1;
	    	
	    	// Past the last prayer the search restarts at the first prayer of the next day.
	    	if(nextPrayer >= MainCanvas.prayerNames.length)// rolls over to next day...
	    		nextPrayer = 0;
	    	
	    	// Look for the next enabled prayer event to do alarm on...
	    	nextPrayer = findNextEnabledSlot(nextPrayer);
	    	
	        // No alarm is registered while an overlay is active, when auto alarm is off, or when
	        // no prayer has a tone.
	        if(!mainCanvas.overlayActive && mainCanvas.autoAlarm && nextPrayer != -1) {
	        	    	// registerAlarm takes this MIDlet's class name and an absolute wake-up
	        	    	// time in milliseconds. Example: an alarmDelay of 5,400,000 wakes the app
	        	    	// 90 minutes from now.
	        	    	final String str = this.getClass().getName();
	        	    	Date date = new Date();
	        	    	mainCanvas.computeAlarmDelay(nextPrayer);
	        	    	PushRegistry.registerAlarm(str, date.getTime() + mainCanvas.alarmDelay);
	        }
    	} catch (Exception e) {
    		// A failed registration only skips the alarm. Destroy still completes.
    		e.printStackTrace();
    	}
    }
    
    
}

/*
 * Shows a full screen while an alarm sound plays and, in volume mode, lets the user pick a volume
 * with the arrow keys. The constructor sets up commands and icons, then starts a thread whose run
 * calls startPlayer; that method picks the athan AMR clip or the MIDI alarm from the parent's
 * alarmTones entry for prayerIndex. End-of-media events reach playerUpdate, which may leave the
 * screen, while commands call stopPlayback, which shares the object's monitor with startPlayer.
 * The volume runs from 0 to maxLevel and reaches the VolumeControl times ten, and Stop or Save
 * writes it back to the parent.
 */
package app.prayer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class AthanScreen extends Canvas implements CommandListener,PlayerListener,Runnable{

	MainCanvas parent=null;
	private String title="Playing Athan";
	private int titleWidth=0;
	
	/**
	 * Number of volume steps; volumeLevel stays in 0..maxLevel, so level 10 becomes VolumeControl
	 * level 100.
	 */
	private int maxLevel=10;
	private int barGap=3;
	private int barHeight=0;
	/**
	 * Height of the tallest bar; drawVolumeBars splits it evenly, so each bar is 4 px taller than
	 * the last.
	 */
	private int barAreaHeight=40;
	/**
	 * Horizontal margin around the bars, split evenly to each side; drawVolumeBars may recompute
	 * it.
	 */
	private int barAreaWidth=20;
	private Image muteIcon=null;
	private Image volumeIcon=null;
	private Image currentIcon=null;
	/**
	 * Index into the parent's alarmTones, prayerNames and prayerTimes arrays.
	 */
	private int prayerIndex=-1;
	private String prayerText;
	private int prayerTextWidth=0;
	
	private Command stopCommand=new Command("Stop",Command.CANCEL,1);
	private Command cancelCommand=new Command("Cancel",Command.BACK,3);
	private Command saveCommand=new Command("Save",Command.SCREEN,2);
	
	public Player player;
	
	private boolean volumeMode=false;
	// Set by stopPlayback, so a playback thread that has not started its player yet leaves it off.
	private boolean stopped=false;
	
	private PageCanvas returnScreen=null;
	
	private int volumeLevel=0;
	private VolumeControl volumeControl=null;
	
	public AthanScreen(MainCanvas parent,boolean volumeMode,PageCanvas previousScreen,int prayerIndex) {
		this.parent=parent;
		this.prayerIndex=prayerIndex;
		setCommandListener(this);
		
		this.volumeMode=volumeMode;
		this.returnScreen=previousScreen;
		
		this.volumeLevel=parent.volumeLevel;
		
		// For example, a 176 px wide screen gives a 44 px margin.
		barAreaWidth=(parent.screenWidth / 4);

		if(!volumeMode) {
			addCommand(stopCommand);
			titleWidth=parent.font.stringWidth(title);
		}
		else {
			addCommand(saveCommand);
			addCommand(stopCommand);
			addCommand(cancelCommand);
			
			title="Volume Setting";
			titleWidth=parent.font.stringWidth(title);
		}
		
		// A failed load leaves the icon null and the screen still opens.
		try {
			muteIcon=Image.createImage("/images/mutevol.png");
			volumeIcon=Image.createImage("/images/vol.png");
		}
		catch(Exception ex) {}
		
		if(volumeLevel==0) {
			currentIcon=muteIcon;
		}
		else {
			currentIcon=volumeIcon;
		}
		
		if(!volumeMode) {
			prayerText="It's "+MainCanvas.prayerNames[prayerIndex][0]+" time";
			prayerTextWidth=parent.font.stringWidth(prayerText);
		}
		
		closePlayer();

		startPlayback();
	}
	
	// leaves this screen once the playback is over
	public void playerUpdate(Player player, String event, Object eventData) {
		try {
			if (event == PlayerListener.END_OF_MEDIA) {
				
				// When alarmBeep is 1 and the tone is not type 2, the screen stays up after the
				// media ends.
				if(parent.alarmTones[prayerIndex]==2 || parent.alarmBeep!=1) {
					closePlayer();
					clearPlayer();
					
					if(volumeMode && returnScreen!=null) {
						parent.display.setCurrent(returnScreen);
					}
					else {
						parent.display.setCurrent(parent);
					}
					
					parent.repaint();
				}
				
			}
		} catch (Exception e) {}
	}
	
	// our command listeners
	public void commandAction(Command c, Displayable d) {
		// Stop and Save both store the chosen volume; Cancel only stops playback.
		if(c==stopCommand || c==saveCommand) {
			stopPlayback();
			
			saveVolume();
			
			if(volumeMode && returnScreen!=null) {
				parent.display.setCurrent(returnScreen);
			}
			else {
				parent.display.setCurrent(parent);
			}
			
			parent.repaint();
		}
		else if(c==cancelCommand) {
			stopPlayback();
				
			if(volumeMode && returnScreen!=null) {
				parent.display.setCurrent(returnScreen);
			}
			else {
				parent.display.setCurrent(parent);
			}
			
			parent.repaint();
		}
	}
	
	// start the thread
	public void startPlayback() {
		// realize and prefetch can block, so they run on this thread rather than in the
		// constructor or the event thread.
		Thread thread=new Thread(this);
		
		thread.start();
	}
	
	public void run() {
		startPlayer();
	}

	// start Player; stopPlayback waits until a player being made has started, then closes it
	synchronized void startPlayer() {
		try {
			// first, close the existing player
			closePlayer();
			// If stopPlayback took the monitor first, stopped is already true and no player is
			// made.
			if(stopped) {
				return;
			}
			
			// Type 2 plays the athan once. Type 1 or volume mode plays the MIDI alarm. Any other
			// type stays silent. prayerIndex must index alarmTones even in volume mode.
			if(parent.alarmTones[prayerIndex]==2) {
				player =
					Manager.createPlayer(
							getClass().getResourceAsStream("/wav/athan.amr"),
							"audio/amr");
			
				player.addPlayerListener(this);
		
				player.realize();
				
				player.prefetch();
				
				volumeControl=(VolumeControl)player.getControl("VolumeControl");

				// VolumeControl takes 0 to 100, so level 7 becomes 70.
				volumeControl.setLevel(volumeLevel*10);

				player.start();
			}
			else if(parent.alarmTones[prayerIndex]==1 || volumeMode) {
				
				player =
					Manager.createPlayer(
						getClass().getResourceAsStream("/wav/alarm.mid"),
							"audio/midi");
				
					player.addPlayerListener(this);
					
					if(parent.alarmBeep==1 || volumeMode) {
						// A loop count of -1 repeats the alarm until the player is stopped or
						// closed.
						player.setLoopCount(-1);
					}
		
					player.realize();
					
					player.prefetch();
					
					volumeControl=(VolumeControl)player.getControl("VolumeControl");

					volumeControl.setLevel(volumeLevel*10);

					player.start();
			}
		} catch (Exception e) {
			// A missing resource, unsupported format or absent control leaves the screen up with
			// no sound, and a player already made is closed.
			closePlayer();
		}
	}

	// close Player
	void closePlayer() {
		try {
		if (player != null) {
				// Steps the player down one state at a time: stop leaves it PREFETCHED, deallocate
				// leaves it REALIZED, then close. Each check rereads the state, so a player in any
				// earlier state still ends up closed.
				if (player.getState() == Player.STARTED) {
					player.stop();
				}
				if (player.getState() == Player.PREFETCHED) {
					player.deallocate();
				}
				if (player.getState() == Player.REALIZED
						|| player.getState() == Player.UNREALIZED) {
					player.close();
				}
			}
		
			volumeControl=null;
			player=null;
		}
		catch(Exception ex) {
			// The references are dropped even though the player may not have been closed.
			clearPlayer();
		}
	}

	//We don't care if player was closed or not
	//set player variables to null
	public void clearPlayer() {
		volumeControl=null;
		player=null;
	}
	
	/**
	 * Being synchronized, this waits for a startPlayer call in progress to finish, so the player
	 * it closes is the one just started.
	 */
	public synchronized void stopPlayback() {
		stopped=true;
		closePlayer();
	}
	
	/**
	 * Only a started player is paused; any other state closes it instead.
	 */
	public void pausePlayback() {
		try {
			if (player != null
					&& player.getState() == Player.STARTED) {
				player.stop();
			}
			else {
				closePlayer();
			}
		} catch (MediaException e) {
			clearPlayer();
		}
	}

	public void resumePlayback() {
		try {
			// stop leaves a player PREFETCHED, so this restarts exactly what pausePlayback paused.
			if (player != null
					&& player.getState() == Player.PREFETCHED) {

				player.start();

			}
			else {
				closePlayer();
			}
		} catch (MediaException e) {
			clearPlayer();
		}

	}
	
	public void paint(Graphics g) {
		g.setColor(0xCCCCFF);
		g.fillRect(0,0,parent.screenWidth,parent.screenHeight);
		
		drawVolumeBars(g);
		
		g.setColor(0x009910);
		g.setFont(parent.font);
		// Shifting right by one halves the spare width, centering the title.
		g.drawString(title,(parent.screenWidth-titleWidth) >> 1,3,0);
	}
	
	private final void saveVolume() {
		parent.volumeLevel=volumeLevel;
		// The level goes into the parent's field before the parent is asked to save.
		parent.saveSettings(16);
	}
	
	private final void drawVolumeBars(Graphics g) {

		g.setColor(0x000000);

		// draw all the volume bars
		int barWidth=(parent.screenWidth-barAreaWidth-(maxLevel*barGap))/maxLevel;

		if(barWidth>9) {
			barWidth=9;
			
			barAreaWidth=parent.screenWidth-(maxLevel*barWidth)-(maxLevel*barGap);
			
			if(barAreaWidth<=0) {
				barAreaWidth=4;
			}
		}

		int barX=(barAreaWidth >> 1);
		// barY is the shared bottom edge of all bars, below the vertically centered bar area.
		int barY=((parent.screenHeight-barAreaHeight) >> 1)+barAreaHeight;

		barHeight=barAreaHeight/maxLevel;
		int barHeightIncrement=barHeight;

		for(int k=0;k<maxLevel;k++) {

			// Bars below the current level are filled and the rest are outlined, so level 3 shows
			// three solid bars.
			if(k<volumeLevel) {
				g.fillRect(barX,barY-barHeight,barWidth,barHeight);
			}
			else {
				g.drawRect(barX,barY-barHeight,barWidth,barHeight);
			}

			barX+=barGap+barWidth;

			barHeight+=barHeightIncrement;
		}

		// draw the volume icon
		g.drawImage(currentIcon,(parent.screenWidth-18) >> 1,(barY-30) >> 1,Graphics.TOP|Graphics.LEFT);
		
		
		if(!volumeMode) {
			// draw the prayer text
			g.setColor(0x3300FF);
			g.setFont(parent.font);
			g.drawString(prayerText,(parent.screenWidth-prayerTextWidth) >> 1,barY+10,0);
		
			// The scheduled time goes one line below the prayer text, using the parent's line
			// height.
			int athanY=barY+(parent.lineHeight+5);
			String scheduledTime="@ "+parent.prayerTimes[prayerIndex];
			g.drawString(scheduledTime,(parent.screenWidth-parent.font.stringWidth(scheduledTime)) >> 1,athanY,0);
		}
	}
	
	/**
	 * Up and right raise the level, left and down lower it, clamped to 0..maxLevel. With no
	 * player, volumeControl is null and only the bars change.
	 */
	public final void keyPressed(int keyCode) {
		int gameAction=getGameAction(keyCode);
		
		switch(gameAction) {
		
		case Canvas.UP:
		case Canvas.RIGHT:
			if(volumeLevel<maxLevel) {
				volumeLevel++;
				
				if(volumeControl!=null) {
					volumeControl.setLevel(volumeLevel*10);
				}
				
				currentIcon=volumeIcon;
				
				repaint();
			}
			break;
		case Canvas.LEFT:
		case Canvas.DOWN:
			if(volumeLevel>0) {
				volumeLevel--;
				
				if(volumeLevel==0) {
					currentIcon=muteIcon;
				}
				
				if(volumeControl!=null) {
					volumeControl.setLevel(volumeLevel*10);
				}
				
				repaint();
			}
			break;
		case Canvas.FIRE:
		case Canvas.KEY_POUND:
		case Canvas.KEY_STAR:
			break;
		}
	}
}

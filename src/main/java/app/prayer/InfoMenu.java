/*
 * Lists info topics in a one-column PageCanvas menu and opens a text Form for the chosen one. A
 * choice comes from the Select command, from Enter or the 5 key, or from the FIRE action in
 * keyPressed. showPage reads the base class position and builds a new Form each time, attaching
 * backToMenuCommand with this as listener so commandAction can return to the menu. Back on the
 * menu itself shows the main canvas again.
 */
package app.prayer;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

public class InfoMenu extends PageCanvas implements CommandListener {
	
	private MainCanvas mainCanvas;
	private Form currentForm=null;
	
	/**
	 * showPage builds pages for cases 1 to 7 in this same order; a position outside that range
	 * opens nothing.
	 */
	private String[] menuItems={"About Us","Legal Rights","Earn $$","Other Softwares","Promotion","Support","Suggestion/bugs"};

	private final Command selectCommand=new Command("Select",Command.SCREEN,1);
	/**
	 * The menu's Back leaves to the main canvas, while backToMenuCommand on each Form returns
	 * here. They are separate objects so commandAction can tell them apart.
	 */
	private final Command backCommand=new Command("Back",Command.BACK,2);
	private final Command backToMenuCommand=new Command("Back",Command.BACK,1);
	
	public InfoMenu(MainCanvas mainCanvas) {
		
		super(mainCanvas);
		
		this.mainCanvas=mainCanvas;
		
		// The base class size fields are set to the full screen before the items are given.
		height=mainCanvas.screenHeight;
		width=mainCanvas.screenWidth;
		
		this.title="About Us";

		// menu selection handling
		addCommand(selectCommand);
		addCommand(backCommand);
		
		this.setCommandListener(this);
		
		super.setItems(menuItems);
		super.setColumns(1);
	}
	
	public void paint(Graphics g) {
		super.paint(g);
	}
	
	public void commandAction(Command c, Displayable d) {
		if(c==backCommand) {
			mainCanvas.display.setCurrent(mainCanvas);
			mainCanvas.repaint();
		}
		else if(c==selectCommand) {
			showPage();
			mainCanvas.repaint();
		}
		else if(c==backToMenuCommand) {
			mainCanvas.display.setCurrent(this);
			mainCanvas.repaint();
		}
	}

	public final void keyPressed(int keyCode) {
		// The base class handles the key first, for example moving the selection, before a
		// selection key opens the current page.
		super.keyPressed(keyCode);
		int gameAction=getGameAction(keyCode);

		// enter keys and the 5 key open the selected page directly
		if(keyCode==10 || keyCode==13 || keyCode==Canvas.KEY_NUM5) {
			showPage();
		}
		else {
			switch(gameAction) {
			case Canvas.FIRE:
			case Canvas.KEY_POUND:
			case Canvas.KEY_STAR:
				showPage();
				break;
			}
		}
	}
	
	public final void keyRepeated(int keyCode) {
		super.keyRepeated(keyCode);
   	}
	
	private final void showPage() {
		
		// Each case builds a new Form and replaces currentForm, so no page is kept between visits.
		switch(this.getPosition()) {
		
		case 1:
		{
			Image infoImage=null;
			
			try {
				infoImage=Image.createImage("/images/fileicon.png");
			}
			catch(IOException ex) {}
			
			currentForm=new Form("About Prayer Times Basic");
			
			ImageItem logoItem=new ImageItem("© www.sampleapps.example",infoImage,Item.LAYOUT_NEWLINE_AFTER|Item.LAYOUT_NEWLINE_BEFORE|Item.LAYOUT_CENTER,"");
			String aboutText=new String("Prayer Times Basic v2.02\nGet instant prayer time updates and alerts for cities round the globe\nAll rights reserved. Property of www.sampleapps.example");
			String emailText=new String("Email: support@sampleapps.example");
			String urlText=new String("URL: www.sampleapps.example");
			
			currentForm.append(logoItem);
			currentForm.append(aboutText);
			currentForm.append(emailText);
			currentForm.append(urlText);
			
			// With this class as listener, Back on the Form reaches the backToMenuCommand branch
			// of commandAction.
			currentForm.addCommand(backToMenuCommand);
			currentForm.setCommandListener(this);
			
			mainCanvas.display.setCurrent(currentForm);
		}
		break;
		case 2:
		{
			currentForm=new Form("Legal Rights");
			
			String legalText=new String("sampleapps.example reserves ALL rights to this software.\n\nBy using this software you agree to abide by the End User Lisense Agreement (EULA).\n\nThis software is for sale only by sampleapps.example. You may not distribute this software to anyone without the permission and prior approval from www.sampleapps.example.\n\nFor more information please write to: support@sampleapps.example");

			currentForm.append(legalText);
			
			currentForm.addCommand(backToMenuCommand);
			currentForm.setCommandListener(this);

			mainCanvas.display.setCurrent(currentForm);
		}
		break;
		case 3:
		{		
			currentForm=new Form("Earn $$");
			
			String moneyText=new String("Become an Affiliate!\n\nIf you are interested in earning some quick $$ and wouldn't mind promoting our products on your website, write to us at support@sampleapps.example with details about yourself. All you need is an email address or a website! Your request will be considered and you'll receive a response shortly thereafter inshAllah.\n");
			
			currentForm.append(moneyText);
			
			currentForm.addCommand(backToMenuCommand);
			currentForm.setCommandListener(this);

			mainCanvas.display.setCurrent(currentForm);
		}
		break;
		case 4:
		{
			currentForm=new Form("Other Softwares");
			
			String mobileAppsRecomText=new String("Do you enjoy using Prayer Times for Mobile Phones? Check out our other popular products such as Quran Reader for Mobile phones and Hadith Reader for mobile phones:");
			String urlText=new String("URL: www.sampleapps.example");
			String quranAppText=new String("Now you can read and search through the Noble Qur'an and the Hadith of the Holy Prophet (sw) at your convenience!");
			
			currentForm.append(mobileAppsRecomText);
			currentForm.append(urlText);
			currentForm.append(quranAppText);
			
			currentForm.addCommand(backToMenuCommand);
			currentForm.setCommandListener(this);

			mainCanvas.display.setCurrent(currentForm);
		}
		break;
		case 5:
		{
			currentForm=new Form("Promote sampleapps.example");
			
			String promotionText=new String("Promote Prayer Times and other great products available at www.sampleapps.example by telling your friends and family about them.");
			
			currentForm.append(promotionText);
			
			currentForm.addCommand(backToMenuCommand);
			currentForm.setCommandListener(this);

			mainCanvas.display.setCurrent(currentForm);

		}
		break;
		case 6:
		{	
			currentForm=new Form("Support sampleapps.example");
			
			String supportText=new String("Please make sincere dua for the sampleapps.example team and remember us in your prayers.");
			
			currentForm.append(supportText);
			
			currentForm.addCommand(backToMenuCommand);
			currentForm.setCommandListener(this);

			mainCanvas.display.setCurrent(currentForm);
		}
		break;
		case 7:
		{	
			currentForm=new Form("Suggestions");
			
			String supportText=new String("If you find any problem with Prayer Times Pro, please send an email to support@sampleapps.example");
			
			currentForm.append(supportText);
			
			currentForm.addCommand(backToMenuCommand);
			currentForm.setCommandListener(this);

			mainCanvas.display.setCurrent(currentForm);
		}
		break;
		}
	}
	
	/**
	 * Pointer input goes unchanged to the base class, with no page opening added here.
	 */
	public void pointerPressed(int x,int y) {
		super.pointerPressed(x,y);
	}
	
	public void pointerReleased(int x,int y) {
		super.pointerReleased(x,y);
	}
	
	public void pointerDragged(int x,int y) {
		super.pointerDragged(x,y);
	}
}

package app.prayer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The shipped cities as a one-column list. Select takes the selected city for the main canvas;
 * Back returns to the settings list and leaves the city unchanged.
 */
public class CityScreen extends PageCanvas implements CommandListener {

	/**
	 * Row i of CITY_PLACES holds latitude, longitude (east positive) and the standard UTC offset
	 * in hours of CITY_NAMES[i]. The first city is the default on a first run.
	 */
	static final String[] CITY_NAMES = { "Makkah", "Cairo", "Istanbul", "Karachi", "New Delhi",
		"Kuala Lumpur", "Jakarta", "Sydney", "Johannesburg", "New York", "Los Angeles"
	};
	static final double[][] CITY_PLACES = {
		{ 21.4225, 39.8262, 3 }, { 30.0444, 31.2357, 2 }, { 41.0082, 28.9784, 3 },
		{ 24.8607, 67.0011, 5 }, { 28.6139, 77.2090, 5.5 }, { 3.1390, 101.6869, 8 },
		{ -6.2088, 106.8456, 7 }, { -33.8688, 151.2093, 10 }, { -26.2041, 28.0473, 2 },
		{ 40.7128, -74.0060, -5 }, { 34.0522, -118.2437, -8 }
	};

	private MainCanvas owner;

	private final Command selectCommand = new Command(AppConstants.SELECT_LABEL, Command.SCREEN, 1);
	private final Command backCommand = new Command(AppConstants.BACK_LABEL, Command.BACK, 2);

	public CityScreen(MainCanvas owner) {
		super(owner);
		this.owner = owner;
		title = "Change City";
		addCommand(selectCommand);
		addCommand(backCommand);
		setCommandListener(this);
		setItems(CITY_NAMES);
		setColumns(1);
		owner.display.setCurrent(this);
	}

	public void commandAction(Command c, Displayable d) {
		if(c == selectCommand) {
			selectCity();
		} else if(c == backCommand) {
			// a new settings list, as PageCanvas keeps one title and position for all lists
			owner.showSettings();
		}
	}

	public final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		if(getGameAction(keyCode) == Canvas.FIRE) {
			selectCity();
		}
	}

	private final void selectCity() {
		int i = getPosition() - 1;
		owner.cityName = CITY_NAMES[i];
		owner.latitude = CITY_PLACES[i][0];
		owner.longitude = CITY_PLACES[i][1];
		owner.timeZone = CITY_PLACES[i][2];
		owner.updateTimes();
		owner.saveSettings(1);
		owner.display.setCurrent(owner);
	}
}

/*
 * Draws a 6 px vertical bar at the right edge of a canvas, whose value from 1 to maxValue is the
 * current page, and maps a pointer y back to a page. setCount must come before draw, since it sets
 * maxValue, which the thumb sizes divide by, and it resets value to 1. paintBar recomputes thumbY
 * and thumbHeight from value, trackLength and maxValue on each draw, and hitThumb tests against
 * the thumb last drawn.
 */
package app.prayer;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar {
	
	private int x, y, width, height, thumbY,
					thumbHeight, trackLength, maxValue, value,
						canvasHeight, canvasWidth;
	private int startY = 0;	// top padding above the bar
	private int offset; 		// vertical offset of the thumb

	public ScrollBar(int targetWidth, int targetHeight, int topPadding) {
		
		startY = topPadding;
		canvasWidth = targetWidth;
		canvasHeight = targetHeight;
		width = 6;
		// One less than the canvas, as drawRect covers height+1 rows.
		height = (canvasHeight-1);
		x = (canvasWidth-width);
		y = startY;
		trackLength = (canvasHeight-startY)-1;
	}
	
	public void setCount(int totalItems) {	 // set the total number of pages of lists
		resize(totalItems);
	}

	private void resize(int totalItems) {
		try {
			maxValue = totalItems;
			value = 1;
			thumbY = startY;
			// Replaced by paintBar on the next draw; with canvasHeight 208 and 5 pages it is
			// 200/5+8, so 48.
			thumbHeight = ((canvasHeight - 8) / maxValue) + 8;
		}
		catch (Exception e)
		{
		}
	}

	public int getWidth() {
		
		return width;
	}

	public void setWidth(int value) {
		
		width = value;
	}

	public final void draw(Graphics g) {	 // draw scrollbar in the canvas
		paintBar(g);
	}
	
	public final void increment() {
		
		if(value>=maxValue){
			return;
		}
		value++;
	}
	
	public final void setValue(int v) {
		// Values above maxValue are ignored and leave value unchanged.
		if(v>maxValue){
			return;
		}
		value=v;
	}
	
	public final void decrement() {
		if((value-1)<=0){
			return;
		}
		value--;
	}
	public void setOffset(int value) {
		offset = value;
	}

	public int getOffset() {
		return offset;
	}

	public void setHeight(int value) {
		height = value;
	}
	
	public int getTrackLength() {
		return trackLength;
	}
	
	public int getThumbLength() {
		return thumbHeight;
	}

	public int getScrollRange() {
		// Track minus one page's share: 207 px over 5 pages gives 207-41, so 166.
		int chunk =(trackLength / maxValue);
		return (trackLength - chunk);
	}
	
	public void clearOffset() {
		offset = 0;
	}

	public final void resetPosition(boolean keepPosition) {
		value = 1;
	}
	
	public boolean hitThumb(int px, int py){
		if( px >= x && py >= thumbY && py <= thumbY+thumbHeight ){
			return true;
		}
		return false;
	}
	
	public boolean inTrack(int px, int py){// checks only the x location
		if( px >= x){
			return true;
		}
		return false;
	}
	
	public int valueAt(int py) {
		
		if(maxValue == 1)
			return 1;
		if(py >= canvasHeight)
			return maxValue;
		if(py <= 0)
			return 1;
		
		// A press on the thumb keeps the current page.
		if( (py >= thumbY && py <= thumbY+thumbHeight) || py >= canvasHeight )
			return value;
		
		// Proportional mapping: py 100 on a 207 px track with 5 pages gives 500/207+1, so 3.
		int i= ((py*maxValue)/trackLength)+1;

		if(i>maxValue)
			i=maxValue;
		
		return i;
	}

	private void paintBar(Graphics g) {
			// set to white so the outline and fill can be painted later
			g.setColor(0xFFFFFF);
			g.fillRect(x, y, width - 1, height);
			
			g.setColor(0);
			g.drawRect(x, y, (width-1), height);
			
			fillGradient(g, new int[]{0x4F4F4F, 0xA9A9A9, 0xCCCCCC, 0xCCCCCC, 0, 0}, 
							x+1, y+1, x+width-1, y+height-1);
			 
			/* calculate the thumb's height */
			thumbHeight = (trackLength / maxValue);
			if(( value -1)<=0){
				thumbY = (startY + offset);
			} else {
				// Thumb moves down one page's share per page: value 3 of 5 on 207 px gives
				// 2*207/5, so 82.
				thumbY = (startY + offset + (((value-1) * trackLength) / maxValue));
			}
			// Clips the thumb at the bar's bottom edge.
			if ((thumbY+thumbHeight) > (height)) {
				thumbHeight = (height - thumbY);
			}
			
			// paint the scrollbar thumb
			g.setColor(0);
			g.drawRect(x, thumbY, (width), (thumbHeight));
			fillGradient(g, new int[]{0x99CCFF,
									  0x3399FF,
									  0x3366CC,
									  0x003366,
									  0,
									  0x003333
									  }, 
							x+1, thumbY+1, x+width-1, thumbY+thumbHeight-1);
			g.setColor(0x99CCFF);
			g.drawLine(x+1, thumbY+1, x+width-2, thumbY+1);
			
			g.setColor(0x3399FF);
			g.drawLine(x+2, thumbY+2, x+width-3, thumbY+2);
			
			g.setColor(0x003366);			
			g.drawLine(x+2, thumbY+thumbHeight-1, x+width-2, thumbY+thumbHeight-1);
			
			g.setColor(0x99CCFF);
			g.drawLine(x+2, thumbY+(thumbHeight>>1), x+width-3, thumbY+(thumbHeight>>1));
			if((thumbY+(thumbHeight>>1))-2>thumbY+1){
				g.drawLine(x+2, thumbY+(thumbHeight>>1)-2, x+width-3, thumbY+(thumbHeight>>1)-2);
				g.drawLine(x+2, thumbY+(thumbHeight>>1)+2, x+width-3, thumbY+(thumbHeight>>1)+2);
			}			
	
	}

	/**
	 * Draws one vertical line per x from minX to maxX, taking colors in order, so colors needs at
	 * least maxX-minX+1 entries.
	 */
	public void fillGradient(Graphics g, int[] colors, int minX, int minY, int maxX, int maxY) {
		int x1 = minX;
		int i = 0;
		for (; x1 <= maxX; x1++) {
				g.setColor(colors[i]);
			    g.drawLine(x1, minY, x1, maxY);				    
			i++;
		}
	}

}

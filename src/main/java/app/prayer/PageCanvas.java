/*
 * Shows a titled, numbered list of strings in one or two columns, split into pages, with a
 * highlight bar on the selected item and a ScrollBar at the right edge that shows the page. The
 * first paint runs layout once to measure fonts, choose the column count and size the pages; paint
 * draws nothing until setItems supplies an array. Key and pointer handlers change the 1-based
 * position or currentPage, updateCursor derives page and highlight from position, and paint draws
 * the rows of currentPage. In two columns odd-numbered items sit on the left and even ones on the
 * right.
 */
package app.prayer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class PageCanvas extends GameCanvas implements CommandListener {
	private MainCanvas owner;
	private int columns=2;
	private int sampleWidth=0, itemsPerPage, rightX, secondX;
	public int width, height, titleHeight;
	private int titleLineHeight;
	int halfNumberWidth=0;
	public int textX, scrollBarWidth, lineHeight;
	private int topY, bottomY, cursorX, cursorY;
	public static int numberWidth=0;
	private int numberX, currentPage, totalPages, titleWidth, contentBottom=0, pressedItem=0;
	public int fontSize=Font.SIZE_SMALL;
	public Font bodyFont,boldFont,titleFont;
	public ScrollBar scrollBar;
	public static String title=null;
	/**
	 * Static, so the selected item number is shared by every instance; the constructor resets it
	 * to 1.
	 */
	public static int position, savedPosition;
	public String[] items=null;
	public boolean dragging=false, scrollPressed=false;
	private boolean wrapped=false;
	private static char[] wrapFlags;
	private static short[] itemPages;
	private static short[] pageEnds;
	private static short[] itemLines;
	boolean laidOut=false;
	
	public PageCanvas(MainCanvas owner) {
		// Passing false keeps key events flowing to keyPressed and keyRepeated.
		super(false);
		this.owner=owner;
		position = 1;
		itemsPerPage = 1;
		currentPage = 1;
	}

	public final void setItems(String[] items) {
		this.items = items;
	}
	
	public final void refresh() {
		repaint();
	}
		
	/**
	 * Runs once from paint, after which laidOut stays true, so a new item array or font size is
	 * only measured after laidOut is set back to false.
	 */
	private final void layout(Graphics g){
		try{
			bodyFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,fontSize);
			boldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,fontSize);
			width = getWidth(); height = getHeight();
			sampleWidth = bodyFont.stringWidth("10 1st of ramadan long enough");
			halfNumberWidth = (bodyFont.stringWidth("37"))>>1;
			scrollBar = new ScrollBar(width, height, 0);
			scrollBarWidth = scrollBar.getWidth();
			String s= "10 Zakah on Commercial assets  12 Zakah on Commercial assetss";
			columns=2;
			// Two columns need the sample pair plus 5 px to fit beside the scroll bar on a screen
			// at least 176 px wide; otherwise one column.
			int rowWidth = bodyFont.stringWidth(s)+5;
			if(width < 176 || rowWidth > width-scrollBarWidth)
				columns = 1;
			titleFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
			titleLineHeight = titleFont.getHeight();
			titleWidth = titleFont.stringWidth(title);
			lineHeight = bodyFont.getHeight();
			titleHeight = boldFont.getHeight();
			numberWidth= bodyFont.stringWidth("15");
			bottomY = (height-(titleLineHeight+2));
			topY = (titleLineHeight+2);
			// Rows per page; a remainder of at least lineHeight-1 px counts as one more row. With
			// bottomY 190 and lineHeight 13 this is 14 rows, as 190%13 is 8.
			itemsPerPage = bottomY/lineHeight;
			if((bottomY %lineHeight)>= (lineHeight-1))
				itemsPerPage++;
			numberX = 5;
			textX = numberX+numberWidth+2;
			// X of the right column's number. With width 240, textX 19 and a 6 px bar this is
			// 120+9-2-6, so 121.
			rightX= (width>>1)+(textX>>1)-2-scrollBarWidth;
			secondX = rightX+numberWidth+2;
			// Rounds up to whole pages; in two columns pages count rows of two, the last row maybe
			// half full. With 115 items and 14 rows, 58/14 is 4 and 56 < 58, so there are 5 pages.
			if(columns==1){
				totalPages = items.length/itemsPerPage;
				if(totalPages * itemsPerPage < items.length)
					totalPages++;
			} else { 
				totalPages = ((items.length+1)/2)/itemsPerPage;
				if(totalPages * itemsPerPage < (items.length+1)/2)
					totalPages++;
			}
			currentPage = 1;
			position = 1;
			// Every layout starts again at item 1 on page 1.
			updateCursor();
			int x=0,y=topY,line=0,page=0;
			// Items are measured one by one only when the sample string overflows the text area.
			// itemPages, wrapFlags and itemLines must hold at least items.length entries.
			if(sampleWidth >= (width-scrollBarWidth-5)-textX){
				for(x=0;x<items.length;x++) {
					// Each item that is too wide takes two lines; a page closes at pageEnds[page]
					// = x+1 when the next line would pass height-topY.
					itemPages[x] = (short)page;
					if(bodyFont.stringWidth(items[x]) >= (width-scrollBarWidth-5)-textX){
						wrapFlags[x]= (char)1;
						itemLines[x]= (short)line;
						y+=(lineHeight << 1);
						line++;line++;
						if((y+lineHeight) > height-topY){
							pageEnds[page] = (short)(x+1);
							y = topY;
							page++;
							line=0;
						}
					} else {
						wrapFlags[x]= 0;
						y+=lineHeight;
						itemLines[x]= (short)line;
						line++;
						if((y+lineHeight) > height-topY){
							pageEnds[page] = (short)(x+1);
							y = topY;
							page++;
							line=0;
						}
					}
				}
				// After the loop x equals items.length, the end of the last page.
				pageEnds[page+1] = (short)x;
				totalPages = page+1;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Set even after an exception, so a failed layout is not retried.
		laidOut=true;
	}
	
	public void setColumns(int cols) {
		columns = cols;
	}
			
	public void paint(Graphics g) {
		try{
			if(items != null){
				if(!laidOut)
					layout(g);
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, width, height);
				g.setColor(0x009910);
				g.setFont(titleFont);
				g.drawString(title,((width-titleWidth)>>1),1,0);
				// In two columns a page holds itemsPerPage<<1 items: page 3 with 14 rows starts at
				// index 56, showing items 57 to 84.
				int start = (currentPage - 1)*(itemsPerPage<<1);
				if(columns==1)
					start =(currentPage - 1)*(itemsPerPage);
				int idx=start,tot=0;
				int y = topY;
				// The loop runs once per row and idx steps by columns, so a page draws
				// itemsPerPage rows.
				int end = start + itemsPerPage;
				g.setFont(bodyFont);
				updateCursor();
				g.setColor(0xFFCC33);
				if(columns==1)
					g.fillRect(cursorX, cursorY, width-4-scrollBarWidth, lineHeight);
				else 
					g.fillRect(cursorX, cursorY, rightX-4, lineHeight);	
				g.setColor(0x009910);		
				for(int x = start; x < end; x++) {
					if(tot > (itemsPerPage<<1) ) break;
					try{
						g.setColor(0);
						// An index past the array throws and ends the loop, which stops the last,
						// short page.
						g.drawString(items[idx],textX,y,0);
						if(columns==2){
							try{
								g.drawString(items[idx+1], secondX, y, 0);
								g.drawString(String.valueOf(idx+2),rightX,y,0);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						g.setColor(0x009910);
						g.drawString(String.valueOf(idx+1), numberX, y, 0);
					}catch(Exception e){
						break;
					}
					idx+=columns;
					tot+=columns;
					y+=lineHeight;
					
					// Bottom of the last drawn row; pointer handlers ignore taps at or below it.
					contentBottom = y;
				}
				g.setColor(0);
				g.setFont(bodyFont);
				// setCount resets the bar's value to 1, so setValue must follow it to show the
				// current page.
				scrollBar.setCount(totalPages);
				scrollBar.setValue(currentPage);
				scrollBar.draw(g);
			}
		}catch(Exception e){e.printStackTrace();}
	}

	public final int getPosition() {
		return position;
	}
	
	/**
	 * UP and DOWN move by one row (columns items) and wrap between the last and first item; LEFT
	 * and RIGHT switch column within a row.
	 */
	public void keyPressed(int keyCode) {
		try{
			int tpos;
			switch (getGameAction(keyCode)) {
				case UP:
					if(wrapped){
						if(((position-1) > 0) && (itemPages[(position-1)-1] == itemPages[(position-1)])){
							if(wrapFlags[(position-1)-1]==1)
								cursorY -= (lineHeight <<1);
							else
								cursorY -= lineHeight;
						} else {
							if((position-1) <= 0){
								currentPage = itemPages[items.length-1]+1;
							} else {
								currentPage = itemPages[(position-1)-1]+1;
							}
							tpos = 0;
							if(currentPage != 1)
								tpos = pageEnds[currentPage-2];
							int tpos1 = pageEnds[currentPage-1]-1;
							if(tpos1 <= 0 )tpos1 = items.length;
							cursorY = (topY+(lineHeight>>1))-6;
							for(int x=tpos;x<tpos1;x++){
								if(wrapFlags[x]==1)
									cursorY+=(lineHeight << 1);
								else
									cursorY+=lineHeight;
							}
						}
					} else {
						if(cursorY-lineHeight < ((topY+(lineHeight>>1))-6)){ // scroll up
							cursorY = bottomY + 6;
							--currentPage;
							if(currentPage < 1){
								// Wrapping from page 1: position is set one row past the end so
								// the subtraction below lands on the last item in the same column.
								// With 115 items in two columns, the left column gives 117-2=115.
								if(cursorX==0)
									position=items.length+columns;
								else
									position=(items.length-1)+columns;
								// With an even count the last item is on the right: 116 items give
								// 117-2=115 on the left and 118-2=116 on the right.
								if(columns==2 && items.length%2==0)
									position+=(cursorX==0) ? -1 : 1;
								currentPage = totalPages;
							}
						} else {
							cursorY-=lineHeight;
						}
					}
					position-=columns;
					// Falls back to the last item.
					if(position <= 0)
						position = items.length;
					scrollBar.decrement();
					// updateCursor then recomputes page and cursorY from position, replacing the
					// values set above.
					if(!wrapped)
						updateCursor();
					repaint();
					break;
				case DOWN:
					// Last item number on the current page: with 14 rows in two columns, page 2
					// ends at 28*2=56; clamped below to items.length.
					tpos = (itemsPerPage << (columns-1)) * currentPage;
					if(wrapped)
						tpos=pageEnds[currentPage-1];
					if(tpos ==0)tpos = items.length;
					if(tpos > items.length) tpos = items.length;
					if(position+columns <= tpos){
						if(wrapped){
							if(wrapFlags[position-1]==1)
								cursorY+=(lineHeight <<1);
							else
								cursorY+=lineHeight;
						} else {
							cursorY+=lineHeight;
						}
					}
					else {
						cursorY = (topY + (lineHeight >> 1))-6;						
						++currentPage;
						if(currentPage > totalPages) {
							// Past the last page, position is set so the addition below gives 1 or
							// 2 and the column is kept.
							if(cursorX ==0)
								position=1-columns;
							else
								position=2-columns;
							currentPage = 1;
						}
					}
					position+=columns;
					scrollBar.increment();
					if(!wrapped)
						updateCursor();
					repaint();
					break;
				case LEFT:
					if(columns >1 && cursorX!=0){
						cursorX = 0;
						position--;
						repaint();
					}
					break;
				case RIGHT:
					// Only moves right when an item exists to the right.
					if(columns >1 && (position+1) <= items.length && cursorX==0){
						cursorX=secondX-4-2-numberWidth;
						position++;
						repaint();
					}
					break;	
			}
		} catch(Exception e){e.printStackTrace();}
	}
	
	public void keyRepeated(int keyCode) {
		int action = getGameAction(keyCode);
		// Only vertical moves repeat while held.
		if (action == UP || action == DOWN ) {
			keyPressed(keyCode);
		}	
	}
	
	public final void goFirst(){
		cursorY = (topY+(lineHeight>>1))-6;
		currentPage = 1;
		// Keeps the right column when an even item is selected.
		if(columns == 2 && position % 2 ==0)
			position = 2;
		else
			position = 1;
		repaint();
	}
	
	public final void goLast(){
		cursorY = bottomY+6;
		currentPage = totalPages;
		// paint's call to updateCursor recomputes page and highlight from this position.
		position = items.length;
		if(wrapped)
			currentPage = itemPages[items.length-1]+1;
		repaint();
	}
	
	public void commandAction(Command command, Displayable displayable) {
		
	}
	
	/**
	 * Recomputes currentPage and the cursor from position. With two columns and 14 rows, position
	 * 31 gives 31>>1=15 and 15/14=1; since 14 < 15 the page becomes 2. Then posInPage=31-28=3 and
	 * the row is 2, so cursorY is topY+lineHeight.
	 */
	public final void updateCursor(){
		try{
			if(columns == 2 && ((currentPage - 1)*(itemsPerPage<<1)) == items.length-1){
				position++;
			}
			if(position > items.length) position = items.length;
			cursorY = topY; cursorX = 0;
			if((position % 2) ==0 && columns == 2)
				cursorX = secondX-4-2-numberWidth;
			else
				cursorX=0;
			currentPage = (position>>(columns-1)) / itemsPerPage;
			if( ((currentPage * itemsPerPage) < position/columns) || (currentPage * itemsPerPage) == (position/columns)
				&& position % columns !=0)
				++currentPage;
			if(currentPage ==0) currentPage = 1;
			int posInPage = position - ((currentPage - 1)*(itemsPerPage<<(columns-1)));
			int row = 0;
			if(posInPage!=0){
				row = posInPage>>(columns-1);
				if(row<<(columns-1) < posInPage)
					row++;
			}
			// row is 1-based, so the first row stays at topY.
			cursorY += lineHeight * (row-1);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private int cursorYOf(int pos){
		int y = (topY+(lineHeight>>1))-6;
		// row of the item within the current page
		int row = (pos - ((currentPage - 1) * (itemsPerPage << (columns - 1)))) >> (columns - 1);
		// one row less in single-column mode or when the right column is selected
		if(cursorX > 0 || columns == 1) row--;
		return y + lineHeight * row;
	}

	// resolves a screen point (px,py) into the 1-based item number under it;
	// in two-column mode also moves cursorX to the tapped column unless dragging
	private int itemAt(int px, int py){
		int idx = 1;
		int y = (topY+(lineHeight>>1))-6;
		int row = 1; // 1-based row within page
		// walk rows until py falls inside [y, y+lineHeight]
		while(y <= height && !(py >= y && py <= y + lineHeight)){
			y += lineHeight;row++;
		}
		if(columns==1){
			idx = (currentPage - 1) * itemsPerPage + row;
		} else if(columns==2){
			// On page 1 a tap on row 3 gives item 6 here, or 5 in the left column.
			idx = (currentPage - 1) * (itemsPerPage << 1) + (row << 1); // item in the right column of the row
			if(px >= secondX-4-2-numberWidth){
				if(!dragging)cursorX = secondX-4-2-numberWidth;
			} else {
				idx-=1; // item in the left column
				if(!dragging)cursorX = 0;
			}
		}
		return idx;
	}

	public void pointerPressed(int x, int y){
		// pressed on the scrollbar thumb
		if(scrollBar.hitThumb(x, y)){
			scrollPressed = true;
		}
		// tapping the text list: select the item under the pointer and
		// remember it for the release
		if(!scrollBar.inTrack(x, y) && y > topY && y < contentBottom){
			pressedItem = itemAt(x, y);
			position = pressedItem;
			updateCursor();
			repaint();
		}
	}

	public void pointerReleased(int x, int y){
		scrollPressed = false;
		if(scrollBar.inTrack(x, y)){ // released over the scrollbar track
			// Keeps the offset within the page and moves to the page under y: position 31 on page
			// 2 of 14 two-column rows is offset 3, and page 4 gives 84+3=87, clamped to the last
			// item.
			int pos = position;
			if(position>= (currentPage-1)*(itemsPerPage<<(columns-1)))
				pos = position - ((currentPage-1)*(itemsPerPage<<(columns-1)));
			currentPage = scrollBar.valueAt(y);
			scrollBar.setValue(currentPage);
			position = (currentPage-1)*(itemsPerPage<<(columns-1))+pos;
			if(position > items.length)position=items.length;
			repaint();
		} else if(!scrollBar.inTrack(x, y) && y > topY && y < contentBottom){
			// released over the text list on the item that was pressed: select it
			if(itemAt(x, y) == pressedItem){
				position = pressedItem;
				cursorY = cursorYOf(position);
				updateCursor();
			}
			repaint();
		}
		dragging = false;
	}

	public void pointerDragged(int x, int y){
		dragging=true;
		//from scroll bar
		if( scrollPressed){
			// Outside the canvas height the drag only repaints.
			if(!(y>0 && y<height)){repaint();return;}
			int pos = position;
			if(position>= (currentPage-1)*(itemsPerPage<<(columns-1)))
				pos = position - ((currentPage-1)*(itemsPerPage<<(columns-1)));
			int val = scrollBar.valueAt(y);
			// Still on the same page, so nothing changes and no repaint happens.
			if(currentPage == val){ // scrollbar not changed
				return;
			} else {
				currentPage = val;
				scrollBar.setValue(currentPage);
				position = (currentPage-1)*(itemsPerPage<<(columns-1))+pos;
				if(position > items.length)position=items.length;
			}
		}
		repaint();
	}
	 
}

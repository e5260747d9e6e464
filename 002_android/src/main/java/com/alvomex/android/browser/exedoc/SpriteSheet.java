package com.alvomex.android.browser.exedoc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implements SpriteSheets for animations.
 */
public final class SpriteSheet {
	/**
	 * Optional header marker. If the first int equals it, one byte is skipped and a height byte is
	 * read before the frame count.
	 */
	private static int MAGIC = 0xA1B1C1D1;

	private Bitmap[] frames;
	private int height;
	private char[] chars;
	private byte[] widths;

	// Function: findIndex
	private int findIndex(char ch) {
		// Binary search over chars, which readFrom sorts. Characters not found map to the last
		// index, so with chars {'a','b','c'}, 'b' gives 1 and 'z' gives 2.
		int l = -1;
		int r = chars.length;

		while(r - l > 1) {
			int m = (r + l) / 2;
			if(chars[m] < ch) {
				l = m;
			} else {
				r = m;
			}
		}

		return (r == chars.length || chars[r] != ch) ? chars.length - 1 : r;
	}
	/**
	 * Getter for frame height
	 * 
	 * @return height as integer value
	 */
	public final int getHeight() {
		return this.height;
	}

	// Function: load
	public final void load(int id) throws IOException {		
		byte[] data = ExeDocController.loadBlob(id);
		if(data != null) {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		readFrom(dis);
			dis.close();
			dis = null;
			bais = null;  
		}
	}

	/**
	 * Draws an array of frames in a row as a sprite.
	 * @param g canvas to draw on
	 * @param frames array of frames to draw (refer to this.frames array for its index)
	 * @param x horizontal position coordinate inside of draw area
	 * @param y vertical position coordinate inside of draw area
	 */
	public final void draw(Canvas g, int[] frames, int x, int y) {
		// -1 entries and frames without a bitmap are skipped without moving x. Drawn frames
		// advance x by their width.
		for(int ix = 0; ix < frames.length; ix++) {
			int frame = frames[ix];
			if (frame == -1) continue;
                        if (this.frames[frame] == null) continue;
			g.drawBitmap(this.frames[frame], x, y, null);
			x += this.widths[frame];
		}
	}

	// Function: readFrom
	protected final void readFrom(DataInputStream dis) throws IOException {
		// Layout: optional [marker, byte, height byte], then count, then count pairs of (char,
		// width byte), then image length and image bytes.
		int num = dis.readInt();
		if(num == SpriteSheet.MAGIC) {
			dis.readByte();
			this.height = dis.readByte();
			num = dis.readInt();
		}
		this.chars= new char[num];
		this.frames= new Bitmap[num];
		this.widths= new byte[num];
		for(int ix= 0; ix < num; ix++) {
			this.chars[ix]= dis.readChar();
			// Widths are signed bytes. Frames with width 0 or less get no bitmap.
			this.widths[ix]= dis.readByte();
		}
		// Ahora saca el bitmap.
		int size= dis.readInt();
		byte[] data= new byte[size];
		dis.read(data, 0, size);
		Bitmap map= BitmapFactory.decodeByteArray(data,0,size);
		if(map != null) {
			// The decoded image height replaces any height taken from the header.
			this.height= map.getHeight();
			map.getWidth();
			int pos= 0;
			for(int ix= 0; ix < num; ix++) {
				int width= this.widths[ix];
				if(width > 0) {
					int tam= width * this.height;
					int[] pixels= new int[tam];
					// Frames are cut left to right in file order, and pos is the x offset. Widths
					// 5, 0, 7 start at x 0 and 5.
					map.getPixels(pixels, 0, width, pos, 0, width, this.height);
					try{
						this.frames[ix]= Bitmap.createBitmap(pixels, 
							width, this.height, map.getConfig());
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					pos += width;
					pixels = null;
				}				
			}
			data = null;
			// Y ahora a ordenarlos --> este sort está muy mal hecho.
			for(int ix= 0; ix < num; ix++) {
				for(int iy= ix+ 1; iy < num; iy++) {
					if(this.chars[iy] < this.chars[ix]) {
						char aux= this.chars[ix];
						this.chars[ix]= this.chars[iy];
						this.chars[iy]= aux;
						byte auxb= this.widths[ix];
						this.widths[ix]= this.widths[iy];
						this.widths[iy]= auxb;
						Bitmap temp= this.frames[ix];
						this.frames[ix]= this.frames[iy];
						this.frames[iy] = temp;
					}
				}
			}
		}
	}

	// Function: toIndices
	public final int[] toIndices(String text) {
		int num = text.length();
		int[] indices = new int[num];

		// Characters not in the sheet map to the last frame.
		for(int ix = 0; ix < num; ix++) indices[ix] = findIndex(text.charAt(ix));

		return indices;
	}

	/**
	 * This method is used to obtain the width of a selected String.
	 * 
	 * @param text string used for width measuring
	 * @return width as integer
	 */
	public final int measureWidth(String text) {
		int num = text.length();
		int result = 0;

		for(int ix = 0; ix < num; ix++) {
			char ch = text.charAt(ix);
			int frame = findIndex(ch);
			result += this.widths[frame];
		}

		return result;
	}
}

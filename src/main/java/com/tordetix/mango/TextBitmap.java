/*
 * Draws one string at a time into a shared white-on-black ARGB_8888 bitmap and hands its raw
 * pixels to native code. It also answers text-size queries using glyph-class rules.
 * createTextBitmap must run first. It picks the Paint whose line height fits the requested pixel
 * height and allocates the bitmap and canvas. DrawTextBitmap, setFontHeight, getTextHeight and the
 * getTextWidth variants all read that static state. The width variants size CJK ideographs, a
 * fixed set of punctuation, spaces and digits from reference glyphs, then add any per-string extra
 * from charWidthAddition. Helpers split text into lines bounded by a pixel width and height.
 */
package com.tordetix.mango;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.tordetix.android.Platform;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedList;

public class TextBitmap {
	private static TextProperty        	textProperty;
	private final static int         	ALIGNLEFT = 49;
	private final static int         	ALIGNRIGHT = 50;
	private final static int         	ALIGNCENTER = 51;
	private static int					s_width;
	private static int					s_height;
	private static String				s_fontname;
	private static int					s_curFontSize;
	/**
	 * Line height of the current paint, bottom minus top of its integer font metrics.
	 * DrawTextBitmap uses it to place the baseline.
	 */
	private static int					s_curFontHeight;
	/**
	 * Shared drawing state; paint, canvas and bitmap stay null until createTextBitmap runs.
	 */
	private static Paint				paint;
	private static Canvas				canvas;
	private static	Bitmap				bitmap;
	/**
	 * Size of a block of wrapped lines; totalHeight is per-line height times line count, so 3
	 * lines of 16 px give 48.
	 */
	private static class TextProperty {
	    int maxWidth;
	    int heightPerLine;
	    int totalHeight;
	    String[] lines;

	    TextProperty(int w, int h, String[] lines) {
	        this.maxWidth = w;
	        this.heightPerLine = h;
	        this.totalHeight = h * lines.length;
	        this.lines = lines;
	    }
	}


	// hands the bitmap pixels to native code
	private native static void nativeInitBitmapDC(int width, int height, byte[] pixels);

	
	/**
	 * Tries text sizes 5 to 99 and keeps the largest whose bottom-to-top line height does not
	 * exceed height. For example, if size 18 first measures 21 px against a limit of 20, the loop
	 * stops and size 17 is returned. If no size exceeds the limit, i ends at 100 and size 99 is
	 * used.
	 */
	protected static Paint chooseBestPaintFor(String fontname, int height) {
		int i;
	    for (i = 5; i < 100; ++i) {
	        Paint paint = newPaint(fontname, i, ALIGNLEFT);
	        FontMetricsInt fm = paint.getFontMetricsInt();
	        int h = fm.bottom - fm.top;
	        if (h > height) {
	            break;
	        }
	    }	    
	    // i is the first size that overflowed, so one less is the last size that fitted.
	    return newPaint(fontname, i-1, ALIGNLEFT);
	}
	
	/**
	 * fontsize is used as the pixel line-height limit, not as a text size. The bitmap keeps width
	 * and height until this method is called again.
	 */
	public static void createTextBitmap(String fontname, int fontsize, int alignment, int width, int height) {		
		s_fontname = fontname;
		s_curFontSize = fontsize;
		paint = chooseBestPaintFor(fontname, fontsize);
		FontMetricsInt fm = paint.getFontMetricsInt();
		s_curFontHeight = fm.bottom - fm.top;
		s_width = width;
		s_height = height;
		
		bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		// Black background; glyphs are drawn in white, so the pixel data carries text coverage on
		// black.
		bitmap.eraseColor(Color.BLACK);
		canvas = new Canvas(bitmap);
		return ;
	}
	
	/**
	 * Refits the paint to a new line height with the same font; the bitmap and its size are left
	 * unchanged.
	 */
	public static void setFontHeight(int height) {
		
		paint = chooseBestPaintFor(s_fontname, height);
		FontMetricsInt fm = paint.getFontMetricsInt();
		s_curFontHeight = fm.bottom - fm.top;
	}

	public static void DrawTextBitmap(String text) {		
		FontMetricsInt fm = paint.getFontMetricsInt();
		// Because s_curFontHeight is bottom minus top, this equals -top. The baseline sits so the
		// tallest glyph reaches row 0, which holds only while paint matches the one
		// s_curFontHeight was measured from.
		int yoffset = s_curFontHeight - fm.bottom;
		int xoffset = 0;
		// Clears the previous string so each call sends only the current text.
		bitmap.eraseColor(Color.BLACK);
		// A lone space draws nothing, yet the cleared bitmap is still sent to native code below.
		if  (!" ".equals(text)) {		
			paint.setColor(Color.WHITE);
			canvas.drawText(text,xoffset,yoffset,paint);
		}
		// Native code receives the whole bitmap on every draw, not just the text area.
		initNativeObject(bitmap);
		return ;
	}

	//计算原始的字符宽度
	public static int getTextWidth(String text){
	  // Returns an adjusted pixel width. A single char gets a fixed width: the reference glyph's
	  // width above 255, a reduced value for a space, or its own bounds, each plus 1. Longer text
	  // starts from its whole-string bounds.
	  int width = 0;
	  Rect bounds = new Rect();
	  if (text.length() == 1) {
		if (text.charAt(0) > 255) {
		  paint.getTextBounds("测", 0, "测".length(), bounds); 
		  width = bounds.width() ;
		} else if (text.charAt(0) == 32) {
		  paint.getTextBounds("测", 0, "测".length(), bounds); 
		  // A space gets half the reference glyph width minus 5. For example, a 24 px reference
		  // gives 12 - 5 = 7, then 8 after the +1 below.
		  width = bounds.width()/2-5 ;
		} else {
		  paint.getTextBounds(text, 0, text.length(), bounds); 
		  width = bounds.width() ;
		}
		
		width = width +1;
	  } else {
		paint.getTextBounds(text, 0, text.length(), bounds);	
		width = bounds.width();
		// Spaces are counted by comparing the length with and without them. Each one adds half the
		// reference width minus 4, and each remaining char below 255 adds 2 px.
		String spaceReplacedText = text.replace(" ", "");
		
		paint.getTextBounds("测", 0, "测".length(), bounds); 
		int spaceWidth = bounds.width()/2-4;
		width = width + spaceWidth * (text.length() - spaceReplacedText.length());
		for (int charIndex=0; charIndex<spaceReplacedText.length(); charIndex++) {		
			if (spaceReplacedText.charAt(charIndex) < 255) {
				width = width + 2;
			}
		}
	  }

	  // Extra width is keyed on the exact string, so "ab" and "a" are looked up separately.
	  if (charWidthAddition.containsKey(text)) {
	  	width += charWidthAddition.get(text);
	  }

	  return width ;
	}

	/**
	 * Single chars get fixed widths by class: CJK ideograph range, the listed punctuation codes,
	 * Hangul ranges, space and digits. Longer text sums per-char widths instead of using
	 * whole-string bounds. The result is rounded up to an even number.
	 */
	public static int getTextWidth1(String text) {
	  Rect bounds = new Rect();	
	  int width = 0;
	  paint.getTextBounds(text, 0, text.length(), bounds);	
	  width = bounds.width();
	  if (text.length() == 1) {
	    char ch = text.charAt(0);
	    if (ch >= 0x4e00 && ch < 0x9eaf) {
	      paint.getTextBounds("测", 0, "测".length(), bounds); 
	      width = bounds.width() +2;
	    } else if (ch == 0xFF0C || ch == 0x3002 || ch == 0xff1f ||
	               ch == 0x3010 || ch == 0x3011 || ch == 0xff08 ||
	               ch == 0xff09 || ch == 0xff01 || ch == 0xff1a) {
	      paint.getTextBounds("中", 0, "中".length(), bounds); 
	      width = bounds.width();
	    } else if ((ch >= 0xAC00 && ch < 0xD7AF) || (ch >= 0x1100 && ch < 0x11FF) || (ch >= 0x3130 && ch < 0x318F) ||
	                 (ch >= 0xA960 && ch < 0xA97F) || (ch >= 0xD7B0 && ch < 0xD7FF)) {
	      // A Hangul char takes the larger of its own width and a fixed reference char's width,
	      // plus 2.
	      Rect tempBounds = new Rect();
	      paint.getTextBounds(text, 0, 1, tempBounds);
	      paint.getTextBounds("\ubefb", 0, 1, bounds);
	      int temp_width = bounds.width(); 
		  
	      width = (temp_width < tempBounds.width() ? tempBounds.width() : temp_width) + 2;
	    } else if (ch == 32) {
	      paint.getTextBounds("测", 0, "测".length(), bounds); 
	      width = bounds.width();
	    } else if (ch >= '0' && ch <='9') {
	      paint.getTextBounds("8", 0, 1, bounds); 
	      width = bounds.width();
	    }
	  } else {//text.length() > 1
	    int chineseWidth = bounds.width();

	    int symbolWidth = 0;
	    int spaceWidth = 0;
	    int charNumberWidth = 0;
	    int recordX = 0;
	    int chineseCount = 0;

	    paint.getTextBounds("测", 0, "测".length(), bounds); 
	    // Inside strings, an ideograph advances the reference width plus 3 (this +2 and the +1 in
	    // the loop). A space advances the bare reference width.
	    chineseWidth = bounds.width()+2;
	    spaceWidth = bounds.width();
	    paint.getTextBounds("中", 0, "中".length(), bounds);
	    symbolWidth = bounds.width();
	    paint.getTextBounds("8", 0, 1, bounds); 
	    charNumberWidth = bounds.width();

	    // Any char outside the listed classes is measured alone by its own bounds.
	    for (int charIndex=0; charIndex<text.length(); charIndex++) {
	      char ch = text.charAt(charIndex);

	      if (ch >= 0x4e00 && ch < 0x9eaf) {
	      recordX = recordX + chineseWidth+1;
	      chineseCount++;
	      } else if (ch == 0xFF0C || ch == 0x3002 || ch == 0xff1f ||
	                 ch == 0x3010 || ch == 0x3011 || ch == 0xff08 ||
	                 ch == 0xff09 || ch == 0xff01 || ch == 0xff1a) {
	        recordX = recordX + symbolWidth + 1;
	      } else if (ch == 32) {
	        recordX = recordX + spaceWidth;
	      } else if (ch >= '0' && ch <= '9') {
	        recordX = recordX + charNumberWidth;
	      } else {
	        char[] tempCh = new char[1];
	        tempCh[0] = ch;
	        paint.getTextBounds(tempCh, 0, tempCh.length, bounds); 
	        recordX = recordX + bounds.width();
	      }
	    }

	    // With two or more ideographs, one pixel is taken back from the sum.
	    if (chineseCount >= 2) {
	      recordX -= 1;
	    }
	    width=recordX;
	  }
	  
	  if (charWidthAddition.containsKey(text)) {
	  	width += charWidthAddition.get(text);
	  }
	  // Odd totals are bumped by one, e.g. 37 becomes 38.
	  if (width%2 != 0){
		  width=width+1;
	  }

	  return width;
	}

	/**
	 * Same scheme as getTextWidth1 with different single-char values. An ideograph gets the
	 * reference width plus 1, a space uses the digit-8 width, and any other char its own bounds. A
	 * single-char result outside 0..150 becomes 0, and the final total is kept at 0 or above.
	 */
	public static int getTextWidth2(String text){
	  Rect bounds = new Rect();	
	  int width = 0;
	  paint.getTextBounds(text, 0, text.length(), bounds);	
	  width = bounds.width();
	  if (text.length() == 1) {
	    char ch = text.charAt(0);
	    if (ch >= 0x4e00 && ch < 0x9eaf) {
	      paint.getTextBounds("测", 0, "测".length(), bounds); 
	      width = bounds.width() +1;
	    } else if (ch == 0xFF0C || ch == 0x3002 || ch == 0xff1f ||
	               ch == 0x3010 || ch == 0x3011 || ch == 0xff08 ||
	               ch == 0xff09 || ch == 0xff01 || ch == 0xff1a) {
	      
	      paint.getTextBounds("中", 0, "中".length(), bounds); 
	      width = bounds.width();
	    } else if ((ch >= 0xAC00 && ch < 0xD7AF) || (ch >= 0x1100 && ch < 0x11FF) || (ch >= 0x3130 && ch < 0x318F) ||
	                 (ch >= 0xA960 && ch < 0xA97F) || (ch >= 0xD7B0 && ch < 0xD7FF)) {
	      Rect tempBounds = new Rect();
	      paint.getTextBounds(text, 0, 1, tempBounds);
	      paint.getTextBounds("\ubefb", 0, 1, bounds);
	      int temp_width = bounds.width();
	      width = (temp_width < tempBounds.width() ? tempBounds.width() : temp_width) + 2;
	    } else if (ch == 32) {
	      paint.getTextBounds("8", 0, 1, bounds); 

	      width = bounds.width() ;
	    } else if (ch >= '0' && ch <='9') {
	      
	      paint.getTextBounds("8", 0, 1, bounds); 
	      width = bounds.width();
	    } else {//字母
	      paint.getTextBounds(text, 0, 1, bounds);
	      width = bounds.width();
	    }

	    // Only single-char results are range-checked here; multi-char totals are only floored at 0
	    // at the end.
	    if (width < 0 || width > 150) {
	      width = 0;
	    }
	  } else {
	    int chineseWidth = bounds.width();

	    int symbolWidth = 0;
	    int spaceWidth = 0;
	    int charNumberWidth = 0;
	    int recordX = 0;
	    int chineseCount = 0;

	    paint.getTextBounds("测", 0, "测".length(), bounds); 
	    chineseWidth = bounds.width()+2;
	    spaceWidth = bounds.width();
	    paint.getTextBounds("中", 0, "中".length(), bounds);
	    symbolWidth = bounds.width();
	    paint.getTextBounds("8", 0, 1, bounds); 
	    charNumberWidth = bounds.width();

	    for (int charIndex=0; charIndex<text.length(); charIndex++) {
	      char ch = text.charAt(charIndex);

	      if (ch >= 0x4e00 && ch < 0x9eaf) {
	      recordX = recordX + chineseWidth+1;
	      chineseCount++;
	      } else if (ch == 0xFF0C || ch == 0x3002 || ch == 0xff1f ||
	                 ch == 0x3010 || ch == 0x3011 || ch == 0xff08 ||
	                 ch == 0xff09 || ch == 0xff01 || ch == 0xff1a) {
	        recordX = recordX + symbolWidth + 1;
	      } else if (ch == 32) {
	        recordX = recordX + spaceWidth;
	      } else if (ch >= '0' && ch <= '9') {
	        recordX = recordX + charNumberWidth;
	      } else {
	        char[] tempCh = new char[1];
	        tempCh[0] = ch;
	        paint.getTextBounds(tempCh, 0, tempCh.length, bounds); 
	        recordX = recordX + bounds.width();
	      }
	    }

	    if (chineseCount >= 2) {
	      recordX -= 1;
	    }
	    width=recordX;
	  }
	  
	  if (charWidthAddition.containsKey(text)) {
	  	width += charWidthAddition.get(text);
	  }
	  if (width%2 != 0){
		  width=width+1;
	  }
	  if (width<0){
		  width=0;
	  }
	  return width;
	}
	
	/**
	 * Height of the first char's bounds only, so text must be non-empty.
	 */
	public static int getTextHeight(String text){
		Rect bounds = new Rect();	
		paint.getTextBounds(text, 0, 1, bounds);	
		return bounds.height();
	}

	public static int getFontHeight(){
		return  s_curFontHeight ;
	}

	/**
	 * Measures with a separate Paint of the given font and size, leaving the shared paint
	 * untouched. Width starts from the first char, adds half the reference width minus 4 per
	 * space, and adds 2 per digit 1. The result is returned as "width,height".
	 */
	public static String getTextSizeWithFont(String text, String name, int size){
		Paint paint = newPaint(name, size, ALIGNLEFT);
		
		Rect bounds = new Rect();	
		paint.getTextBounds(text, 0, 1, bounds);	
		int width= bounds.width();
		
		int i;
	    String strText = text.replaceAll(" ", "");
	    if (strText.length()!=text.length()) {
	      paint.getTextBounds("测", 0, "测".length(), bounds); 
	      int spaceWidth = bounds.width()/2-4;
	      width = width + spaceWidth * (text.length() - strText.length());
	    } 
	    
	    String strText1 = text.replace("1", "");
	    if (strText1.length()!=text.length()) {	
	      for (i = 0; i < text.length() -  strText1.length(); i++) {	        	
	        width = width + 2;
	      }
	    } 

		// When the text has a space, bounds was last filled by the reference glyph, so the height
		// is that glyph's; otherwise it is the first char's.
		return width + "," + bounds.height();
	}
	
	/**
	 * Maps an alignment code to an x offset within width w: 0 for left and unknown codes, w/2 for
	 * center, w for right. For example, w = 120 centered gives 60.
	 */
	private static int computeX(Paint paint, String s, int w, int align) {
        switch (align) {
            case ALIGNLEFT:
                w = 0;
                break;
                
            case ALIGNCENTER:
                w = w / 2;
                break;
                
            case ALIGNRIGHT:
                break;
                
            default:
                w = 0;
                break;
        } // end switch

        return w;
    }
	
	/**
	 * Line height comes from descent minus ascent. When maxWidth is 0 the block width is the
	 * widest measured line; otherwise it is maxWidth itself.
	 */
	private static TextProperty computeTextProperty(String text, Paint paint, int maxWidth, int maxHeight) {
        FontMetricsInt fm = paint.getFontMetricsInt();        
        int w;
        String[] lines;
        int h = (int) Math.ceil(fm.descent - fm.ascent);

        lines = splitString(text, maxHeight, maxWidth, paint);
        if (maxWidth == 0)
        {
            int max = 0;
            for (String line : lines) {
                int temp = (int) Math.ceil(paint.measureText(line, 0, line.length()));
                if (temp > max) {
                    max = temp;
                }
            }

            w = max;
        }
        else
        {
            w = maxWidth;
        }

        return new TextProperty(w, h, lines);
    }
	
	/**
	 * Splits on newlines, wraps lines wider than maxWidth, and caps the line count at maxHeight
	 * divided by line height.
	 */
	private static String[] splitString(String source, int maxHeight, int maxWidth, Paint paint) {
        FontMetricsInt fm = paint.getFontMetricsInt();
        int maxNumLines;
        String[] lines = source.split("\\n");
        LinkedList<String> strList;

        maxNumLines = (int) Math.ceil(fm.descent - fm.ascent);

        // For example, 50 / 16 gives 3 lines. A maxHeight below one line height gives 0, which
        // means no cap.
        maxNumLines = maxHeight / maxNumLines;

        if (0 != maxWidth) {
            strList = new LinkedList<String>();
            for (String line : lines) {
                int temp = (int) Math.ceil(paint.measureText(line));
                if (temp > maxWidth) {
                    strList.addAll(divideStringWithMaxWidth(paint, line, maxWidth));
                } else {
                    strList.add(line);
                }

                // Stops reading source lines once the cap is reached. One wrapped line can still
                // push the list past it, hence the trim below.
                if (maxNumLines > 0 && strList.size() >= maxNumLines) {
                    break;
                }
            }

            if (maxNumLines > 0 && strList.size() > maxNumLines) {
                while (strList.size() > maxNumLines) {
                    strList.removeLast();
                }
            }

            // change list to array
            lines = new String[strList.size()];
            strList.toArray(lines);
        } else if (maxNumLines > 0 && lines.length > maxNumLines) {
            strList = new LinkedList<String>();
            for (int i = 0; i < maxNumLines; ++i) {
                strList.add(lines[i]);
            }

            // change list to array
            lines = new String[strList.size()];
            strList.toArray(lines);
        }

        return lines;
    }
	
	/**
	 * Walks end forward and measures content[start, end) until it reaches width, then emits a line
	 * and restarts from the new start. Whatever is left after the loop becomes the last line.
	 */
	private static LinkedList<String> divideStringWithMaxWidth(Paint paint, String content, int width) {
		
		int len = content.length();
		LinkedList<String>	strList = new LinkedList<String>();
        int start = 0;

        for (int end = 1; end <= len; end++) {
            int lineWidth = (int) Math.ceil(paint.measureText(content, start, end));

            if (lineWidth >= width) {
                // Prefers to break at the last space after the line's first char; otherwise it backs
                // off one char when over width (unless the line is that one char), or cuts exactly
                // when the width matches.
                int wrapPos = content.substring(0, end).lastIndexOf(" ");
                if (wrapPos > start) {
                    strList.add(content.substring(start, wrapPos));
                    // The next line starts at the space, so the space is measured as part of it.
                    end = wrapPos;
                } else if (lineWidth > width && end - 1 > start) {
                    strList.add(content.substring(start, end - 1));
                    end--;
                } else {
                    strList.add(content.substring(start, end));
                }
                start = end;
            }
        } // end for

        // The tail that never reached the width limit is kept as the final line.
        if (start < len) {
            strList.add(content.substring(start));
        }

        return strList;  
	}
	
	/**
	 * Paint is white and antialiased. A path ending in ".ttf" loads from the main activity's
	 * assets; null uses the default face; any other name is treated as a family name.
	 */
	private static Paint newPaint(String fontNamePath, int fontSize, int align) {
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setTextSize(fontSize);
        p.setAntiAlias(true);        
        
        Typeface normalFont = null;
        if(fontNamePath != null && fontNamePath.endsWith(".ttf"))
		{
        	 try
                {
                    p.setTypeface(Typeface.createFromAsset(Platform.mainActivity.getAssets(), fontNamePath));
                }catch(Exception e)
                {
                	Log.e("TextBitmap", "error to create ttf type face: " + fontNamePath);
                	normalFont = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                	p.setTypeface(normalFont);
                }
		}
        else if(fontNamePath == null)
        {
        	normalFont = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        	p.setTypeface(normalFont);
        }
        else
        {
			p.setTypeface(Typeface.create(fontNamePath, Typeface.NORMAL));
        }
        
        switch (align) {
            case ALIGNCENTER:
                p.setTextAlign(Paint.Align.CENTER);
                break;
            case ALIGNLEFT:
                p.setTextAlign(Paint.Align.LEFT);
                break;
            case ALIGNRIGHT:
                p.setTextAlign(Paint.Align.RIGHT);
                break;
            default:
                p.setTextAlign(Paint.Align.LEFT);
                break;
        }
        
        return p;
    }
	
	/**
	 * Puts a single space on each empty line, e.g. "a\n\nb" becomes "a\n \nb" and "" becomes " ".
	 * The new space goes at i, which equals j whenever the newline opens an empty line.
	 */
	private static String refactorString(String str) {
		
		// protect the empty string
		if(str.compareTo("") == 0)
			str = " ";
		
		StringBuilder buffer = new StringBuilder(str);
	    int i = 0, j;
	    for (;;) {
	        j = buffer.indexOf("\n", i);
	        if (j == -1)
	            break;
	        if (j == 0 || buffer.charAt(j-1) == '\n') {            
	            buffer.insert(i, " ");
	            i = j + 2;
	        } else {	            	            
	            i = j + 1;
	        }
	        
	        if (i > buffer.length()) {
	            break;
	        }
	        
	        if (j == buffer.length()) {
	            break;
	        }
	    }	    
	    
	    return buffer.toString();
	}
	/**
	 * Nothing reaches native code when there is no bitmap.
	 */
	private static void initNativeObject(Bitmap bitmap) {
		// send bitmap data to c++

		byte[] data = getPixels(bitmap);
		if (data == null) {
			return;
		}
		
		nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(), data);			
		
	}
	
	/**
	 * Copies four bytes per pixel in native byte order. A 64 by 32 bitmap yields 8192 bytes.
	 */
	private static byte[] getPixels(Bitmap bitmap) {
	    if (bitmap != null) {
	      // copy the raw ARGB_8888 pixels in native byte order
	      byte[] array = new byte[bitmap.getWidth() * bitmap.getHeight()
	          * 4];
	      ByteBuffer buffer = ByteBuffer.wrap(array);
	      buffer.order(ByteOrder.nativeOrder());
	      bitmap.copyPixelsToBuffer(buffer);
	      return array;
	    }
	    return null;
	  }
	
	/* extra width per text, added to the measured widths */
	public static HashMap<String, Integer> charWidthAddition = new HashMap<String, Integer>();	
}

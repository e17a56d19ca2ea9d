/*
 * Decodes compressed bitmaps and raw bitmaps into an int array, one int per pixel, holding either
 * an 8-bit palette index or a value from Utilities.convertToRgb. parseCompressed reads one order
 * byte at a time and splits it into an opcode and a length. It then hands off to the run and image
 * helpers, which all write through the shared cursor fields _lineStart and _linePos. Each helper
 * calls advanceToNextLineIfNecessary before writing. Rows are filled from the last row of out
 * upward to row 0, and after the first decoded row, background and foreground pixels are derived
 * from the row decoded just before. Each parse call resets the cursor and colour fields, so calls
 * on one instance must not overlap.
 */
package com.fenreto.rdplib;

import java.util.Arrays;

public class JavaBitmapProcessor
{

	 public static final int BLACK_COLOR = 0;
	
	/**
	 * Output pixels of the current call, indexed row*width+column; decoding fills rows from the
	 * last one toward row 0.
	 */
	private int[] mOut = null;
	  
	/*
	 * * foreground run order  
	 * * background run order  */
	public static final int BG_RUN = 0x00;
	public static final int FG_RUN = 0x01;
	public static final int FG_BG_IMAGE = 0x02;
	public static final int COLOR_RUN = 0x03;
	public static final int COLOR_IMAGE = 0x04;
	public static final int SET_FG_FG_RUN = 0x0C;
	public static final int SET_FG_FG_BG = 0x0D;
	public static final int DITHERED_RUN = 0x0E;

	/* mega-mega order types */
	public static final int MEGA_MEGA_BG_RUN = 0xF0;
	public static final int MEGA_MEGA_FG_RUN = 0xF1;
	public static final int MEGA_MEGA_FGBG = 0xF2;
	public static final int MEGA_MEGA_COLOR_RUN = 0xF3;
	public static final int MEGA_MEGA_CLR_IMG = 0xF4;
	public static final int NOT_USED_RESERVED = 0XF5;
	public static final int MEGA_MEGA_SET_FG_RUN = 0xF6;
	public static final int MEGA_MEGA_SET_FGBG = 0xF7;
	public static final int MEGA_MEGA_DITHER = 0xF8;

	/* semi op codes */
	public static final int WHITE_CODE = 0xFD;
	public static final int BLACK_CODE = 0xFE;
	public static final int SPECIAL_FGBG_CODE_1 = 0xF9;
	public static final int SPECIAL_FGBG_CODE_2 = 0xFA;
	public static final int SPECIAL_FGBG_CODE_3 = 0xFB;
	public static final int SPECIAL_FGBG_CODE_4 = 0xFC;

	/* mega fg / bg order types */
	public static final int MEGA_FG_BG_IMAGE =0x02;
	public static final int MEGA_COLOR_RUN = 0x03;
	public static final int MEGA_COLOR_IMAGE = 0x04;
	public static final int SET_FG_MEGA_FG_RUN = 0x0C;
	public static final int SET_FG_MEGA_FG_BG = 0x0D;
	public static final int MEGA_DITHERED_RUN = 0x0E;
	public static final int MEGA_FG_RUN = 0x01;
	public static final int MEGA_BG_RUN = 0x00;

	public static final int START_LOSSY = 0xFF;
	

	/**
	 * Pixel written by WHITE_CODE; set per call to 0xff at 8 bits per pixel and 0xffffff at any
	 * other depth.
	 */
	private int _whiteColor;
	private int _width = 0;
	private int _height = 0;
	private int _bitsPerPixel = 0;
	/**
	 * Bytes consumed per colour value in the input, rounded up: 8 gives 1, 15 or 16 give 2, 24
	 * gives 3.
	 */
	private int _bytesPerPixel = 0;
	// beginning of the current line
	private int _lineStart = 0;
	// position in the current line
	private int _linePos = 0;
	//start of the previous line; -1 if no prev line (first line)
	private int _prevLineStart = -1;
	/**
	 * Opcode of the order being decoded and of the one before it; bgRun compares the two to detect
	 * back-to-back background runs.
	 */
	private int _opcode = -1;
	private int _prevOpcode = -1;
	
	//The current foreground color
	private int _foregroundColor = BLACK_COLOR;

	/**
	 * Scratch colours filled by getColor1 and getColor2 for colour runs, dithered runs and each
	 * colour-image pixel.
	 */
	private int _color1 = BLACK_COLOR;
	private int _color2 = BLACK_COLOR;
	
	  public JavaBitmapProcessor() {
	  }

	  /**
	   * Decodes one compressed bitmap from buffer at offset into out and returns the offset just
	   * past the last order read. Decoding stops only once row 0 is full, so the stream must
	   * describe exactly width*height pixels; running past the top row makes
	   * advanceToNextLineIfNecessary throw.
	   */
	  @SuppressWarnings("fallthrough")
	  public int parseCompressed(ReceivingBuffer buffer, int offset, int width, int height, int bitsPerPixel, int[] out) throws RdplibException {

	  	int value;
	  	int length;

	  	int new_offset = offset;

	  	mOut = out;

	  	_width = width;
	  	_height = height;

	  	_bitsPerPixel = bitsPerPixel;
	  	_bytesPerPixel = (_bitsPerPixel + 7) / 8;

	  	// The first decoded row goes to the last row of out, and each row advance moves this start
	  	// back by width; example: width 4 and height 3 give row starts 8, 4, 0.
	  	_lineStart = _width * (_height - 1);
	  	_linePos = 0;

	  	// With no previous row yet, first-row background is 0 and foreground is the plain
	  	// foreground colour rather than an XOR.
	  	_prevLineStart = -1;
	  	_opcode = -1;
	  	_prevOpcode = -1;
	  	_color1 = 0;
	  	_color2 = 0;

	  	// The foreground colour starts as white on every call and changes only when a
	  	// set-foreground order supplies one.
	  	if (8 == bitsPerPixel) {
	  		_foregroundColor = 0xff;
	  		_whiteColor = 0xff;
	  	} else {
	  		_foregroundColor = 0xffffff;
	  		_whiteColor = 0xffffff;
	  	}
	  	do
	  	{
	  		value = buffer.get8(new_offset);
	  		new_offset += 1;

	  		//Regular Order header codes
	  		//+------------------------------------------------------------------------------------
	  		//									 regular code mask
	  		//	  7		  6		  5		  4		  3		  2		  1		  0
	  		//+-------+-------+-------+-------+-------+-------+-------+-------+
	  		//|	0		  0	|	class code	  |	  code Specific data	  |
	  		//+-------+-------+-------+-------+-------+-------+-------+-------+
	  		//
	  		//+-----------------------------------------------------------------------------------------
	  		//	   mega code mask
	  		//	   7		  6		  5		  4		  3		  2		  1		  0
	  		//	+-------+-------+-------+-------+-------+-------+-------+-------+
	  		//	|	  1		 1	|	  class code	  |	  code Specific data	  |
	  		//	+-------+-------+-------+-------+-------+-------+-------+-------+
	  		//
	  		//+---------------------------------------------------------------------
	  		//	 semi code mask
	  		//	  7		  6		  5		  4		  3		  2		  1		  0
	  		//+-------+-------+-------+-------+-------+-------+-------+-------+
	  		//|	1		 1	|	 1		  1	|	class code	  |	 dontCare   |
	  		//+-------+-------+-------+-------+-------+-------+-------+-------+
	  		//
	  		//+---------------------------------------------------------------------------
	  		//special mega code mask
	  		// 7		 6		  5		  4		  3		  2		  1		  0
	  		//+-------+-------+-------+-------+-------+-------+-------+-------+
	  		//|	1		 1	|	 1		  1	|	1		  1	|  class code	  |
	  		//+-------+-------+-------+-------+-------+-------+-------+-------+	  		
	  		//
	  		if (0xc0 != (value & 0xc0)) {
	  			// Bytes below 0xC0 carry a 3-bit opcode and a 5-bit length; example: 0x45 gives
	  			// opcode 2 (FG_BG_IMAGE) with length 5.
	  			_opcode = (value >> 5) & 0x07;// 3 bits code
	  			
	  			length = value & 0x1f; // 5 bits run

	  			if (length > 0) {
	  				switch (_opcode) {

	  					case BG_RUN:
	  						bgRun(length);
	  						break;
	  					case FG_RUN:
	  						fgRun(length);
	  						break;
	  					case FG_BG_IMAGE:
	  						// Here the length counts mask bytes, so a length of 5 becomes 40
	  						// pixels.
	  						length *= 8;
	  						new_offset = fgBgImage(buffer, new_offset, length);
	  						break;
	  					case COLOR_RUN:
	  						new_offset = getColor1(buffer.getArray(), new_offset);
	  						colorRun(_color1, length);
	  						break;
	  					case COLOR_IMAGE:
	  						new_offset = colorImage(buffer, new_offset, length);
	  						break;
	  					case 0x05: // SPECIAL_FGBG_2 not implemented yet
	  						break;
	  					default:
	  						throw new RdplibException("Unrecognized 3-bit opcode encountered while decompressing a bitmap: " + _opcode);
	  				}
	  			}
	  			else // mega  for op codes 0 - 5 ( FG/BG 6 is never seen)
	    		{
	    			// In the mega form the next byte plus 32 is the length, since 1–31 fit in the
	    			// header; FG/BG images instead use the byte plus 1 as a pixel count.
	    			length = buffer.get8(new_offset);
	    			new_offset +=1;

	    			switch( _opcode )
	    			{

					    case BG_RUN:
					    	length += 32;
					    	bgRun(length);
		
					    	break;
					    case FG_RUN:
					    	length += 32;
					    	fgRun(length);
		
					    	break;
					    case FG_BG_IMAGE:
					        length += 1;
					    	new_offset = fgBgImage( buffer, new_offset, length);
		
					    	break;
					    case COLOR_RUN:
					    	length += 32;
					    	new_offset = getColor1(buffer.getArray(), new_offset);
					    	colorRun( _color1, length);
		
					    	break;
					    case COLOR_IMAGE:
					    	length += 32;
					    	new_offset = colorImage( buffer, new_offset, length);
		
					    	break;
					    case 0x05: // SPECIAL_FGBG_2 not implemented yet
					    	break;
					    default:
					    	throw new RdplibException ("Unrecognized 3-bit opcode encountered  in  mega run while decompressing a bitmap: " + _opcode );
	    			}
	    		}
	  		}
	  		else if ( 0xf0  != (value & 0xf0) )
	  		{
	  			// Bytes 0xC0–0xEF carry a 4-bit opcode and a 4-bit length; example: 0xD2 sets a
	  			// foreground colour and draws 16 FG/BG pixels from two mask bytes.
	  			_opcode = (value >> 4) & 0x0f;// 4 bits code
	  			length = value & 0x0f;	 // 4 bits run

	  			if ( length > 0 )
	  			{
	  				switch( _opcode )
	  				{

						case SET_FG_FG_RUN:
							// The colour bytes follow the header and the colour stays in effect
							// for later foreground pixels in this call.
							new_offset = getForegroundColor(buffer, new_offset);
							fgRun(length);
		
							break;
					    case SET_FG_FG_BG:
					    	new_offset = getForegroundColor(buffer, new_offset);
					        length *= 8;
					        new_offset = fgBgImage( buffer, new_offset, length);
		
					        break;
					    case DITHERED_RUN:
					    	new_offset = getColor1(buffer.getArray(), new_offset);
					    	new_offset = getColor2(buffer.getArray(), new_offset);
					    	biColorRun( _color1, _color2, length);
		
					    	break;
					    default:
					    	throw new RdplibException ("Unrecognized 4-bit opcode encountered while decompressing a bitmap: " + _opcode);
	  				}
	  			}
	  			else // mega  for op codes 0xc - 0xe
	  			{
	  				// In the mega form the length is the next byte plus 16 for runs, or plus 1 as
	  				// a pixel count for the FG/BG image.
	  				length = buffer.get8(new_offset);
	  				new_offset += 1;
	  				switch( _opcode )
	  				{
					    case SET_FG_MEGA_FG_RUN:
					    	length += 16;
					    	new_offset = getForegroundColor(buffer, new_offset);
					    	fgRun(length);
		
					    	break;
					    case SET_FG_MEGA_FG_BG:
					    	new_offset = getForegroundColor(buffer, new_offset);
					    	length +=1;
					    	new_offset = fgBgImage( buffer, new_offset, length);
		
					        break;
					    case MEGA_DITHERED_RUN:
					    	length += 16;
					    	new_offset = getColor1(buffer.getArray(), new_offset);
					    	new_offset = getColor2(buffer.getArray(), new_offset);
					    	biColorRun( _color1, _color2, length);
		
					    	break;
					    default:
					    	throw new RdplibException ("Unrecognized 4-bit opcode encountered  in  mega run while decompressing a bitmap: " + _opcode);
	  				}
	  			}
	  		}
	  		else // special or Mega-Mega for op codes F0 - FF
	  		{

	  			// Bytes 0xF0–0xFF are whole opcodes with no embedded length.
	  			_opcode = value;
	  			switch (_opcode) {
	  				case SPECIAL_FGBG_CODE_1:
	  					// The special codes read no mask byte from the stream; mask 0x03 makes the
	  					// first two pixels foreground and the other six background.
	  					fgBgImageChunk(0x03, 8);
	  					break;
	
	  				case SPECIAL_FGBG_CODE_2:
	  					fgBgImageChunk(0x05, 8);
	  					break;
	
	  				case SPECIAL_FGBG_CODE_3:
	  					fgBgImageChunk(0x07, 8);
	  					break;
	
	  				case SPECIAL_FGBG_CODE_4:
	  					fgBgImageChunk(0x0f, 8);
	  					break;
	
	  				case WHITE_CODE:
	  					// The advance must come before the write so that a pixel following a full
	  					// row lands at the start of the next row.
	  					advanceToNextLineIfNecessary();
	
	  					/* TODO - this assumes w and h >= 1 */
	  					mOut[_lineStart + _linePos] = _whiteColor;
	  					_linePos += 1;
	  					break;
	
	  				case BLACK_CODE:
	  					advanceToNextLineIfNecessary();
	
	  					/* TODO - this assumes w  h >= 1 */
	  					mOut[_lineStart + _linePos] = BLACK_COLOR;	
	  					_linePos += 1;
	  					break;
	  				default:
	  					switch (_opcode) {
	  						case MEGA_MEGA_BG_RUN:

	  							// The 16-bit length is used as is, with no added base.
	  							length = buffer.get16LsbFirst(new_offset);
	  							new_offset += 2;
	  							bgRun(length);
	  							break;

	  						case MEGA_MEGA_FG_RUN:

	  							length = buffer.get16LsbFirst(new_offset);
	  							new_offset += 2;
	  							fgRun(length);
	  							break;

	  						case MEGA_MEGA_FGBG:
	  							length = buffer.get16LsbFirst(new_offset);
	  							new_offset += 2;
	  							new_offset = fgBgImage(buffer, new_offset, length);
	  							break;

	  						case MEGA_MEGA_COLOR_RUN:

	  							length = buffer.get16LsbFirst(new_offset);
	  							new_offset += 2;
	  							new_offset = getColor1(buffer.getArray(), new_offset);
	  							colorRun(_color1, length);
	  							break;

	  						case MEGA_MEGA_CLR_IMG:

	  							length = buffer.get16LsbFirst(new_offset);
	  							new_offset += 2;
	  							new_offset = colorImage(buffer, new_offset, length);
	  							break;

	  						case NOT_USED_RESERVED:
	  							break;

	  						case MEGA_MEGA_SET_FG_RUN:

	  							length = buffer.get16LsbFirst(new_offset);
	  							new_offset += 2;
	  							new_offset = getForegroundColor(buffer, new_offset);
	  							fgRun(length);
	  							break;

	  						case MEGA_MEGA_SET_FGBG:

	  							length = buffer.get16LsbFirst(new_offset);
	  							new_offset += 2;
	  							new_offset = getForegroundColor(buffer, new_offset);
	  							new_offset = fgBgImage(buffer, new_offset, length);
	  							break;

	  						case MEGA_MEGA_DITHER:

	  							length = buffer.get16LsbFirst(new_offset);
	  							new_offset += 2;
	  							new_offset = getColor1(buffer.getArray(), new_offset);
	  							new_offset = getColor2(buffer.getArray(), new_offset);
	  							biColorRun(_color1, _color2, length);
	  							break;

	  						default:
	  							throw new RdplibException("Received unknown 8-bit opcode=" + _opcode + ", while de-compression a bitmap");
	  					}
	  			}
	  		}

	  		// Saved for the back-to-back background check in bgRun; special and single-pixel codes
	  		// store their full byte, so they break that chain.
	  		_prevOpcode = _opcode;
	    }
	    while((_lineStart > 0) || (_linePos < _width) );

	    // The loop ends once row 0 holds width pixels; these checks confirm decoding stopped
	    // exactly there.
	    if ( 0 != _lineStart ) throw new RuntimeException();
	    if ( _width != _linePos ) throw new RuntimeException();

	    return new_offset;
	  }

	  /**
	   * True only when both the current and the previous order are background runs, where opcode 0
	   * covers regular and mega runs and 0xF0 covers mega-mega runs.
	   */
	  private boolean areBothBgRunOpcodes( int opcode, int prevOpcode )
	  {
	  	switch( opcode )
	  	{
	  		case 0x0:
	  		case 0xF0:
	  			switch( prevOpcode )
	  			{
					case 0x0:
					case 0xf0:
						return true;
	  			}
	  			break;
	  	}
	  	return false;
	  }

	  /**
	   * At 8 bits per pixel the byte itself is the colour index; other depths go through
	   * Utilities.convertToRgb. Either way the offset moves by _bytesPerPixel, so the following
	   * order is read after the colour.
	   */
	  private int getForegroundColor(ReceivingBuffer buffer, int offset) throws RdplibException
	  {
	    int new_offset = offset;

	    if ( 8 == _bitsPerPixel )
	      _foregroundColor = ( buffer.getArray()[ new_offset ] & 0xff );
	    else
	    	_foregroundColor = Utilities.convertToRgb(buffer.getArray(), new_offset, _bitsPerPixel);
	    new_offset += _bytesPerPixel;

	    return new_offset;
	  }

	  /**
	   * Decodes a colour the same way as getForegroundColor but stores it in _color1; colorImage
	   * calls this once per pixel.
	   */
	  private int getColor1(byte[] buffer, int offset) throws RdplibException
	  {
	    int new_offset = offset;

	    if (8 == _bitsPerPixel)
	      _color1 = buffer[new_offset] & 0xff;
	    else
	    	_color1 = Utilities.convertToRgb(buffer, new_offset, _bitsPerPixel);
	    new_offset += _bytesPerPixel;

	    return new_offset;
	  }

	  /**
	   * Decodes a colour like getColor1 but fills _color2, the second colour of a dithered run.
	   */
	  private int getColor2(byte[] buffer, int offset) throws RdplibException
	  {
	    int new_offset = offset;

	    if (8 == _bitsPerPixel)
	      _color2 = buffer[ new_offset ] & 0xff;
	    else
	    	_color2 = Utilities.convertToRgb(buffer, new_offset, _bitsPerPixel);
	    new_offset += _bytesPerPixel;

	    return new_offset;
	  }

	  
	  /**
	   * Moves the cursor to the start of the next row once the current row is full, and keeps the
	   * finished row as the reference row. It throws when the move would go above row 0, which is
	   * how a stream describing too many pixels is stopped.
	   */
	  private void advanceToNextLineIfNecessary()
		{
			if(_linePos >= _width){
				_linePos = 0;
				_prevLineStart = _lineStart;
				_lineStart -= _width;

				if(_lineStart < 0){
					throw new RuntimeException();
				}
			}
		}
	  
	  /**
	   * A background pixel copies the pixel in the same column of the reference row, or is 0 on
	   * the first row. When this run directly follows another background run, its first pixel is
	   * drawn as foreground instead, except at the very start of the image.
	   */
	  private void bgRun(int length) 
	  {
	    int countOnTheLine;
	    // Computed before the row advance: 1 when no previous row existed as the run began.
	    int werePrevLinesInitiallyJustDrawn =  ( _prevLineStart < 0 ? 1:0 );
	    int countLeft = length;

	    advanceToNextLineIfNecessary();

	    // Example on the first row at column 3: two background runs of 5 each leave columns 3–7 as
	    // background, make column 8 the foreground colour, and leave columns 9–12 as background.
	    if ( areBothBgRunOpcodes( _opcode, _prevOpcode ) && (( _linePos != 0) || ( werePrevLinesInitiallyJustDrawn == 0) ))
	    {
	      if ( _prevLineStart < 0 )
	        mOut[ _lineStart + _linePos ] = _foregroundColor;
	      else
	        mOut[ _lineStart + _linePos ] = mOut[ _prevLineStart + _linePos ] ^ _foregroundColor;
	      _linePos += 1;
	      countLeft -= 1;
	    }

	    while ( countLeft > 0 )
	    {
	      advanceToNextLineIfNecessary();

	      // Each pass fills at most to the end of the current row; the advance at the top of the
	      // loop then moves on to the next row.
	      countOnTheLine = _width - _linePos;
	      if ( countOnTheLine > countLeft ) countOnTheLine = countLeft;

	      // On the first row the background is 0; on later rows the reference row is copied in one
	      // block.
	      if (_prevLineStart < 0)
	      	{
	    	  int startPosition = _lineStart + _linePos;
	    	  Arrays.fill(mOut, startPosition, startPosition + countOnTheLine, 0);
	    	}
	      else
	    	  System.arraycopy(mOut, _prevLineStart + _linePos, mOut, _lineStart + _linePos, countOnTheLine);

	      _linePos += countOnTheLine;
	      countLeft -= countOnTheLine;
	    }
	    
	  }

	  
	  /**
	   * A foreground pixel is the foreground colour on the first row, and on later rows the
	   * reference pixel XOR the foreground colour; example: reference 0x000010 with foreground
	   * 0xffffff gives 0xffffef.
	   */
	  private void fgRun(int length) 
	  {
	    int countOnTheLine;
	    int countLeft = length;

	    while ( countLeft > 0 )
	    {
	      advanceToNextLineIfNecessary();

	      countOnTheLine = _width - _linePos;
	      if ( countOnTheLine > countLeft ) countOnTheLine = countLeft;

	      if ( _prevLineStart < 0 )
	        Arrays.fill( mOut, _lineStart + _linePos, _lineStart + _linePos + countOnTheLine, _foregroundColor );
	      else
	      {
	        int line = _lineStart + _linePos;
	        int prevline = _prevLineStart + _linePos;
	        for ( int i = 0; i < countOnTheLine; ++i )
	          mOut[ line + i ] = mOut[ prevline + i ] ^ _foregroundColor;
	      }

	      _linePos += countOnTheLine;
	      countLeft -= countOnTheLine;
	    }
	    
	  }

	  /**
	   * The length is in pixels: one mask byte is read per 8 pixels, plus one more byte whose low
	   * bits cover any remainder. Example: 20 pixels read 3 bytes, the last supplying 4 pixels,
	   * and the returned offset is 3 past the start.
	   */
	  private int fgBgImage(ReceivingBuffer buffer, int offset, int length)
	  {
	    int new_offset = offset;
	    final int DATA_LENGTH = 8;
	    int iterations = length / DATA_LENGTH;
	    int remainingLength = length % DATA_LENGTH;
	    int data;

	    for ( int i = 0; i < iterations; i++ )
	    {
	      data = buffer.get8( new_offset );
	      new_offset += 1;
	      fgBgImageChunk( data, DATA_LENGTH );
	    }

	    if (remainingLength > 0 )
	    {
	      data = buffer.get8( new_offset );
	      new_offset += 1;
	      fgBgImageChunk( data, remainingLength );
	    }

	    return new_offset;
	  }

	  //Draw the bg image pointed to by buff
	  private void fgBgImageChunk( int c, int length ) 
	  {
	    // Bit 0 of c is the first pixel; a set bit draws a foreground pixel and a clear bit a
	    // background pixel, both relative to the reference row as in fgRun and bgRun.
	    int countOnTheLine;
	    // The bit is kept outside the row loop so that a chunk wrapping onto the next row keeps
	    // its place in the mask.
	    int bit = 1;
	    int countLeft = length;

	    while ( countLeft > 0 )
	    {
	      advanceToNextLineIfNecessary();

	      countOnTheLine = _width - _linePos;
	      if(countOnTheLine > countLeft)
	    	  countOnTheLine = countLeft;
	      for ( int i = 0; i < countOnTheLine; i++)
	      { 
	        if ( 0 == ( c & bit ) )
	        {
	          if ( _prevLineStart < 0 )
	            mOut[ _lineStart + _linePos ] = 0;
	          else
	            mOut[ _lineStart + _linePos ] = mOut[ _prevLineStart + _linePos ];
	        }
	        else
	        {
	          if ( _prevLineStart < 0 )
	            mOut[ _lineStart + _linePos ] = _foregroundColor;
	          else
	            mOut[ _lineStart + _linePos ] = mOut[ _prevLineStart + _linePos ] ^ _foregroundColor;
	        }

	        _linePos += 1;
	        //TODO - drop the 'bit' approach
	        bit <<= 1;
	      }
	      
	      countLeft -= countOnTheLine;
	    }
	    
	  }
	  
	  /**
	   * Fills with the given colour directly, without looking at the reference row.
	   */
	  private void colorRun(int color, int length) 
	  {
	    int countOnTheLine;
	    int countLeft = length;

	    while ( countLeft > 0 )
	    {
	      advanceToNextLineIfNecessary();

	      countOnTheLine = _width - _linePos;
	      if(countOnTheLine > countLeft)
	    	  countOnTheLine = countLeft;
	      Arrays.fill(mOut, _lineStart + _linePos, _lineStart + _linePos+countOnTheLine, color);
	      
	      _linePos += countOnTheLine;
	      countLeft -= countOnTheLine;
	    }
	    
	  }
	  
	  /**
	   * The length counts colour pairs, so 2*length pixels alternate color1 and color2, starting
	   * with color1; the alternation carries across row wraps. Example: length 3 gives c1 c2 c1 c2
	   * c1 c2.
	   */
	  private void biColorRun(int color1, int color2, int length) 
	  {
	    int countOnTheLine;
	    int useColor1 = 1;
	    int countLeft = length * 2;

	    while ( countLeft > 0 )
	    {
	      advanceToNextLineIfNecessary();

	      countOnTheLine = _width - _linePos;
	      if ( countOnTheLine > countLeft )
	        countOnTheLine = countLeft;

	      int line = _lineStart + _linePos;

	      for ( int i = 0; i < countOnTheLine; ++i )
	      {
	        mOut[ line + i ] = ( 1 == useColor1 ? color1 : color2 );
	        useColor1 = ( 1 == useColor1 ? 0 : 1 );
	      }
	      _linePos += countOnTheLine;
	      countLeft -= countOnTheLine;
	    }
	    
	  }

	  /**
	   * Reads length literal colours, one per pixel and _bytesPerPixel bytes each, and returns the
	   * offset after the last one; _color1 is left holding the last pixel's colour.
	   */
	  private int colorImage(ReceivingBuffer buffer, int offset, int length) throws RdplibException
	  {
	  	int new_offset = offset;
	  	int countOnTheLine;
	  	int j;
	  	byte[] rawArray = buffer.getArray() ;
	  	int countLeft = length;

	  	while ( countLeft > 0 )
	  	{
	  		advanceToNextLineIfNecessary();

	  		countOnTheLine = _width - _linePos;
	  		if ( countOnTheLine > countLeft )
	  			countOnTheLine = countLeft;

	  		int line = _lineStart + _linePos;

	  		for ( j = 0; j < countOnTheLine; ++j )
	  		{
	  			new_offset = getColor1( rawArray, new_offset );
	  			mOut[ line + j ] = _color1;
	  		}
	  		
	  		_linePos += countOnTheLine;
	  		countLeft -= countOnTheLine;
	  	}
	  	
	  	return new_offset;
	  }

	  /**
	   * Raw pixels use the same bottom-up row order as compressed data. One pixel is written per
	   * element of out, so out must hold exactly width*height entries; a longer array makes the
	   * row advance throw after row 0. Returns the offset past the last pixel read.
	   */
	  public int parseUncompressed(byte[] in, int offset, int width, int height, int bitsPerPixel, int[] out) throws RdplibException {
	    int new_offset = offset;

	    mOut = out;

	    _width = width;
	    _height = height;

	    _bitsPerPixel = bitsPerPixel;
	    _bytesPerPixel = ( _bitsPerPixel + 7 ) / 8;

	    _lineStart = _width * ( _height - 1 );
	    _linePos = 0;

	    _color1 = 0;
	    
	    for ( int i = 0; i < mOut.length; ++i )
	    {
	      advanceToNextLineIfNecessary();

	      if ( 8 == _bitsPerPixel )
	      {
	    	  // At 8 bits per pixel the unsigned byte is the palette index.
	    	  mOut[ _lineStart + _linePos ] = in[ new_offset   ] & 0xff;
	        new_offset += 1;
	      }
	      else
	      { 
	    	  new_offset = getColor1( in, new_offset);
	    	  mOut[ _lineStart + _linePos ] = _color1; 
	      }
	      _linePos += 1;
	    }

	    return new_offset;

	  }
	
}

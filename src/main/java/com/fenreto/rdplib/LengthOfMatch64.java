/*
 * Decodes one match length from a bit stream using a prefix code, after first calling
 * LengthOfMatch.get. get counts 1 bits up to the first 0. A lone 0 bit means length 3. A run of k
 * ones ended by a 0 means k+1 more payload bits are read and added to 2^(k+1), so the ranges 4..7,
 * 8..15 and onward meet with no gaps, up to 65535. The decoded length is stored in the inherited
 * value field. A prefix longer than fourteen 1 bits sets the inherited parsingError instead.
 */
package com.fenreto.rdplib;

import flavor.BitstreamInterface;

import java.io.IOException;

/**
 * This class accepts prefixes of up to fourteen 1 bits before the terminating 0, where
 * LengthOfMatch8 stops at eleven.
 */
public class LengthOfMatch64 extends LengthOfMatch
{
    @Override
    public int get(BitstreamInterface bs) throws IOException
    {
        int ret = 0;
        // super.get runs first, and its result is all that ret ever holds: the bits read below are
        // not added to the return value.
        ret += super.get(bs);
        bit0 = bs.getbits(1);
        // This is the shortest code, a single 0 bit with no payload, which gives length 3.
        if (bit0 == 0)
        {
            value = 3;
        }            

        else
        {
            // From here on, each nesting level reads one more prefix bit. A 0 ends the prefix and
            // selects a payload one bit wider than the level before.
            bit1 = bs.getbits(1);
            if (bit1 == 0)
            {    
                pre_value = bs.getbits(2);
                // Prefix 10 plus 2 payload bits covers 4..7. For example, 10 followed by 11 gives
                // 4+3 = 7, using four bits in all.
                value = 4 + pre_value;
            }	
            else				
            {
                bit2 = bs.getbits(1);
                if (bit2 == 0)				
                {
                    pre_value = bs.getbits(3);
                    // Example: prefix 110 then payload 101 gives 8+5 = 13. In general, k ones take
                    // 2k+2 bits in total, here six.
                    value = 8 + pre_value;
                }
                else 			
                {
                    bit3 = bs.getbits(1);
                    if (bit3 == 0)			
                    {
                        pre_value = bs.getbits(4);
                        value = 16 + pre_value;
                    }						
                    else			
                    {
                        bit4 = bs.getbits(1);
                        if (bit4 == 0)		
                        {
                            pre_value = bs.getbits(5);
                            value = 32 + pre_value;
                        }	
                        
                        else				
                        {
                            bit5 = bs.getbits(1);
                            if (bit5 == 0)			
                            {
                                pre_value = bs.getbits(6);
                                // The base and the payload width double together: 64 plus six bits
                                // spans 64..127, which ends just below the next base, 128.
                                value = 64 + pre_value;
                            }		
                            
                            else				
                            {
						
                                bit6 = bs.getbits(1);
                                if (bit6 == 0)				
                                {
                                    pre_value = bs.getbits(7);
                                    value = 128 + pre_value;
                                }	
                                
                                else		
                                {
                                    bit7 = bs.getbits(1);
                                    if (bit7 == 0)	
                                    {
                                        pre_value = bs.getbits(8);
                                        value = 256 + pre_value;
                                    }
                                    
                                    else				
                                    {
                                        bit8 = bs.getbits(1);
                                        if (bit8 == 0)			
                                        {
                                            pre_value = bs.getbits(9);
                                            // Eight 1 bits, a 0 and 9 payload bits give 512..1023,
                                            // using 18 bits.
                                            value = 512 + pre_value;
                                        }				
                                        
                                        else				
                                        {
                                            bit9 = bs.getbits(1);
                                            if (bit9 == 0)			
                                            {
                                                pre_value = bs.getbits(10);
                                                value = 1024 + pre_value;
                                            }			
                                            else				
                                            {
						
                                                bit10 = bs.getbits(1);
                                                if (bit10 == 0)		
                                                {
                                                    pre_value = bs.getbits(11);
                                                    value = 2048 + pre_value;
                                                }						
                                                else				
                                                {
                                                    bit11 = bs.getbits(1);
                                                    if (bit11 == 0)	
                                                    {
                                                        pre_value = bs.getbits(12);
                                                        value = 4096 + pre_value;
                                                    }		
                                                    else		
                                                    {
                                                        bit12 = bs.getbits(1);
                                                        if (bit12 == 0)	
                                                        {
                                                            pre_value = bs.getbits(13);
                                                            value = 8192 + pre_value;
                                                        }
                                                        
                                                        else		
                                                        {
                                                            bit13 = bs.getbits(1);
                                                            if (bit13 == 0)		
                                                            {
                                                                pre_value = bs.getbits(14);
                                                                // Thirteen 1 bits, a 0 and 14 payload bits give
                                                                // 16384..32767.
                                                                value = 16384 + pre_value;
                                                            }				
                                                            
                                                            else			
                                                            {
                                                                // If this fifteenth prefix bit is also 1, no payload
                                                                // width is left. The else branch flags parsingError,
                                                                // and this method assigns no value in that case.
                                                                bit14 = bs.getbits(1);
                                                                if (bit14 == 0)		
                                                                {
                                                                    pre_value = bs.getbits(15);
                                                                    // This is the deepest valid code: fourteen 1 bits, a
                                                                    // 0 and 15 payload bits give 32768..65535, using 30
                                                                    // bits in total.
                                                                    value = 32768 + pre_value;
                                                                }		
                                                                
                                                                else		
                                                                {
                                                                    // length prefix too long
                                                                    parsingError = 1;
                                                                }		
                                                            }		
                                                        }					
                                                    }			
                                                }				
                                            }					
                                        }			
                                    }			
                                }				
                            }				
                        }			
                    }				
                }					
            }							
        }	
        return ret;
    }	
    
    /**
     * Holds the raw payload bits of the last decode, before the base is added.
     */
    int pre_value;
    /**
     * Holds the prefix bits of the last decode. Bits past the terminating 0 are not read again and
     * keep their values from earlier calls on the same object.
     */
    int bit0,bit1,bit2,bit3,bit4,bit5,bit6,bit7,bit8,bit9,bit10,bit11,bit12,bit13,bit14;

}

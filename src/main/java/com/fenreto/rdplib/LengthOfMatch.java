package com.fenreto.rdplib;

import flavor.BitstreamInterface;

import java.io.IOException;

public class LengthOfMatch
{
  int value;
  int parsingError;

  public int get(BitstreamInterface bitstream) throws IOException {
  	// Base implementation reads nothing; subclasses decode the value
    value = 0;
    parsingError = 0;
    return 0;
  }

}

/*
 * Holds one fragment's bytes; data stays null until FragmentCache.set assigns it.
 */
package com.fenreto.rdplib;

class FragmentCacheEntry {

  byte[] data = null;
  
}

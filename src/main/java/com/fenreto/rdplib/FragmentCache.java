/*
 * Fixed-size table of byte fragments that is indexed by slot; slots stay null until set.
 */
package com.fenreto.rdplib;

public class FragmentCache {
  
  private static final String TAG = "FragmentCache";
  
  /**
   * This initial array is always replaced by the constructor's sized array.
   */
  private FragmentCacheEntry[] mCellArray = new FragmentCacheEntry[128];
  
  final int mEntrySize;
  
  public FragmentCache(int numberOfEntries, int entrySize)
  {
    mCellArray = new FragmentCacheEntry[numberOfEntries];
    mEntrySize = entrySize;
  }
  
  int getNumberOfEntries()
  {
    return mCellArray.length;
  }
  
  /**
   * Does no range check; callers compare the index with getNumberOfEntries first.
   */
  FragmentCacheEntry get(int index)
  {
    return mCellArray[index];
  }
  
  /**
   * Creates the entry on first use, then replaces its data reference without copying.
   */
  void set(int index, byte[] data)
  {
    if(null==mCellArray[index])
    {
      mCellArray[index] = new FragmentCacheEntry();
    }
    
    mCellArray[index].data = data;
  }  
}

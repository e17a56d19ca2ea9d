/*
 * Keeps a registry of keyboard mappers keyed by locale id and declares the methods every mapper
 * implements. The static initializer creates one instance of each subclass and stores it under the
 * value its getLocaleId returns. After that, forLayoutId and getAll only read the map. A known id
 * yields the shared registered instance, while an unknown one yields a fresh UsKeyboardMapper, so
 * lookups never return null.
 */
package com.fenreto.rdplib.keyboard;

import com.fenreto.rdplib.RdplibException;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.RdpKeyboard;

public abstract class KeyboardMapper implements Serializable {

  private static final long serialVersionUID = -8588872871820895669L;

  /**
   * Raw map from Integer locale id to mapper. Being static, it is not written out with a
   * serialized mapper; each JVM rebuilds it in the initializer.
   */
  private static HashMap mappersById;

  static {
    mappersById = new HashMap();

    // If two subclasses reported the same id, HashMap.put would keep the later one, so the order
    // of these blocks decides which one wins.
    KeyboardMapper aKeyboardMapper = new NullKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new ArabicKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new CanadianFrenchKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new CanadianMultilingualStandardKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new CzechKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new DanishKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new DutchKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new FinnishKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new FrenchKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new GermanKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new HebrewKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new ItalianKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new JapaneseKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new KoreanKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new NorwegianKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new PortugueseBrazilianAbntKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new RussianKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new SpanishKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new SwedishKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new TurkishQKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new UnitedKingdomKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);

    aKeyboardMapper = new UsKeyboardMapper();
    mappersById.put(Integer.valueOf(aKeyboardMapper.getLocaleId()),
        aKeyboardMapper);
  }

  /**
   * The order follows HashMap iteration, not the registration order, and each call builds a new
   * array.
   */
  public static KeyboardMapper[] getAll() {
    return (KeyboardMapper[]) mappersById.values().toArray(new KeyboardMapper[0]);
  }

  /**
   * Example: forLayoutId(0x411) finds the entry put for JapaneseKeyboardMapper and returns that
   * shared instance. An id with no entry gets a newly built UsKeyboardMapper on each call, never
   * the one held in the registry.
   */
  public static KeyboardMapper forLayoutId(int layoutId) {
    KeyboardMapper mapper = (KeyboardMapper) mappersById.get(Integer
        .valueOf(layoutId));
    if (mapper == null) {
      mapper = new UsKeyboardMapper();
    }
    return mapper;
  }

  /**
   * Defaults to the locale id; it is not final, so a subclass could report a value other than its
   * registry key.
   */
  public int getKeyboardId() {
    return getLocaleId();
  }

  /**
   * Read once by the initializer to pick the map key, so a value that changed later would no
   * longer match the entry.
   */
  public abstract int getLocaleId();

  /**
   * The implementations shown return true after sending one key event and false, sending nothing,
   * for characters they do not map.
   */
  public abstract boolean mapPrimaryKey(RdpKeyboard aKeyboard, int aUnicodeChar,
      boolean isPressed) throws RdplibException;

  public abstract String getLanguageName();

  /**
   * Same return rule as mapPrimaryKey, for characters typed with shift held.
   */
  public abstract boolean mapShiftedKey(RdpKeyboard aKeyboard, int aUnicodeChar,
      boolean isPressed) throws RdplibException;
}

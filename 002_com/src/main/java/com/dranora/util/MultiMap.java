/*
 * Stores values under a path of keys by nesting maps, with one level per key except the last,
 * which maps to the stored value. put creates missing levels as it walks; get and remove walk the
 * levels without creating any. getKeySet exposes the keys at any level, and every level uses the
 * map kind chosen at construction.
 */
package com.dranora.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MultiMap {

  public static final int HASHMAP = 101;

  public static final int TREEMAP = 102;

  private int mMapType = HASHMAP;

  /**
   * Root of the nesting: values at inner levels are Maps, except under the final key of a path.
   */
  private Map mMap;
  
  
  public MultiMap() {
    this(HASHMAP);
  }
  
  public MultiMap(int mapType) {
    mMapType = mapType;
    mMap = createMap();
  }

  /**
   * Keys {a, b, c} store addObject at mMap[a][b][c], creating the maps for a and b if they are
   * absent. The array needs at least one key, otherwise indexing length - 1 throws.
   */
  public Object put(Object[] mapKeys, Object addObject) {
    Map currentMap = mMap;
    for (int i = 0; i < mapKeys.length - 1; i++) {
      Map foundMap = (Map) currentMap.get(mapKeys[i]);
      if (foundMap == null) {
        foundMap = createMap();
        currentMap.put(mapKeys[i], foundMap);
      }
      currentMap = foundMap;
    }
    currentMap.put(mapKeys[mapKeys.length - 1], addObject);
    return addObject;
  }

  public Object get(Object[] mapKeys) {
    Map currentMap = mMap;
    int i;
    for (i = 0; i < mapKeys.length - 1; i++) {
      Map foundMap = (Map) currentMap.get(mapKeys[i]);
      // A missing level means the path is absent, and the lookup below then reads a key already
      // known to map to null, so the result is null.
      if (foundMap == null) {
        break;
      }
      currentMap = foundMap;
    }
    return currentMap.get(mapKeys[i]);
  }

  public Object remove(Object[] mapKeys) {
    Map currentMap = mMap;
    int i;
    for (i = 0; i < mapKeys.length - 1; i++) {
      Map foundMap = (Map) currentMap.get(mapKeys[i]);
      if (foundMap == null) {
        break;
      }
      currentMap = foundMap;
    }
    // Only the final entry is removed; intermediate maps stay in place even when left empty.
    return currentMap.remove(mapKeys[i]);
  }
  
  public void clear() {
    clearMap(mMap);
  }
  
  /**
   * TREEMAP gives sorted levels whose keys must be mutually comparable; any other type value gives
   * a HashMap.
   */
  private Map createMap() {
    Map map = null;
    switch (mMapType) {
      case TREEMAP:
        map = new TreeMap();
        break;
      default:
        map = new HashMap();
    }
    return map;
  }

  /**
   * Nested maps are cleared depth first before the outer one, so inner maps or key sets obtained
   * earlier are emptied too.
   */
  private static void clearMap(Map map) {
    Object object = null;
    Iterator mapKeysItt = map.keySet().iterator();
    while (mapKeysItt.hasNext()) {
      object = map.get(mapKeysItt.next());
      if (object != null) {
        if ((object instanceof Map)) {
          clearMap((Map) object);
        }
      }
    }
    map.clear();
  }

  /**
   * Null gives the top-level keys and an empty array gives an empty set. Otherwise each key must
   * lead to a Map: after put({a, b}, v), getKeySet({a}) is {b}, while getKeySet({a, b}) is empty
   * because v is not a Map.
   */
  public Set getKeySet(Object[] objectKeys) {
    Set set = null;
    if (objectKeys == null) {
      set = mMap.keySet();
    } else if (objectKeys.length > 0) {
      Map map = mMap;
      for (int position = 0; position < objectKeys.length; position++) {
        Object value = map.get(objectKeys[position]);
        if (value instanceof Map) {
          map = (Map) value;
          set = map.keySet();
        } else {
          set = null;
          break;
        }
      }
    }
    // If we don't have a result use an empty set.
    if (set == null) {
      set = new HashSet();
    }
    return set;
  }
}

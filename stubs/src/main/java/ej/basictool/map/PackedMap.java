// Stand-in for the embedded VM's ej.basictool.map.PackedMap (a compact map; a HashMap here).
package ej.basictool.map;

import java.util.HashMap;

public class PackedMap<K, V> extends HashMap<K, V> {
}

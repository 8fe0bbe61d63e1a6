// Stand-in for the simulator's growable set of interfaces (insertion order kept).
package ist.s3.tool;

import ist.s3.load.Interface;

import java.util.ArrayList;

public class InterfaceSet {

	private final ArrayList<Interface> list;

	public InterfaceSet(int initialSize, int increment) {
		list = new ArrayList<>(initialSize);
	}

	public void addAll(Interface[] interfaces) {
		for (Interface i : interfaces) {
			if (!list.contains(i)) {
				list.add(i);
			}
		}
	}

	public int size() {
		return list.size();
	}

	public Interface get(int index) {
		return list.get(index);
	}

	public Interface[] toArray() {
		return list.toArray(new Interface[0]);
	}

	public void dispose() {
		list.clear();
	}
}

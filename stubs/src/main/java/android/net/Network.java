// Stand-in for the embedded VM's android.net.Network: a handle on one network (here a host interface).
package android.net;

public class Network {

	private final String name;

	public Network(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Network && ((Network) o).name.equals(this.name);
	}

	@Override
	public int hashCode() {
		return this.name.hashCode();
	}

	@Override
	public String toString() {
		return this.name;
	}
}

// Stand-in for the simulator's stack sizes per method (read from an optimizer file; none is loaded).
package ist.s3.stackAnalyser;

public class MethodsStack {

	public static final java.util.HashMap<Integer, Integer> SIZES = new java.util.HashMap<>();

	public static int getSizeFromMethodName(int methodDescriptorId) {
		return SIZES.getOrDefault(methodDescriptorId, 0);
	}
}

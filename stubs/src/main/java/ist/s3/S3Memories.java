// Stand-in for the simulator's pointer helpers.
package ist.s3;

public class S3Memories {

	/** The address as an unsigned value. */
	public static long securePtr(int ptr) {
		return ptr & 0xFFFFFFFFL;
	}
}

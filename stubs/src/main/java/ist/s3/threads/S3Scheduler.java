// Stand-in for the simulator's scheduler: one current interpreter thread and the loader's monitors.
package ist.s3.threads;

import icetea.os.Monitor;
import ist.s3.proc.Interpretor;

public class S3Scheduler {

	public static Monitor monitorLoading = new Monitor();
	public static Monitor monitorReifiedJavaType = new Monitor();
	private static Interpretor current;

	public static Interpretor currentThread() {
		return current;
	}

	public static void setCurrentThread(Interpretor interpretor) {
		current = interpretor;
	}
}

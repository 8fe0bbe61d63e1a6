package com.fenreren.schedcontrol;

/**
 * A ScheduleContext acts as a virtual operating system layer on application
 * side. Context is meant to be used as a way to group multiple control
 * facilities responsible to control the schedulers internal algorithms.
 * 
 * It defines a first class object, tracking threads for the aim of scheduling
 * control. Further scheduling control functions are meant to be defined in this
 * class.
 * 
 * Threads are added to a particular ScheduleContext by calling {@code context.addThread(Thread)}.
 * A reference to the context a thread belongs to can be retrieved with 
 * {@code ScheduleController.getContext(Thread)}.
 */
public class ScheduleContext {

	/**  Quantum consumed by this context.*/
	private volatile long consumedQuantum;

	/**  ID of the context*/
	private volatile int uid;

	/**  Actual quantum quota (in Millisecond).*/
	private volatile int quota;
	
	/**  Quantum counter which is elapsed during the actual quantum*/
	private volatile int counter;
	
	/** Points to the first engine this schedule context listens to
	    (to retrieve execution time)*/
	private volatile int firstEngine;
	

	private ScheduleContext() {
	      // This private constructor is not meant to be really
	      // called, the initialisation stuff is done from within the
	      // JVM itself and not the Java implementation.
	      //
	      throw new RuntimeException();
	   }
	
	
	/**
	 * Create a new context with the provided quantum quota.
	 * @param quota if set to -1, context has an unbound quantum
	 */
	ScheduleContext(int quota) {
		this.initialize();
		// The internal setter is used here so that creating a context does not reset the consumed
		// quantum of every other context.
		this.setQuantumQuotaIntern(quota);
	}
	
	/**
	 * Allow to set specific quantum quota.
	 * @param quota is set in Millisecond
	 */
	public void setQuantumQuota(int quota) {
		this.setQuantumQuotaIntern(quota);
		// This runs only after the new quota was accepted. It starts a new control period for
		// every context, not only this one.
		ScheduleController.resetQuantumOfAllContexts();
	}
	
	private void setQuantumQuotaIntern(int quota) {
		// Below zero, only -1 (unbound) is accepted. Zero and positive quotas pass through, while
		// -2 fails with the message "-2".
		if (quota < -1) {
			throw new IllegalArgumentException(Integer.toString(quota));
		}

		this.setQuantumQuotaNative(quota);
	}
	
	
	/**
	 * 
	 * @return the specific quantum quota in Millisecond
	 */
	public int getQuantumQuota() {
		// No Java code in this class assigns this field. It is read directly rather than through a
		// native getter.
		return this.quota;
	}


	/**
	 * Native initialization of this context.
	 */
	public native void initialize();


	/**
	 * @return the current quantum counter
	 */
	public native long getQuantumCounter();


	/**
	 * Set the quantum quota for this context.
	 * @param quota Set this context's quantum quota (in milliseconds). Set to -1 to unbound quota.
	 */
	public native void setQuantumQuotaNative(int quota);


	/**
	 * @param thread the thread to add in this context
	 */
	public native ScheduleContext addThread(Thread thread);


	/**
	 * Start the thread attached to this context.
	 * @param thread the thread to start which belongs to this context
	 */
	public void startThread(Thread thread) {
		// Delegates to the controller so that the start happens under its lock, with this context
		// recorded.
		ScheduleController.getScheduleController().startThread(thread, this);
	}
}

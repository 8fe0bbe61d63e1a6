package com.fenreren.schedcontrol;

import java.util.ArrayList;
import java.util.List;

/**
 * The unique instance of that class controlling general aspects of application schedule such as
 * the set of contexts and the context events, if any.
 */
public class ScheduleController {
	
	/**
	 * Singleton instance of the controller.
	 */
	static private ScheduleController Singleton = new ScheduleController();
	
	/**
	 * Thread currently being started.
	 */
	private volatile Thread startingThread;
	
	/**
	 * Context of the thread currently being started.
	 */
	private volatile ScheduleContext startingContext;
	
	/**
	 * The set of linked list of ScheduleContextWeakRef structured as:
	 * <pre>
	 * 		1st ScheduleContextWeakRef -> 2nd ScheduleContextWeakRef -> .. -> Last ScheduleContextWeakRef.
	 * <pre>
	 */	
	private ScheduleContextWeakRef contexts;

	/**
	 * Create the controller including the ROOT context.
	 */
	private ScheduleController() {
	
		// Create the single ROOT context with no quantum limit. 
		// It contains only the main thread as at this stage, posterior
		// threads are loaded in their respective contexts.
		ScheduleContext context = this.newContext(-1);
		// The constructor runs from the static initializer, so the thread added here is whichever
		// thread first loads this class. Singleton is still null until it returns.
		context.addThread(Thread.currentThread());
	}
	
	/**
	 * @return the schedule controller
	 */
	public static ScheduleController getScheduleController() {
		return Singleton;
	}
	
	
	/**
	 * Create, cache and return a new ScheduleContext.
	 * @param quota if set to -1, context has an unbound quantum
	 */
	public synchronized ScheduleContext newContext(int quota) {
		
		// Create a new context with the given quota. 
		final ScheduleContext context = new ScheduleContext(quota);						

		// Add the context in the internal list.
		//
		this.setEnabledContextsCleanup(false);
		// Cleanup is turned off just before this block and back on in finally, so an exception
		// while linking never leaves it disabled.
		try {
			
			// Pick the first context in the list,
			// the used value might be a null reference
			// in that case it means that the list is empty.
			//
			ScheduleContextWeakRef nextContextInList = this.contexts; 

			// Create a new context object carrying another reference
			// to the internal context representation above and insert
			// it in the list.
			// Create a new root context for the linked list of contexts
			ScheduleContextWeakRef rootContextInList = new ScheduleContextWeakRef(context);
			// New contexts go to the head of the list, which is why getAllContexts yields the
			// newest first.
			rootContextInList.nextScheduleContextWeakRef = nextContextInList;							

			// Initialize the first root context with the new root context
			this.contexts = rootContextInList;
			
		} finally {
			this.setEnabledContextsCleanup(true);
		}
		return context;
	}


	/**
	 * Interface function to share the ScheduleContext reference the given
	 * thread belongs to.
	 * 
	 * @param thread of which we are looking for the associated ScheduleContext reference.
	 */
	public native ScheduleContext getContext(Thread thread);

	
	/**
	 * @return the current control quantum
	 */
	public long getQuantumCounter() {
		// Returns the sum across all contexts, not the counter of a single one.
		return getQuantumOfAllContexts();
	}
	
	/**
	 * Reset all the quantum monitoring counters.
	 */
	public void resetAllQuantumCounters() {
		resetQuantumMonitoringCounters();
	}
	
    /**
     * Get a volatile list of the current contexts, in a reverse order (from last created to first created). If a user keeps a reference to a desired context, it will keep this
     * context alive. 
     * @return a List of ScheduleContext, reverse chronological order
     */
    public List<ScheduleContext> getAllContexts() 
    {
    	ArrayList<ScheduleContext> contextsList = new ArrayList<ScheduleContext>();
		setEnabledContextsCleanup(false);		
		try {
    		// The head is read once. A context linked by a concurrent newContext after this read
    		// is not included, since this method is not synchronized.
    		ScheduleContextWeakRef contextRef = contexts;
            while (contextRef != null) {
                ScheduleContext sc = contextRef.get();
                // A null here means the node is still linked but its context is gone, so the entry
                // is skipped.
                if (sc != null)
                	contextsList.add(sc);
                contextRef = contextRef.nextScheduleContextWeakRef;
            }
        } finally {
    		setEnabledContextsCleanup(true);		
    	}
        return contextsList;
    }
    

	/**
	 * Enable or disabled context cleanup , ie weak ref sweeping.
	 */
	private native void setEnabledContextsCleanup(boolean enabled);

	
	/**
	 * Interface method called when thread associated to, or to be 
	 * associated to, a context shall start.
	 */
	synchronized void startThread(Thread thread,ScheduleContext context) {
		
		// Record the thread being started and its context.
		
		this.startingThread = thread;
		// Both fields are set before start() and cleared after it returns. The lock keeps at most
		// one start in progress.
		this.startingContext = context;
		
		// Start the thread.
		//		
		thread.start();
		
		// The thread has been started.
		this.startingContext = null;
		this.startingThread = null;
	}


	/**
	 * Reset all quantum of all contexts to 0 to start a 
	 * new control period.
	 */
	static native void resetQuantumOfAllContexts();

	/**
	 * Retrieve the sum of all quantum of all contexts .
	 */
	static native long getQuantumOfAllContexts();

	/**
	 * Reset all monitoring counter.
	 */
	static private native void resetQuantumMonitoringCounters();
}

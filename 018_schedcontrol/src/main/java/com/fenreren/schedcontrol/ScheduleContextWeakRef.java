package com.fenreren.schedcontrol;

import java.lang.ref.WeakReference;

/**
 * A node of the controller's list of contexts. It refers weakly to its context, so that a context
 * nobody else refers to can be collected, and links to the next node of the list.
 */
public class ScheduleContextWeakRef extends WeakReference<ScheduleContext> {

	/** Next node of the list, null at the end. */
	ScheduleContextWeakRef nextScheduleContextWeakRef;

	/**
	 * @param context the context this node refers to
	 */
	public ScheduleContextWeakRef(ScheduleContext context) {
		super(context);
	}
}

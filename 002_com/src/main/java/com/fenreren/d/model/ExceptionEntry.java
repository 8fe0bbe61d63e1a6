package com.fenreren.d.model;

import LANVETO.lang.annotation.Nullable;

public class ExceptionEntry implements HandlerInfo {
	/** start of code to be protected against exception */
	public int pcIndex;
	/** type of the caught exception */
	@Nullable
	public Address exceptionTypeRef;
	/** the handler indexes */
	@Nullable
	public int handlerIndexes[];

	@Override
	public int getPcIndex() {
		return pcIndex;
	}

	@Override
	public Position getExceptionType() {
		final Address tmp = this.exceptionTypeRef;
		assert (tmp != null);
		return tmp;
	}
}

/*
 * Supplies an AsyncTaskExecInterface through PlatformSupportManager, handing the base class the
 * interface type and a DefaultAsyncTaskExecInterface instance.
 */
package com.dradadex.decode;

/**
 * PlatformSupportManager for AsyncTaskExecInterface
 */
public final class AsyncTaskExecManager extends PlatformSupportManager<AsyncTaskExecInterface> {

	public AsyncTaskExecManager() {
		super(AsyncTaskExecInterface.class, new DefaultAsyncTaskExecInterface());
	}

}

/*
 * A ThreadException that makes PoolableThread.run terminate the whole pool.
 */
package com.belvato.common.threading;

public class CriticalThreadException extends ThreadException 
{
	public CriticalThreadException(String message) 
	{
		super(message);
	}
}

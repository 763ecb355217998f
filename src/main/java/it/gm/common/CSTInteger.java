package it.gm.common;

/**
 * An int holder that a call can set for its caller.
 */
public class CSTInteger
{
	int value = 0;

	public int get()
	{
		return value;
	}

	public void set(int value)
	{
		this.value = value;
	}
}

package com.dalnovo.inf;

/**
 * Whether a chat row still offers its choices: lit until one is answered, then greyed.
 */
public interface Lighthouse {

	/**
	 * false greys the row.
	 */
	public abstract void setLight(boolean isLight);

	/**
	 * Whether the row still takes a click.
	 * 
	 * @return
	 */
	public abstract boolean hasLight();
}

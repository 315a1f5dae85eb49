/*
 * Fixed table of envelope kinds, each pairing a luring type with a luring level, which the getters
 * return boxed as Integer.
 */
package ch.privately.application.data;

public enum EnvelopeLegacy {

	WEAK(109, 1), 
	FROSTED_GLASS(109, 85), 
	KISS(99, 2);

	private final int luringType;
	private final int luringLevel;
	
	EnvelopeLegacy(int luringType, int luringLevel) {
		this.luringType = luringType;
		this.luringLevel = luringLevel;
	}
	
	public Integer getLuringType() {
		return luringType;
	}

	public Integer getLuringLevel() {
		return luringLevel;
	}
	
}

package net.pellenix.javakgc.base.utils.json;

/**
 * Implemented by objects that can serialise themselves to JSON.
 */
public interface JSONString {

	/**
	 * This method is used to serialise the object into JSON string.
	 * @return JSON string.
	 */
	public String toJSONString();
}

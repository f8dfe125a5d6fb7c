/*
 * Holds one public mutable int, value, and has no behavior.
 */
package unnamed;

class Counter
{
	public int value;
}

/*
 * Seven LongBlock days, one per weekday; the size is seven LongBlock sizes.
 */
package unnamed;

class WeekSchedule {

	public LongBlock[] days;

	public WeekSchedule() {
		days = new LongBlock[7];
	}

	public static int getSize() {
		return LongBlock.size() * 7;
	}
}

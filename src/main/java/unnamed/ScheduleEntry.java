/*
 * Holds one stop, time, speed, change count and index in public fields.
 */
package unnamed;

public final class ScheduleEntry {
	public GeoPoint stop;
	public long time;
	public int speed;
	public int changes;
	public int index;
	
	/**
	 * Debug text only; index 3, speed 40, changes 1, time 900 give " a=3 s=40 c=1t=900".
	 */
	public final String toString() {
		StringBuffer result = new StringBuffer();
		result.append(" a=");
		result.append(index);
		result.append(" s=");
		result.append(speed);
		result.append(" c=");
		result.append(changes);
		result.append("t=");
		result.append(time);
		return result.toString();
	}
}

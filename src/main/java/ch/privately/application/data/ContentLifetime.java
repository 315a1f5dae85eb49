/*
 * Holds a content lifetime as a unit of days or minutes, a count, and a resource id for its
 * display name, and converts it to seconds and to an English label. Equality and hash code use
 * only unit and duration, so two lifetimes that differ only in nameId compare equal.
 */
package ch.privately.application.data;

public class ContentLifetime {

	public enum Unit {

		DAY, MINUTE;

	}

	private Unit unit;
	private int duration;
	private int nameId;

	public ContentLifetime(Unit unit, int duration, int nameId) {
		this.unit = unit;
		this.duration = duration;
		this.nameId = nameId;
	}

	public int getNameId() {
		return nameId;
	}

	public Unit getUnit() {
		return unit;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * Example: 2 DAY gives 2*86400 = 172800, and 30 MINUTE gives 1800; in int arithmetic DAY stays
	 * in range only up to 24855.
	 */
	public int getSeconds() {
		return unit == Unit.DAY ? duration * 24 * 60 * 60
				: duration * 60;
	}

	/**
	 * Adds the plural s whenever duration is not 1: 1 DAY gives "1 day", 5 MINUTE gives "5
	 * minutes", 0 MINUTE gives "0 minutes".
	 */
	public String toString() {
		return duration == 1 ? duration + " " + unit.name().toLowerCase() : duration + " " + unit.name().toLowerCase() + "s";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + duration;
		result = prime * result + ((unit == null) ? 0 : unit.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContentLifetime other = (ContentLifetime) obj;
		if (duration != other.duration)
			return false;
		if (unit != other.unit)
			return false;
		return true;
	}
	
}

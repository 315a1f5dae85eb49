package com.facebook;

/**
 * Stand-in: the profile of the signed-in test user.
 */
public final class Profile {

	static Profile current;

	private final String id;
	private final String name;

	Profile(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public static Profile getCurrentProfile() {
		return current;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

/*
 * Holds the received user: key, name, uuid, count of images not downloaded, and boards as name and
 * uuid pairs.
 */
package ch.privately.application.dpod_app_request;

public class MeResponse {
	public User user;



	public static class User {
		public String key;
		public String name;
		public String uuid;
		public int images_not_downloaded;

		public Board[] boards;




		public static class Board {
			public String name;
			public String uuid;
		}
	}
}

// Stand-in for ShareSDK's platform (not this project's code): no account is ever signed in.
package cn.sharesdk.framework;

public abstract class Platform {

	/** Returns the subclass's NAME constant, so names compare with ==. */
	public abstract String getName();

	public boolean isValid() {
		return false;
	}

	public void removeAccount() {
	}

	/** What one share carries; the customize callback may change it before it goes out. */
	public static class ShareParams {
		public String title;
		public String titleUrl;
		public String text;
		public String imagePath;

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}

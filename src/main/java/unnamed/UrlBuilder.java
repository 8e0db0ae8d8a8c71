/*
 * Adds the client's query parameters to a base URL: client id, current time, app version, channel,
 * profile fields, store and, when the last location fix is fresh, its coordinates. The time value
 * makes each call return a different URL.
 */
package unnamed;

public final class UrlBuilder {
	public static String buildUrl(String base) {
		StringBuffer url = new StringBuffer(base);
		String brand = null;

		// The first parameter starts with '?' when the base has no query yet, and with '&'
		// otherwise; for example "/a" becomes "/a?id=…" and "/a?x=1" becomes "/a?x=1&id=…".
		if (-1 == base.indexOf('?')) {
			url.append('?'); }
		else {
			url.append('&'); }

		url.append(
				new StringBuffer().append("id=").append(UserSettings.getClientId()).toString());
		
		url.append(
				new StringBuffer().append("&time=").append(System.currentTimeMillis()).toString());
		
		url.append(
				new StringBuffer().append("&version=").append(AppMidlet.getInstance().getVersion()).toString());
		
		brand = AppMidlet.getInstance().getChannel();
		url.append(
				new StringBuffer().append("&brand=").append(brand).toString());

		url.append(
				new StringBuffer().append("&gender=").append(UserSettings.getGender()).toString());
		
		url.append(
				new StringBuffer().append("&age=").append(UserSettings.getAge()).toString());

		url.append(
				new StringBuffer().append("&station=").append(UserSettings.getStation()).toString());

		url.append("&platform=1");

		brand = UserSettings.getStoreId();
		// A null or empty store id is sent as "0".
		url.append(
				new StringBuffer().append("&store=").append(brand == null || brand.length() == 0 ? "0" : brand).toString());

		// Both parameters are always sent with empty values.
		url.append("&language=");
		url.append("&country=");

		if (UserSettings.isLastFixFresh()) {
			url.append(
					new StringBuffer().append("&locx=").append(UserSettings.getLastLatitude()).toString());
			
			url.append(
					new StringBuffer().append("&locy=").append(UserSettings.getLastLongitude()).toString());

			long loctime = UserSettings.getLastFixTime();
			// The sent loctime is the fix time plus the fix id, not the fix time alone.
			loctime += UserSettings.getLastFixId();

			url.append(
					new StringBuffer().append("&loctime=").append(loctime).toString());
		}

		base = url.toString();

		return base;
	}
}

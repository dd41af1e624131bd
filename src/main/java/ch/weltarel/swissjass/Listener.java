/*
 * Callback for statistic requests: success with data, or an error.
 */
package ch.weltarel.swissjass;

public interface Listener {

	public interface OnResponseListener {
		void success(StatisticData statisticData);
		void error(String e, String m);
	}
	
}

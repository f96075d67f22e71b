/*
 * Connects HtmlFetchTask to the activity. Results go through the static
 * Audio117725.onTrackInfoReceived along with the item this listener was built for, and errors may
 * write the activity's lastHtml field.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Listener that hands a fetched stream page to the activity's track info
 * presentation and records the page's URI for error codes -3 and -1.
 */
final class HtmlFetchCallback implements TrackInfoListener {
	@Override
	public final void onInfoLoaded(ShoutcastStats info) {
		// Success is handed to the activity together with the item this listener was created for.
		Audio117725.onTrackInfoReceived(activity, item, info);
	}
	
	@Override
	public final void onError(String html, int code) {
		switch (code) {
			// Only codes -3 and -1 store the URI. Other codes leave lastHtml unchanged.
			case -3:
			case -1:
					// HtmlFetchTask passes the stream URI as this argument, so after a -1 or -3
					// report lastHtml holds that URI; both codes mean the server answered but is
					// no Shoutcast server.
					activity.lastHtml = html;
					break;
			default: break;
		}
	}
	
	/** Constructs a new instance bound to the provided activity and audio item. */
	HtmlFetchCallback(Audio117725 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	/** Activity that displays the track info dialog once data is received. */
	final Audio117725 activity;
	
	/** Audio item whose stream page is fetched. */
	final AudioItem item;
}

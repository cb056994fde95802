/*
 * Turns the JSON body of an ad response into a JsonTranslateResult holding validated AD objects.
 * parseResponse walks the "ad_items" array and hands each entry to parseAd, which fills an AD
 * field by field and recurses into "child_ads". Only entries that isValidAd accepts for their ad
 * type are kept. Creative parsers build the image, video and 3D model parts, and tracker parsers
 * turn event-tagged URL lists into tracker objects, passing every tracker URL through
 * replaceMacros. That substitution happens during parsing, so setMacAddress and setClientId must
 * be called before parseResponse for their values to appear in the URLs.
 */
package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ADJsonTranslator
{
	private static final String LOG_TAG = "htcAD.ADJsonTranslator";
	
	/**
	 * Passed to each AD built here, and used to read the 3D model effect time from ADConfigManager
	 * when a 3D model duration tracker has no value.
	 */
	private Context context = null;
	/**
	 * Substituted for {{MAC}} in tracker URLs when they are parsed. URLs already built keep the
	 * value that was in effect at that moment.
	 */
	private String mac = "";
	/**
	 * Substituted for {{CLIENT_ID}} in tracker URLs when they are parsed, with the same timing
	 * rule as mac.
	 */
	private String clientId = "";
	
	public ADJsonTranslator(Context context)
	{
		Logger.getInstance().i(LOG_TAG, "ADJsonTranslator");
		this.context = context;
	}
	
	/**
	 * A null argument is ignored, so the previous value stays in place instead of being cleared.
	 */
	public void setMacAddress(String mac)
	{
		if (mac != null)
		{
			this.mac = mac;
		}
	}
	
	/**
	 * Same null rule as setMacAddress. The value reaches tracker URLs only for responses parsed
	 * after this call.
	 */
	public void setClientId(String clientId)
	{
		if (clientId != null)
		{
			this.clientId = clientId;
		}
	}
	
	/**
	 * Missing "ad_items" or malformed JSON gives FAILED, and an empty array gives NOAD. A
	 * non-empty array gives OK if at least one entry passes isValidAd, and FAILED if none does.
	 * For example, three entries of which only the second passes give OK with one ad.
	 */
	public JsonTranslateResult parseResponse(String response)
	{
		JsonTranslateResult result = new JsonTranslateResult();
		JSONObject resultObject = null;
		try 
		{
			resultObject = new JSONObject(response);
			if (resultObject.has("ad_items"))
			{
				// getJSONArray throws if "ad_items" is present but is not an array, and that lands
				// in the catch below.
				JSONArray adsArray = resultObject.getJSONArray("ad_items");
				if (adsArray.length() == 0)
				{
					Logger.getInstance().e(LOG_TAG, "no ad!");
					result.setErrorType(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_NOAD);
				}
				else
				{
					for (int i = 0; i < adsArray.length(); ++i)
					{
						JSONObject adObject = adsArray.getJSONObject(i);
						AD ad = parseAd(adObject);
						// Invalid entries are dropped one at a time. They do not fail the response
						// as long as at least one other entry survives.
						if (isValidAd(ad))
						{
							result.addAd(ad);
						}
					}
					
					if (result.getAdCount() > 0)
					{
						result.setErrorType(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_OK);
					}
					else
					{
						result.setErrorType(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_FAILED);
					}
				}
			}
			else
			{
				Logger.getInstance().e(LOG_TAG, "no ads object!");
				result.setErrorType(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_FAILED);
			}
		} 
		catch (JSONException e) 
		{
			// A JSONException from any entry, even one deep inside a tracker, abandons the loop.
			// Ads added before it stay in the result, but the error type becomes FAILED.
			e.printStackTrace();
			result.setErrorType(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_FAILED);
		}
		return result;
	}
	
	/**
	 * Optional keys are copied only when present, so absent ones leave the AD's own defaults. A
	 * key that is present with the wrong JSON type throws and fails the whole response. Validation
	 * is left to the caller, which lets the same method serve child ads.
	 */
	private AD parseAd(JSONObject adObject) throws JSONException
	{
		AD ad = new AD(context);
		if (adObject.has("id"))
		{
			ad.setID(adObject.getString("id"));
		}
		if (adObject.has("cid"))
		{
			ad.setCID(adObject.getString("cid"));
		}
		if (adObject.has("pid"))
		{
			ad.setPID(adObject.getString("pid"));
		}
		if (adObject.has("ad_type"))
		{
			// ADType.fromString decides the type, and isValidAd later rejects any type outside the
			// cases it knows.
			ad.setADType(ADType.fromString(adObject.getString("ad_type")));
		}
		if (adObject.has("title"))
		{
			ad.setTitle(adObject.getString("title"));
		}
		if (adObject.has("sub_title"))
		{
			ad.setSubtitle(adObject.getString("sub_title"));
		}
		if (adObject.has("cta"))
		{
			ad.setCTA(adObject.getString("cta"));
		}
		if (adObject.has("body"))
		{
			ad.setBody(adObject.getString("body"));
		}
		if (adObject.has("rating"))
		{
			// getDouble accepts numbers and numeric strings, and the result is narrowed to float.
			ad.setRating((float) adObject.getDouble("rating"));
		}

		// The creative block holds the media parts that isValidAd checks per ad type. Keys not
		// read here are ignored.
		if (adObject.has("creative"))
		{
			JSONObject creativeObject = adObject.getJSONObject("creative");
			if (creativeObject.has("icon"))
			{
				ad.setIcon(parseImage(creativeObject.getJSONObject("icon")));
			}
			if (creativeObject.has("image"))
			{
				ad.setImage(parseImage(creativeObject.getJSONObject("image")));
			}
			if (creativeObject.has("video"))
			{
				ad.setVideo(parseVideo(creativeObject.getJSONObject("video")));
			}
			if (creativeObject.has("3d_model"))
			{
				ad.set3DModel(parse3DModel(creativeObject.getJSONObject("3d_model")));
			}
		}
		
		if (adObject.has("trackers"))
		{
			JSONObject trackersObject = adObject.getJSONObject("trackers");
			if (trackersObject.has("impression"))
			{
				ad.setImpressionTracker(parseImpressionTracker(trackersObject.getJSONArray("impression")));
			}
			if (trackersObject.has("click"))
			{
				// The click tracker is an object rather than an event list, and once "click"
				// exists its "urls" array is required.
				JSONObject clickTrackerObject = trackersObject.getJSONObject("click");
				ADTracker clickTracker = new ADTracker();
				parseTrackerUrls(clickTracker, clickTrackerObject.getJSONArray("urls"));
				ad.setClickTracker(clickTracker);
			}
			if (trackersObject.has("video"))
			{
				ad.setVideoADTracker(parseVideoTracker(trackersObject.getJSONArray("video")));
			}
			if (trackersObject.has("3d_model"))
			{
				ad.set3DModelADTracker(parseThreeDModelTracker(trackersObject.getJSONArray("3d_model")));
			}
		}
		
		// Children go through the same parseAd and isValidAd, so nesting can go to any depth. An
		// invalid child is skipped without affecting the parent, and the parent is kept even with
		// no valid children.
		if (adObject.has("child_ads"))
		{
			JSONArray childAdsArray = adObject.getJSONArray("child_ads");
			for (int i = 0; i < childAdsArray.length(); ++i)
			{
				JSONObject childAdObject = childAdsArray.getJSONObject(i);
				AD childAd = parseAd(childAdObject);
				if (isValidAd(childAd))
				{
					ad.addChildAD(childAd);
				}
			}
		}
		
		return ad;
	}
	
	/**
	 * The returned names are the wire strings matched against each tracker entry's "event" field.
	 * An enum value with no case here yields "unknown".
	 */
	private String getEventName(AdEventType eventType)
	{
		String name = "unknown";
		switch (eventType)
		{
		case AD_EVENT_TYPE_START:
			name = "start";
			break;
		case AD_EVENT_TYPE_END:
			name = "end";
			break;
		case AD_EVENT_TYPE_FIRST:
			name = "firstQuartile";
			break;
		case AD_EVENT_TYPE_MID:
			name = "midpoint";
			break;
		case AD_EVENT_TYPE_THIRD:
			name = "thirdQuartile";
			break;
		case AD_EVENT_TYPE_COMPLETE:
			name = "complete";
			break;
		case AD_EVENT_TYPE_DURATION:
			name = "duration";
			break;
		case AD_EVENT_TYPE_PERCENTAGE:
			name = "percentage";
			break;
		default:
			break;
		}
		return name;
	}
	
	/**
	 * Only the seven listed actions have wire names. parseVideoTracker compares each one against
	 * the event string and also stores the matched name as the action tracker's action.
	 */
	private String getVideoActionName(VideoAdActionType videoActionType)
	{
		String name = "unknown";
		switch (videoActionType)
		{
		case VIDEO_AD_ACTION_TYPE_PAUSE:
			name = "pause";
			break;
		case VIDEO_AD_ACTION_TYPE_RESUME:
			name = "resume";
			break;
		case VIDEO_AD_ACTION_TYPE_SKIP:
			name = "skip";
			break;
		case VIDEO_AD_ACTION_TYPE_MUTE:
			name = "mute";
			break;
		case VIDEO_AD_ACTION_TYPE_UNMUTE:
			name = "unmute";
			break;
		case VIDEO_AD_ACTION_TYPE_REWIND:
			name = "rewind";
			break;
		case VIDEO_AD_ACTION_TYPE_ACCEPTINVITATIONLINEAR:
			name = "acceptInvitationLinear";
			break;
		default:
			break;
		}
		return name;
	}
	
	/**
	 * URLs are appended in array order after macro substitution. An empty array adds nothing, and
	 * isValidTracker later rejects a tracker left with no URLs.
	 */
	private void parseTrackerUrls(ADTracker targetTracker, JSONArray urlsArray) throws JSONException
	{
		for (int i = 0; i < urlsArray.length(); ++i)
		{
			targetTracker.addURL(replaceMacros(urlsArray.getString(i)));
		}
	}
	
	/**
	 * Used for the icon and image creatives and for a video's cover. Each extra event is added
	 * even if it lacks event_name, and isValidImage rejects that only for the ad's main image.
	 */
	private ADImage parseImage(JSONObject imageObject) throws JSONException
	{
		ADImage image = new ADImage();
		if (imageObject.has("url"))
		{
			image.setURL(imageObject.getString("url"));
		}
		if (imageObject.has("w"))
		{
			// getInt on a fractional number truncates, so 320.9 becomes 320.
			image.setWidth(imageObject.getInt("w"));
		}
		if (imageObject.has("h"))
		{
			image.setHeight(imageObject.getInt("h"));
		}
		if (imageObject.has("on_click"))
		{
			image.setOnClick(imageObject.getString("on_click"));
		}
		if (imageObject.has("extra_events"))
		{
			JSONArray eventsArray = imageObject.getJSONArray("extra_events");
			for (int i = 0; i < eventsArray.length(); ++i)
			{
				JSONObject eventObject = eventsArray.getJSONObject(i);
				ADExtraEvent event = new ADExtraEvent();
				if (eventObject.has("event_name"))
				{
					event.setName(eventObject.getString("event_name"));
				}
				if (eventObject.has("action"))
				{
					event.setAction(eventObject.getString("action"));
				}
				image.addExtraEvent(event);
			}
		}
		return image;
	}
	
	/**
	 * isValidVideo checks only url later. The other fields are copied as given.
	 */
	private ADVideo parseVideo(JSONObject videoObject) throws JSONException
	{
		ADVideo video = new ADVideo();
		if (videoObject.has("url"))
		{
			video.setURL(videoObject.getString("url"));
		}
		if (videoObject.has("w"))
		{
			video.setWidth(videoObject.getInt("w"));
		}
		if (videoObject.has("h"))
		{
			video.setHeight(videoObject.getInt("h"));
		}
		if (videoObject.has("v_type"))
		{
			video.setType(videoObject.getString("v_type"));
		}
		if (videoObject.has("size"))
		{
			video.setSize(videoObject.getLong("size"));
		}
		if (videoObject.has("time"))
		{
			// optDouble yields NaN instead of throwing when the value is not numeric, so time and
			// skip never fail the parse, unlike size or w.
			video.setTime((float) videoObject.optDouble("time"));
		}
		if (videoObject.has("skip"))
		{
			video.setSkip((float) videoObject.optDouble("skip"));
		}
		if (videoObject.has("skip_rate"))
		{
			video.setSkipRate(videoObject.getString("skip_rate"));
		}
		if (videoObject.has("on_click"))
		{
			video.setOnClick(videoObject.getString("on_click"));
		}
		if (videoObject.has("cover"))
		{
			// The cover reuses parseImage but is not checked by isValidAd.
			video.setCover(parseImage(videoObject.getJSONObject("cover")));
		}
		
		return video;
	}
	
	/**
	 * Animations, extra events and extra assets are appended in array order even when incomplete.
	 * isValid3DModel applies the rules afterwards.
	 */
	private AD3DModel parse3DModel(JSONObject modelObject) throws JSONException
	{
		AD3DModel model = new AD3DModel();
		if (modelObject.has("url"))
		{
			model.setURL(modelObject.getString("url"));
		}
		if (modelObject.has("on_click"))
		{
			model.setOnClick(modelObject.getString("on_click"));
		}
		if (modelObject.has("animations"))
		{
			JSONArray animationsArray = modelObject.getJSONArray("animations");
			for (int i = 0; i < animationsArray.length(); ++i)
			{
				JSONObject animationObject = animationsArray.getJSONObject(i);
				AD3DModelAnimation animation = new AD3DModelAnimation();
				if (animationObject.has("name"))
				{
					animation.setName(animationObject.getString("name"));
				}
				model.addAnimation(animation);
			}
		}
		if (modelObject.has("extra_events"))
		{
			JSONArray eventsArray = modelObject.getJSONArray("extra_events");
			for (int i = 0; i < eventsArray.length(); ++i)
			{
				JSONObject eventObject = eventsArray.getJSONObject(i);
				ADExtraEvent event = new ADExtraEvent();
				if (eventObject.has("event_name"))
				{
					event.setName(eventObject.getString("event_name"));
				}
				if (eventObject.has("action"))
				{
					event.setAction(eventObject.getString("action"));
				}
				model.addExtraEvent(event);
			}
		}
		if (modelObject.has("extra_assets"))
		{
			JSONArray assetsArray = modelObject.getJSONArray("extra_assets");
			for (int i = 0; i < assetsArray.length(); ++i)
			{
				JSONObject assetObject = assetsArray.getJSONObject(i);
				ADExtraAsset asset = new ADExtraAsset();
				if (assetObject.has("name"))
				{
					asset.setName(assetObject.getString("name"));
				}
				if (assetObject.has("url"))
				{
					asset.setURL(assetObject.getString("url"));
				}
				model.addExtraAsset(asset);
			}
		}
		
		return model;
	}

	/**
	 * Only "start" and "end" entries are used, and other event names are skipped. Each entry must
	 * have "event" and "urls", or the whole response fails. A second entry with the same event is
	 * passed to the same setter again.
	 */
	private ADImpressionTracker parseImpressionTracker(JSONArray impressionsArray) throws JSONException
	{
		ADImpressionTracker impressionTracker = new ADImpressionTracker();
		for (int i = 0; i < impressionsArray.length(); ++i)
		{
			JSONObject impressionObject = impressionsArray.getJSONObject(i);
			String event = impressionObject.getString("event");
			if (event.equals(getEventName(AdEventType.AD_EVENT_TYPE_START)))
			{
				ADTracker startedTracker = new ADTracker();
				parseTrackerUrls(startedTracker, impressionObject.getJSONArray("urls"));
				impressionTracker.setStartedTracker(startedTracker);
			}
			else if (event.equals(getEventName(AdEventType.AD_EVENT_TYPE_END)))
			{
				ADTracker completedTracker = new ADTracker();
				parseTrackerUrls(completedTracker, impressionObject.getJSONArray("urls"));
				impressionTracker.setCompletedTracker(completedTracker);
			}
		}
		return impressionTracker;
	}
	
	/**
	 * Each "event" maps to a tracker kind. Start and complete set single trackers, and the three
	 * quartile names become percentage trackers fixed at 25, 50 and 75. The seven action names
	 * become action trackers tagged with that name, while "duration" and "percentage" read extra
	 * numeric fields. Unmatched events are ignored. Completion here is "complete", whereas
	 * impressions use "end".
	 */
	private VideoADTracker parseVideoTracker(JSONArray videoTrackersArray) throws JSONException
	{
		VideoADTracker videoTracker = new VideoADTracker();
		for (int i = 0; i < videoTrackersArray.length(); ++i)
		{
			JSONObject trackerObject = videoTrackersArray.getJSONObject(i);
			String event = trackerObject.getString("event");
			if (event.equals(getEventName(AdEventType.AD_EVENT_TYPE_START)))
			{
				ADTracker startedTracker = new ADTracker();
				parseTrackerUrls(startedTracker, trackerObject.getJSONArray("urls"));
				videoTracker.setStartedTracker(startedTracker);
			}
			else if (event.equals(getEventName(AdEventType.AD_EVENT_TYPE_FIRST)))
			{
				VideoADPercentageTracker percentageTracker = new VideoADPercentageTracker();
				parseTrackerUrls(percentageTracker, trackerObject.getJSONArray("urls"));
				percentageTracker.setPercentage(25);
				videoTracker.addPercentageTracker(percentageTracker);
			}
			else if (event.equals(getEventName(AdEventType.AD_EVENT_TYPE_MID)))
			{
				VideoADPercentageTracker percentageTracker = new VideoADPercentageTracker();
				parseTrackerUrls(percentageTracker, trackerObject.getJSONArray("urls"));
				percentageTracker.setPercentage(50);
				videoTracker.addPercentageTracker(percentageTracker);
			}
			else if (event.equals(getEventName(AdEventType.AD_EVENT_TYPE_THIRD)))
			{
				VideoADPercentageTracker percentageTracker = new VideoADPercentageTracker();
				parseTrackerUrls(percentageTracker, trackerObject.getJSONArray("urls"));
				percentageTracker.setPercentage(75);
				videoTracker.addPercentageTracker(percentageTracker);
			}
			else if (event.equals(getEventName(AdEventType.AD_EVENT_TYPE_COMPLETE)))
			{
				ADTracker completedTracker = new ADTracker();
				parseTrackerUrls(completedTracker, trackerObject.getJSONArray("urls"));
				videoTracker.setCompletedTracker(completedTracker);
			}
			else if (event.equals(getVideoActionName(VideoAdActionType.VIDEO_AD_ACTION_TYPE_MUTE)))
			{
				VideoADActionTracker actionTracker = new VideoADActionTracker();
				parseTrackerUrls(actionTracker, trackerObject.getJSONArray("urls"));
				// The stored action is the same wire string that matched, here "mute".
				actionTracker.setAction(getVideoActionName(VideoAdActionType.VIDEO_AD_ACTION_TYPE_MUTE));
				videoTracker.addActionTracker(actionTracker);
			}
			else if (event.equals(getVideoActionName(VideoAdActionType.VIDEO_AD_ACTION_TYPE_UNMUTE)))
			{
				VideoADActionTracker actionTracker = new VideoADActionTracker();
				parseTrackerUrls(actionTracker, trackerObject.getJSONArray("urls"));
				actionTracker.setAction(getVideoActionName(VideoAdActionType.VIDEO_AD_ACTION_TYPE_UNMUTE));
				videoTracker.addActionTracker(actionTracker);
			}
			else if (event.equals(getVideoActionName(VideoAdActionType.VIDEO_AD_ACTION_TYPE_ACCEPTINVITATIONLINEAR)))
			{
				VideoADActionTracker actionTracker = new VideoADActionTracker();
				parseTrackerUrls(actionTracker, trackerObject.getJSONArray("urls"));
				actionTracker.setAction(getVideoActionName(VideoAdActionType.VIDEO_AD_ACTION_TYPE_ACCEPTINVITATIONLINEAR));
				videoTracker.addActionTracker(actionTracker);
			}
			else if (event.equals(getVideoActionName(VideoAdActionType.VIDEO_AD_ACTION_TYPE_PAUSE)))
			{
				VideoADActionTracker actionTracker = new VideoADActionTracker();
				parseTrackerUrls(actionTracker, trackerObject.getJSONArray("urls"));
				actionTracker.setAction(getVideoActionName(VideoAdActionType.VIDEO_AD_ACTION_TYPE_PAUSE));
				videoTracker.addActionTracker(actionTracker);
			}
			else if (event.equals(getVideoActionName(VideoAdActionType.VIDEO_AD_ACTION_TYPE_RESUME)))
			{
				VideoADActionTracker actionTracker = new VideoADActionTracker();
				parseTrackerUrls(actionTracker, trackerObject.getJSONArray("urls"));
				actionTracker.setAction(getVideoActionName(VideoAdActionType.VIDEO_AD_ACTION_TYPE_RESUME));
				videoTracker.addActionTracker(actionTracker);
			}
			else if (event.equals(getVideoActionName(VideoAdActionType.VIDEO_AD_ACTION_TYPE_REWIND)))
			{
				VideoADActionTracker actionTracker = new VideoADActionTracker();
				parseTrackerUrls(actionTracker, trackerObject.getJSONArray("urls"));
				actionTracker.setAction(getVideoActionName(VideoAdActionType.VIDEO_AD_ACTION_TYPE_REWIND));
				videoTracker.addActionTracker(actionTracker);
			}
			else if (event.equals(getVideoActionName(VideoAdActionType.VIDEO_AD_ACTION_TYPE_SKIP)))
			{
				VideoADActionTracker actionTracker = new VideoADActionTracker();
				parseTrackerUrls(actionTracker, trackerObject.getJSONArray("urls"));
				actionTracker.setAction(getVideoActionName(VideoAdActionType.VIDEO_AD_ACTION_TYPE_SKIP));
				videoTracker.addActionTracker(actionTracker);
			}
			else if (event.equals(getEventName(AdEventType.AD_EVENT_TYPE_DURATION)))
			{
				VideoADDurationTracker durationTracker = new VideoADDurationTracker();
				parseTrackerUrls(durationTracker, trackerObject.getJSONArray("urls"));
				// All four of start_time, end_time, repeat and value are required here, and any
				// missing key throws and fails the whole response. value is kept as the interval,
				// narrowed to float.
				durationTracker.setStartTime((float) trackerObject.getDouble("start_time"));
				durationTracker.setEndTime((float) trackerObject.getDouble("end_time"));
				durationTracker.setRepeated(trackerObject.getBoolean("repeat"));
				durationTracker.setInterval((float) trackerObject.getDouble("value"));
				videoTracker.addDurationTracker(durationTracker);
			}
			else if (event.equals(getEventName(AdEventType.AD_EVENT_TYPE_PERCENTAGE)))
			{
				VideoADPercentageTracker percentageTracker = new VideoADPercentageTracker();
				parseTrackerUrls(percentageTracker, trackerObject.getJSONArray("urls"));
				// The cast truncates toward zero, so a value of 33.9 gives a 33 percent tracker.
				percentageTracker.setPercentage((int) trackerObject.getDouble("value"));
				videoTracker.addPercentageTracker(percentageTracker);
			}
		}
		return videoTracker;
	}
	
	/**
	 * Event names are matched as literal strings rather than through getEventName. Start,
	 * complete, skip and duration are the ones isValidThreeDModelTracker requires, while
	 * engagement and focus are optional.
	 */
	private ThreeDModelADTracker parseThreeDModelTracker(JSONArray modelTrackersArray) throws JSONException
	{
		ThreeDModelADTracker modelTracker = new ThreeDModelADTracker();
		for (int i = 0; i < modelTrackersArray.length(); ++i)
		{
			JSONObject trackerObject = modelTrackersArray.getJSONObject(i);
			String event = trackerObject.getString("event");
			if (event.equals("start"))
			{
				ADTracker startedTracker = new ADTracker();
				parseTrackerUrls(startedTracker, trackerObject.getJSONArray("urls"));
				modelTracker.setStartedTracker(startedTracker);
			}
			else if (event.equals("complete"))
			{
				ADTracker completedTracker = new ADTracker();
				parseTrackerUrls(completedTracker, trackerObject.getJSONArray("urls"));
				modelTracker.setCompletedTracker(completedTracker);
			}
			else if (event.equals("skip"))
			{
				ADTracker skipTracker = new ADTracker();
				parseTrackerUrls(skipTracker, trackerObject.getJSONArray("urls"));
				modelTracker.setSkipTracker(skipTracker);
			}
			else if (event.equals("duration"))
			{
				ThreeDModelADDurationTracker durationTracker = new ThreeDModelADDurationTracker();
				parseTrackerUrls(durationTracker, trackerObject.getJSONArray("urls"));
				// When a value is given, no parameter is registered, so only the fallback path
				// puts an {{EVENT_VALUE}} parameter on the tracker.
				if (trackerObject.has("value"))
				{
					durationTracker.setDuration((float) trackerObject.getDouble("value"));
				}
				else
				{
					// No value given: use the configured effect time, in seconds
					float duration = ADConfigManager.getInstance(context).get3DModelEffectMillis() / 1000.0f;
					// For example, an effect time of 2500 ms gives 2.5 seconds, and the parameter
					// receives the string "2.5".
					durationTracker.setDuration(duration);
					durationTracker.putParameter("{{EVENT_VALUE}}", Float.toString(duration));
				}
				modelTracker.setDurationTracker(durationTracker);
			}
			else if (event.equals("engagement"))
			{
				ADTracker engagementTracker = new ADTracker();
				parseTrackerUrls(engagementTracker, trackerObject.getJSONArray("urls"));
				modelTracker.setEngagementTracker(engagementTracker);
			}
			else if (event.equals("focus"))
			{
				ADTracker focusTracker = new ADTracker();
				parseTrackerUrls(focusTracker, trackerObject.getJSONArray("urls"));
				modelTracker.setFocusTracker(focusTracker);
			}
		}
		return modelTracker;
	}
	
	/**
	 * Placement and 3D placement ads need a valid image and impression tracker. Video and 360
	 * video need a valid video and the full video tracker check. End game needs an image, a video
	 * and only start and complete video trackers. 3D model ads need a valid model and model
	 * tracker. Any other type is logged and rejected.
	 */
	private boolean isValidAd(AD ad)
	{
		boolean valid = false;
		if (ad == null)
		{
			Logger.getInstance().e(LOG_TAG, "invalid ad!");
		}
		else
		{
			ADType type = ad.getADType();
			if (type == ADType.AD_TYPE_PLACEMENT)
			{
				if (!isValidImage(ad.getImage()))
				{
					Logger.getInstance().e(LOG_TAG, "invalid image for placement ad!");
				}
				else if (!isValidImpressionTracker(ad.getImpressionTracker()))
				{
					Logger.getInstance().e(LOG_TAG, "invalid tracker for placement ad!");
				}
				else
				{
					valid = true;
				}
			}
			else if (type == ADType.AD_TYPE_VIDEO || type == ADType.AD_TYPE_360VIDEO)
			{
				if (!isValidVideo(ad.getVideo()))
				{
					Logger.getInstance().e(LOG_TAG, "invalid video for video ad!");
				}
				else if (!isValidVideoTracker(ad.getVideoADTracker()))
				{
					Logger.getInstance().e(LOG_TAG, "invalid tracker for video ad!");
				}
				else
				{
					valid = true;
				}
			}
			else if (type == ADType.AD_TYPE_ENDGAME)
			{
				if (!isValidImage(ad.getImage()))
				{
					Logger.getInstance().e(LOG_TAG, "invalid image for end game ad!");
				}
				else if (!isValidVideo(ad.getVideo()))
				{
					Logger.getInstance().e(LOG_TAG, "invalid video for end game ad!");
				}
				else if (!isValidBasicVideoTracker(ad.getVideoADTracker()))
				{
					Logger.getInstance().e(LOG_TAG, "invalid tracker for end game ad!");
				}
				else
				{
					valid = true;
				}
			}
			else if (type == ADType.AD_TYPE_3DMODEL)
			{
				if (!isValid3DModel(ad.get3DModel()))
				{
					Logger.getInstance().e(LOG_TAG, "invalid 3D model for 3D model ad!");
				}
				else if (!isValidThreeDModelTracker(ad.get3DModelADTracker()))
				{
					Logger.getInstance().e(LOG_TAG, "invalid 3D model tracker for 3D model ad!");
				}
				else
				{
					valid = true;
				}
			}
			else if (type == ADType.AD_TYPE_3DPLACEMENT)
			{
				if (!isValidImage(ad.getImage()))
				{
					Logger.getInstance().e(LOG_TAG, "invalid image for 3d placement ad!");
				}
				else if (!isValidImpressionTracker(ad.getImpressionTracker()))
				{
					Logger.getInstance().e(LOG_TAG, "invalid tracker for 3d placement ad!");
				}
				else
				{
					valid = true;
				}
			}
			else
			{
				Logger.getInstance().e(LOG_TAG, "invalid ad type! " + type);
			}
		}
		return valid;
	}
	
	/**
	 * Width, height and on_click are not checked. Only a non-empty URL and a name on every extra
	 * event are required, so an image with no extra events passes on its URL alone.
	 */
	private boolean isValidImage(ADImage image)
	{
		boolean valid = false;
		if (image == null)
		{
		}
		else if (!isNonEmpty(image.getURL()))
		{
		}
		else
		{
			valid = true;
			for (int i = 0; i < image.getExtraEventCount(); ++i)
			{
				if (!isValidExtraEvent(image.getExtraEvent(i)))
				{
					valid = false;
					break;
				}
			}
		}
		return valid;
	}
	
	private boolean isValidExtraEvent(ADExtraEvent event)
	{
		// Only the name must be present, and the action may be missing.
		boolean valid = false;
		if (event == null)
		{
		}
		else if (!isNonEmpty(event.getName()))
		{
		}
		else
		{
			valid = true;
		}
		return valid;
	}

	private boolean isValidExtraAsset(ADExtraAsset asset)
	{
		// Both name and URL must be non-empty.
		boolean valid = false;
		if (asset == null)
		{
		}
		else if (!isNonEmpty(asset.getName()))
		{
		}
		else if (!isNonEmpty(asset.getURL()))
		{
		}
		else
		{
			valid = true;
		}
		return valid;
	}
	
	private boolean isValidAnimation(AD3DModelAnimation animation)
	{
		boolean valid = false;
		if (animation == null)
		{
		}
		else if (!isNonEmpty(animation.getName()))
		{
		}
		else
		{
			valid = true;
		}
		return valid;
	}
	
	private boolean isValidVideo(ADVideo video)
	{
		// Only the URL matters here. Size, time, skip and cover do not affect validity.
		boolean valid = false;
		if (video == null)
		{
		}
		else if (!isNonEmpty(video.getURL()))
		{
		}
		else
		{
			valid = true;
		}
		return valid;
	}
	
	// A 3D model needs at least one animation and one extra event to be valid
	private boolean isValid3DModel(AD3DModel model)
	{
		// Beyond those counts, the model needs a non-empty URL and on_click, and every animation
		// and extra event must be named. Each extra asset, if any, needs a name and a URL, and
		// zero assets is accepted.
		boolean valid = false;
		if (model == null)
		{
		}
		else if (!isNonEmpty(model.getURL()))
		{
		}
		else if (!isNonEmpty(model.getOnClick()))
		{
		}
		else
		{
			int animationCount = model.getAnimationCount();
			if (animationCount > 0)
			{
				valid = true;
				for (int i = 0; i < animationCount; ++i)
				{
					if (!isValidAnimation(model.getAnimation(i)))
					{
						valid = false;
						break;
					}
				}
			}
			
			if (valid)
			{
				// valid is reset here so that an empty extra event list fails even though the
				// animation check passed.
				valid = false;
				int extraEventCount = model.getExtraEventCount();
				if (extraEventCount > 0)
				{
					valid = true;
					for (int i = 0; i < extraEventCount; ++i)
					{
						if (!isValidExtraEvent(model.getExtraEvent(i)))
						{
							valid = false;
							break;
						}
					}
				}
			}
			
			if (valid)
			{
				// Extra assets are optional: with none, the loop does nothing and valid stays
				// true.
				int extraAssetCount = model.getExtraAssetCount();
				for (int i = 0; i < extraAssetCount; ++i)
				{
					if (!isValidExtraAsset(model.getExtraAsset(i)))
					{
						valid = false;
						break;
					}
				}
			}
		}
		return valid;
	}

	/**
	 * Both the start and the end tracker must exist, each with at least one non-empty URL.
	 */
	private boolean isValidImpressionTracker(ADImpressionTracker tracker)
	{
		boolean valid = false;
		if (tracker != null && isValidTracker(tracker.getStartedTracker()) && isValidTracker(tracker.getCompletedTracker()))
		{
			valid = true;
		}
		return valid;
	}
	
	/**
	 * Engagement and focus trackers are not checked, so a 3D model ad is valid without them.
	 */
	private boolean isValidThreeDModelTracker(ThreeDModelADTracker tracker)
	{
		boolean valid = false;
		if (tracker == null)
		{
		}
		else if (!isValidTracker(tracker.getStartedTracker()))
		{
		}
		else if (!isValidTracker(tracker.getCompletedTracker()))
		{
		}
		else if (!isValidTracker(tracker.getSkipTracker()))
		{
		}
		else if (!isValidTracker(tracker.getDurationTracker()))
		{
		}
		else
		{
			valid = true;
		}
		return valid;
	}
	
	private boolean isValidBasicVideoTracker(VideoADTracker tracker)
	{
		// Only start and complete are required, and action, percentage and duration trackers are
		// ignored.
		boolean valid = false;
		if (tracker == null)
		{
		}
		else if (!isValidTracker(tracker.getStartedTracker()))
		{
		}
		else if (!isValidTracker(tracker.getCompletedTracker()))
		{
		}
		else
		{
			valid = true;
		}
		return valid;
	}
	
	private boolean isValidVideoTracker(VideoADTracker tracker)
	{
		// Start, complete and at least one action tracker are required. Percentage and duration
		// trackers may be absent, but any that exist must each have URLs. For example, a video
		// block with start, complete and a mute entry passes, while start and complete alone fail.
		boolean valid = false;
		if (tracker == null)
		{
		}
		else if (!isValidTracker(tracker.getStartedTracker()))
		{
		}
		else if (!isValidTracker(tracker.getCompletedTracker()))
		{
		}
		else if (tracker.getActionTrackerCount() == 0)
		{
		}
		else
		{
			valid = true;
			for (int i = 0; i < tracker.getActionTrackerCount(); ++i)
			{
				if (!isValidTracker(tracker.getActionTracker(i)))
				{
					valid = false;
					break;
				}
			}
			
			if (valid)
			{
				valid = true;
				for (int i = 0; i < tracker.getPercentageTrackerCount(); ++i)
				{
					if (!isValidTracker(tracker.getPercentageTracker(i)))
					{
						valid = false;
						break;
					}
				}
			}
			
			if (valid)
			{
				valid = true;
				for (int i = 0; i < tracker.getDurationTrackerCount(); ++i)
				{
					if (!isValidTracker(tracker.getDurationTracker(i)))
					{
						valid = false;
						break;
					}
				}
			}
		}
		return valid;
	}
	
	private boolean isValidTracker(ADTracker tracker)
	{
		// A tracker needs one or more URLs, all non-empty after macro substitution.
		boolean valid = false;
		if (tracker == null || tracker.getURLCount() == 0)
		{
		}
		else
		{
			valid = true;
			for (int i = 0; i < tracker.getURLCount(); ++i)
			{
				if (!isNonEmpty(tracker.getURL(i)))
				{
					valid = false;
					break;
				}
			}
		}
		return valid;
	}
	
	private boolean isNonEmpty(String string)
	{
		// Only null and the zero-length string fail, so a string of spaces counts as non-empty.
		boolean nonEmpty = false;
		if (string == null)
		{
		}
		else if (string.isEmpty())
		{
		}
		else
		{
			nonEmpty = true;
		}
		return nonEmpty;
	}
	
	/**
	 * Each replacement runs on the result of the previous one and replaces every occurrence of its
	 * placeholder. {{OS}} is replaced by the fixed string "0". This is applied only to tracker
	 * URLs through parseTrackerUrls, not to creative URLs such as image or video.
	 */
	private String replaceMacros(String url)
	{
		return url.replace("{{OS}}", "0").replace("{{MAC}}", mac).replace("{{CLIENT_ID}}", clientId);
	}
}

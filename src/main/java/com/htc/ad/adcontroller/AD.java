package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.Logger;

import java.util.ArrayList;

public class AD
{
  private static final String TAG = "htcAD.AD";
  private Context context = null;
  private String pid = "";
  private String title = "";
  private String subtitle = "";
  private String body = "";
  private String cta = "";
  private String cid = "";
  private String adId = "";
  /**
   * Starts as AD_TYPE_UNKNOWN and changes only through setADType with a type whose isValid returns
   * true.
   */
  private ADType adType = ADType.AD_TYPE_UNKNOWN;
  /**
   * Stays within 0 to 5 inclusive because setRating ignores anything outside that range.
   */
  private float rating = 0.0F;
  /**
   * Unlike the other string fields this one has no default, so getTargetURL returns null until
   * setTargetURL is given a non-null value.
   */
  private String targetURL;
  private ADImage icon = null;
  private ADImage image = null;
  private ADVideo video = null;
  private ADCampaign campaign = null;
  private AD3DModel model3D = null;
  private ADImpressionTracker impressionTracker = null;
  private ADTracker clickTracker = null;
  private VideoADTracker videoADTracker = null;
  private ThreeDModelADTracker threeDModelADTracker = null;
  /**
   * Insertion order is kept, so the index used by getChildAD(int) is the order of addChildAD
   * calls.
   */
  private ArrayList<AD> childADs = new ArrayList<>();
  
  public AD(Context context)
  {
    this.context = context;
  }
  
  // Sends every URL of the tracker on its own background thread
  private void fireTracking(ADTracker tracker)
  {
    // A null tracker, for example one a sub-tracker getter returned, sends nothing and only logs a
    // warning.
    if (tracker != null)
    {
      Logger.getInstance().i(TAG, "FireTracking count:" + tracker.getURLCount());
      // The URL count is read again on each pass. Each URL gets its own thread that is never
      // joined, so the method returns before any request finishes.
      for (int i = 0; i < tracker.getURLCount(); i++)
      {
        String url = tracker.getURL(i);
        new Thread(new TrackingSendTask(this, new ADTrackingRequest(context, url))).start();
      }
    }
    else
    {
      Logger.getInstance().w("FireTracking invalid tracker!");
    }
  }
  
  /**
   * Both ends are inclusive: 5.0 is stored, while 5.1 or -0.5 is ignored and the previous rating
   * stays.
   */
  void setRating(float rating)
  {
    if ((rating >= 0.0F) && (rating <= 5.0F)) {
      this.rating = rating;
    }
  }
  
  void set3DModel(AD3DModel model3D)
  {
    if (model3D != null) {
      this.model3D = model3D;
    }
  }
  
  /**
   * Null is skipped, but duplicates are not checked, so adding the same child twice gives it two
   * indexes.
   */
  void addChildAD(AD childAD)
  {
    if (childAD != null) {
      childADs.add(childAD);
    }
  }
  
  void setCampaign(ADCampaign campaign)
  {
    if (campaign != null) {
      this.campaign = campaign;
    }
  }
  
  void setIcon(ADImage icon)
  {
    if (icon != null) {
      this.icon = icon;
    }
  }
  
  void setImpressionTracker(ADImpressionTracker impressionTracker)
  {
    if (impressionTracker != null) {
      this.impressionTracker = impressionTracker;
    }
  }
  
  void setClickTracker(ADTracker clickTracker)
  {
    if (clickTracker != null) {
      this.clickTracker = clickTracker;
    }
  }
  
  /**
   * isValid is called on the argument itself, so the argument must not be null.
   */
  void setADType(ADType adType)
  {
    if (adType.isValid()) {
      this.adType = adType;
    }
  }
  
  void setVideo(ADVideo video)
  {
    if (video != null) {
      this.video = video;
    }
  }
  
  void set3DModelADTracker(ThreeDModelADTracker threeDModelADTracker)
  {
    if (threeDModelADTracker != null) {
      this.threeDModelADTracker = threeDModelADTracker;
    }
  }
  
  void setVideoADTracker(VideoADTracker videoADTracker)
  {
    if (videoADTracker != null) {
      this.videoADTracker = videoADTracker;
    }
  }
  
  void setPID(String pid)
  {
    if (pid != null) {
      this.pid = pid;
    }
  }
  
  void setImage(ADImage image)
  {
    if (image != null) {
      this.image = image;
    }
  }
  
  void setTitle(String title)
  {
    if (title != null) {
      this.title = title;
    }
  }
  
  void setSubtitle(String subtitle)
  {
    if (subtitle != null) {
      this.subtitle = subtitle;
    }
  }
  
  void setBody(String body)
  {
    if (body != null) {
      this.body = body;
    }
  }
  
  void setCTA(String cta)
  {
    if (cta != null) {
      this.cta = cta;
    }
  }
  
  void setCID(String cid)
  {
    if (cid != null) {
      this.cid = cid;
    }
  }
  
  void setID(String adId)
  {
    if (adId != null) {
      this.adId = adId;
    }
  }
  
  void setTargetURL(String targetURL)
  {
    if (targetURL != null) {
      this.targetURL = targetURL;
    }
  }
  
  /**
   * With no 3D model tracker set, this and the other fire3DModel methods do nothing and log
   * nothing.
   */
  public void fire3DModelCompletedTracking()
  {
    if (threeDModelADTracker != null)
    {
      Logger.getInstance().i(TAG, "fire3DModelCompletedTracking");
      fireTracking(threeDModelADTracker.getCompletedTracker());
    }
  }
  
  public void fire3DModelDurationTracking()
  {
    if (threeDModelADTracker != null)
    {
      Logger.getInstance().i(TAG, "fire3DModelDurationTracking");
      fireTracking(threeDModelADTracker.getDurationTracker());
    }
  }
  
  public void fire3DModelEngagementTracking()
  {
    if (threeDModelADTracker != null)
    {
      Logger.getInstance().i(TAG, "fire3DModelEngagementTracking");
      fireTracking(threeDModelADTracker.getEngagementTracker());
    }
  }
  
  public void fire3DModelFocusTracking()
  {
    if (threeDModelADTracker != null)
    {
      Logger.getInstance().i(TAG, "fire3DModelFocusTracking");
      fireTracking(threeDModelADTracker.getFocusTracker());
    }
  }
  
  public void fire3DModelSkipTracking()
  {
    if (threeDModelADTracker != null)
    {
      Logger.getInstance().i(TAG, "fire3DModelSkipTracking");
      fireTracking(threeDModelADTracker.getSkipTracker());
    }
  }
  
  public void fire3DModelStartedTracking()
  {
    if (threeDModelADTracker != null)
    {
      Logger.getInstance().i(TAG, "fire3DModelStartedTracking");
      fireTracking(threeDModelADTracker.getStartedTracker());
    }
  }
  
  public void fireClickTracking()
  {
    if (clickTracker != null)
    {
      Logger.getInstance().i(TAG, "fireClickTracking");
      fireTracking(clickTracker);
    }
  }
  
  public void fireImpressionCompletedTracking()
  {
    if (impressionTracker != null)
    {
      Logger.getInstance().i(TAG, "fireImpressionCompletedTracking");
      fireTracking(impressionTracker.getCompletedTracker());
    }
  }
  
  public void fireImpressionStartedTracking()
  {
    if (impressionTracker != null)
    {
      Logger.getInstance().i(TAG, "fireImpressionStartedTracking");
      fireTracking(impressionTracker.getStartedTracker());
    }
  }
  
  /**
   * The action number selects which tracker getActionTracker returns. If that tracker is null,
   * fireTracking only logs a warning.
   */
  public void fireVideoActionTracking(int action)
  {
    if (videoADTracker != null)
    {
      Logger.getInstance().i(TAG, "fireVideoActionTracking " + action);
      fireTracking(videoADTracker.getActionTracker(action));
    }
  }
  
  public void fireVideoCompletedTracking()
  {
    if (videoADTracker != null)
    {
      Logger.getInstance().i(TAG, "fireVideoCompletedTracking");
      fireTracking(videoADTracker.getCompletedTracker());
    }
  }
  
  /**
   * The duration value is only used to pick a tracker; the URLs sent are whatever that tracker
   * holds.
   */
  public void fireVideoDurationTracking(int duration)
  {
    if (videoADTracker != null)
    {
      Logger.getInstance().i(TAG, "fireVideoDurationTracking " + duration);
      fireTracking(videoADTracker.getDurationTracker(duration));
    }
  }
  
  public void fireVideoPercentageTracking(int percentage)
  {
    if (videoADTracker != null)
    {
      Logger.getInstance().i(TAG, "fireVideoPercentageTracking " + percentage);
      fireTracking(videoADTracker.getPercentageTracker(percentage));
    }
  }
  
  public void fireVideoStartedTracking()
  {
    if (videoADTracker != null)
    {
      Logger.getInstance().i(TAG, "fireVideoStartedTracking");
      fireTracking(videoADTracker.getStartedTracker());
    }
  }
  
  public AD3DModel get3DModel()
  {
    return model3D;
  }
  
  public ThreeDModelADTracker get3DModelADTracker()
  {
    return threeDModelADTracker;
  }
  
  public ADType getADType()
  {
    return adType;
  }
  
  public String getBody()
  {
    return body;
  }
  
  public String getCID()
  {
    return cid;
  }
  
  public String getCTA()
  {
    return cta;
  }
  
  public ADCampaign getCampaign()
  {
    return campaign;
  }
  
  /**
   * Out-of-range indexes give null instead of throwing. With three children, index 3 or -1 returns
   * null.
   */
  public AD getChildAD(int index)
  {
    AD childAD = null;
    if ((index >= 0) && (index < childADs.size())) {
      childAD = childADs.get(index);
    }
    return childAD;
  }
  
  public AD getChildAD(String action)
  {
    AD found = null;
    String prefix = "extad://aid/";
    if (action.startsWith(prefix))
    {
      action = action.substring(prefix.length());
      int i = 0;
      for (;;)
      {
        if (i >= childADs.size()) {
          break;
        }
        AD childAD = childADs.get(i);
        if (action.equals(childAD.getID()))
        {
          found = childAD;
          break;
        }
        i++;
      }
    }
    return found;
  }
  
  public int getChildADCount()
  {
    return childADs.size();
  }
  
  public ADTracker getClickTracker()
  {
    return clickTracker;
  }
  
  public String getID()
  {
    return adId;
  }
  
  public ADImage getIcon()
  {
    return icon;
  }
  
  public ADImage getImage()
  {
    return image;
  }
  
  public ADImpressionTracker getImpressionTracker()
  {
    return impressionTracker;
  }
  
  public String getPID()
  {
    return pid;
  }
  
  public float getRating()
  {
    return rating;
  }
  
  public String getSubtitle()
  {
    return subtitle;
  }
  
  /**
   * May be null, because targetURL has no default.
   */
  public String getTargetURL()
  {
    return targetURL;
  }
  
  public String getTitle()
  {
    return title;
  }
  
  public ADVideo getVideo()
  {
    return video;
  }
  
  public VideoADTracker getVideoADTracker()
  {
    return videoADTracker;
  }
}

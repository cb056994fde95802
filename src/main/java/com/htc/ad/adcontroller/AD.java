package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.Logger;

import java.util.ArrayList;

/**
 * Ad data object filled through package-private setters; most setters ignore null so fields keep
 * their defaults.
 */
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
  private ADType adType = ADType.AD_TYPE_UNKNOWN;
  private float rating = 0.0F;
  /**
   * Only field without a default; getTargetURL returns null until setTargetURL receives a non-null
   * value.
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
  private ArrayList childADs = new ArrayList();
  
  public AD(Context paramContext)
  {
    context = paramContext;
  }
  
  // Sends every URL of the tracker on its own background thread
  private void fireTracking(ADTracker paramADTracker)
  {
    if (paramADTracker != null)
    {
      Logger.getInstance().i(TAG, "FireTracking count:" + paramADTracker.getURLCount());
      // getURLCount() is evaluated on every iteration; an empty tracker fires nothing.
      for (int i = 0; i < paramADTracker.getURLCount(); i++)
      {
        String str = paramADTracker.getURL(i);
        new Thread(new TrackingSendTask(this, new ADTrackingRequest(context, str))).start();
      }
    }
    else
    {
      // Reached when the sub-tracker returned by a fire* method is null, even though the outer
      // tracker existed.
      Logger.getInstance().w("FireTracking invalid tracker!");
    }
  }
  
  void setRating(float paramFloat)
  {
    // Ratings outside 0 to 5, including NaN, are silently dropped and the previous rating kept.
    if ((paramFloat >= 0.0F) && (paramFloat <= 5.0F)) {
      rating = paramFloat;
    }
  }
  
  void set3DModel(AD3DModel paramAD3DModel)
  {
    if (paramAD3DModel != null) {
      model3D = paramAD3DModel;
    }
  }
  
  void addChildAD(AD paramAD)
  {
    if (paramAD != null) {
      childADs.add(paramAD);
    }
  }
  
  void setCampaign(ADCampaign paramADCampaign)
  {
    if (paramADCampaign != null) {
      campaign = paramADCampaign;
    }
  }
  
  void setIcon(ADImage paramADImage)
  {
    if (paramADImage != null) {
      icon = paramADImage;
    }
  }
  
  void setImpressionTracker(ADImpressionTracker paramADImpressionTracker)
  {
    if (paramADImpressionTracker != null) {
      impressionTracker = paramADImpressionTracker;
    }
  }
  
  void setClickTracker(ADTracker paramADTracker)
  {
    if (paramADTracker != null) {
      clickTracker = paramADTracker;
    }
  }
  
  /**
   * Unlike the other setters this does not check for null; a null argument throws on isValid().
   */
  void setADType(ADType paramADType)
  {
    if (paramADType.isValid()) {
      adType = paramADType;
    }
  }
  
  void setVideo(ADVideo paramADVideo)
  {
    if (paramADVideo != null) {
      video = paramADVideo;
    }
  }
  
  void set3DModelADTracker(ThreeDModelADTracker paramThreeDModelADTracker)
  {
    if (paramThreeDModelADTracker != null) {
      threeDModelADTracker = paramThreeDModelADTracker;
    }
  }
  
  void setVideoADTracker(VideoADTracker paramVideoADTracker)
  {
    if (paramVideoADTracker != null) {
      videoADTracker = paramVideoADTracker;
    }
  }
  
  void setPID(String paramString)
  {
    if (paramString != null) {
      pid = paramString;
    }
  }
  
  void setImage(ADImage paramADImage)
  {
    if (paramADImage != null) {
      image = paramADImage;
    }
  }
  
  void setTitle(String paramString)
  {
    if (paramString != null) {
      title = paramString;
    }
  }
  
  void setSubtitle(String paramString)
  {
    if (paramString != null) {
      subtitle = paramString;
    }
  }
  
  void setBody(String paramString)
  {
    if (paramString != null) {
      body = paramString;
    }
  }
  
  void setCTA(String paramString)
  {
    if (paramString != null) {
      cta = paramString;
    }
  }
  
  void setCID(String paramString)
  {
    if (paramString != null) {
      cid = paramString;
    }
  }
  
  void setID(String paramString)
  {
    if (paramString != null) {
      adId = paramString;
    }
  }
  
  void setTargetURL(String paramString)
  {
    if (paramString != null) {
      targetURL = paramString;
    }
  }
  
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
   * The int is passed straight to the video tracker to pick a sub-tracker; its meaning is defined
   * there.
   */
  public void fireVideoActionTracking(int paramInt)
  {
    if (videoADTracker != null)
    {
      Logger.getInstance().i(TAG, "fireVideoActionTracking " + paramInt);
      fireTracking(videoADTracker.getActionTracker(paramInt));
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
  
  public void fireVideoDurationTracking(int paramInt)
  {
    if (videoADTracker != null)
    {
      Logger.getInstance().i(TAG, "fireVideoDurationTracking " + paramInt);
      fireTracking(videoADTracker.getDurationTracker(paramInt));
    }
  }
  
  public void fireVideoPercentageTracking(int paramInt)
  {
    if (videoADTracker != null)
    {
      Logger.getInstance().i(TAG, "fireVideoPercentageTracking " + paramInt);
      fireTracking(videoADTracker.getPercentageTracker(paramInt));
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
   * Out-of-range indexes return null instead of throwing.
   */
  public AD getChildAD(int paramInt)
  {
    AD localAD = null;
    if ((paramInt >= 0) && (paramInt < childADs.size())) {
      localAD = (AD)childADs.get(paramInt);
    }
    return localAD;
  }
  
  public AD getChildAD(String paramString)
  {
    Object localObject = null;
    String str = "extad://aid/";
    if (paramString.startsWith(str))
    {
      paramString = paramString.substring(str.length());
      int i = 0;
      for (;;)
      {
        if (i >= childADs.size()) {
          break;
        }
        AD localAD = (AD)childADs.get(i);
        if (paramString.equals(localAD.getID()))
        {
          localObject = localAD;
          break;
        }
        i++;
      }
    }
    return (AD)localObject;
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

/*
 * Holds the small, mid and big URLs for one image as a serializable bean, filled by the
 * constructor, by setters, or by parseJson from a JSON object.
 */
package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUrlVO implements Serializable {
	private static final long serialVersionUID = 1L;
private String smallUrl;
  private String midUrl;
  private String bigUrl;
  public ImageUrlVO() {
    
  }
  
  public ImageUrlVO(String smallUrl, String midUrl, String bigUrl) {
    super();
    this.smallUrl = smallUrl;
    this.midUrl = midUrl;
    this.bigUrl = bigUrl;
  }
  
  public String getBigUrl() {
    return bigUrl;
  }
  
  public String getMidUrl() {
    return midUrl;
  }
  
  public String getSmallUrl() {
    return smallUrl;
  }

  /**
   * Reads the three keys in order, small then mid then big, and overwrites a field only when its
   * key is present. For example, {"imgMidUrl":"m"} on a new instance sets only midUrl. Returns
   * null for null input and this otherwise.
   */
  public ImageUrlVO parseJson (JSONObject json) {
    if(json==null){
      return null;
    }
    try {
      if(json.has("imgSmallUrl")){
        this.smallUrl = json.getString("imgSmallUrl");
      }
      if(json.has("imgMidUrl")){
        this.midUrl = json.getString("imgMidUrl");
      }
      if(json.has("imgBigUrl")){
        this.bigUrl = json.getString("imgBigUrl");
      }
    } catch (JSONException e) {
      // The exception is only printed: fields read before the failing key stay set, and the method
      // still returns this.
      e.printStackTrace();
    }
    return this;
  }
  
  

  public void setBigUrl(String bigUrl) {
    this.bigUrl = bigUrl;
  }
  public void setMidUrl(String midUrl) {
    this.midUrl = midUrl;
  }
  public void setSmallUrl(String smallUrl) {
    this.smallUrl = smallUrl;
  }
  
}

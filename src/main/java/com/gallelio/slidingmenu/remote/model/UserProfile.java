/*
 * Holds a user's profile parsed from JSON. FeedItem2 uses it to parse the poster of a feed item,
 * and it parses each invitorList entry recursively. fromJson walks the keys in a fixed order and
 * assigns only those that are present, so a later key that fills the same field overrides an
 * earlier one: userRemark over userName, resourceNum over pictureNum, friendRelationType over
 * relationType. Numeric keys that may hold JSON null are guarded with isNull; an unguarded getInt
 * throws JSONException on a null. The setters let callers adjust the name, avatar, mobile and
 * company data after parsing.
 */
package com.gallelio.slidingmenu.remote.model;

import java.util.ArrayList;
import java.util.List;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.Preference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {

    protected String uid;
    protected String email;
    protected String avatarUrl;
    protected String mobile;
    protected String userDes;
    protected String userName;
    protected String qq;
    protected String sex;
    protected String birthday;
    protected String companyName;
    protected String companyDuty;
    protected String address;
    protected int friendNum;
    protected int pictureNum;
    protected int point;
    protected String remark;
    protected String recommendRelationName;
    protected int recommendRelationType;
    protected int userType;
    protected String relationType;
    protected String sourceType;
    protected int groupUserType;
    protected int commonFriendNum;
    protected double distance;
    protected String labels;
    /**
     * Three image ids at indices 0 to 2, for icon, mid and big, or null if no image object was
     * parsed.
     */
    protected String[] images;
    /**
     * One Preference per string in myInterestHalls. It is null when that key is absent, holds JSON
     * null, or the array is empty.
     */
    protected List<Preference> interestHalls;
    protected String reserved1;
    protected String reserved2;
    protected String companyId;
    protected int companyType;
    protected int mallType;
    /**
     * Each invitor is parsed with this same class, so each may carry its own nested invitor list.
     */
    protected List<UserProfile> invitorList;
    protected int shareZanNums;
    protected int acceptedNums;
    protected int answerQuestionNums;
    protected int questionNums;
    protected int authenticationStatus;
    protected int lastLoginAppVersion;

    public String getUid() {
	return uid;
    }

    public String getEmail() {
	return email;
    }

    public String getAvatarUrl() {
	return avatarUrl;
    }

    public String getMobile() {
	return mobile;
    }

    public String getUserDes() {
	return userDes;
    }

    public String getUserName() {
	return userName;
    }

    public String getQq() {
	return qq;
    }

    public String getSex() {
	return sex;
    }

    public String getBirthday() {
	return birthday;
    }

    public String getCompanyName() {
	return companyName;
    }

    public String getCompanyDuty() {
	return companyDuty;
    }

    public String getAddress() {
	return address;
    }

    public int getFriendNum() {
	return friendNum;
    }

    public int getPictureNum() {
	return pictureNum;
    }

    public int getPoint() {
	return point;
    }

    public List<UserProfile> getInvitorList() {
	return invitorList;
    }

    /**
     * json must be non-null. Parsing stops at the first JSONException, leaving the fields before
     * it assigned and the rest unchanged. Nothing is reset, so a reused instance keeps old values
     * for missing keys.
     */
    public void fromJson(JSONObject json) throws JSONException {

	if (json.has("uid"))
	    uid = json.getString("uid");

	if (json.has("email"))
	    email = CommonUtils.removeNullText(json.getString("email"));

	if (json.has("avatarUrl"))
	    avatarUrl = CommonUtils.removeNullText(json.getString("avatarUrl"));

	if (json.has("mobile"))
	    mobile = CommonUtils.removeNullText(json.getString("mobile"));

	if (json.has("userDes"))
	    userDes = json.getString("userDes");

	if (json.has("userName"))
	    userName = json.getString("userName");

	// A remark replaces userName unless CommonUtils.isNullOrEmpty reports it empty, in which case
	// the value read from userName stays.
	if (json.has("userRemark")) {
	    String name = json.getString("userRemark");
	    if (!CommonUtils.isNullOrEmpty(name)) {
		userName = name;
	    }
	}

	if (json.has("qq"))
	    qq = json.getString("qq");

	if (json.has("sex"))
	    sex = json.getString("sex");

	if (json.has("birthday"))
	    birthday = json.getString("birthday");

	if (json.has("companyName"))
	    companyName = json.getString("companyName");

	if (json.has("companyDuty"))
	    companyDuty = json.getString("companyDuty");

	if (json.has("address"))
	    address = json.getString("address");

	if (json.has("friendNum")) {
	    friendNum = json.getInt("friendNum");
	    // Negative counts are clamped, so -1 becomes 0; zero and positive values pass through.
	    if (friendNum < 0) {
		friendNum = 0;
	    }
	}

	if (json.has("pictureNum"))
	    pictureNum = json.getInt("pictureNum");

	// resourceNum is read after pictureNum, so when both keys are present, pictureNum ends up
	// holding resourceNum.
	if (json.has("resourceNum"))
	    pictureNum = json.getInt("resourceNum");

	if (json.has("point"))
	    point = json.getInt("point");

	if (json.has("remark"))
	    remark = json.getString("remark");

	if (json.has("userType") && !json.isNull("userType"))
	    userType = json.getInt("userType");

	if (json.has("relationType"))
	    relationType = json.getString("relationType");

	// This is read after relationType, so friendRelationType wins when both keys exist.
	if (json.has("friendRelationType"))
	    relationType = json.getString("friendRelationType");

	if (json.has("sourceType"))
	    sourceType = json.getString("sourceType");

	if (json.has("friendSourceType"))
	    sourceType = json.getString("friendSourceType");

	if (json.has("recommendRelationName"))
	    recommendRelationName = json.getString("recommendRelationName");

	if (json.has("recommendRelationType") && !json.isNull("recommendRelationType"))
	    recommendRelationType = json.getInt("recommendRelationType");

	if (json.has("groupUserType"))
	    groupUserType = json.getInt("groupUserType");

	if (json.has("commonFriendNum") && !json.isNull("commonFriendNum"))
	    commonFriendNum = json.getInt("commonFriendNum");

	// getDouble accepts any JSON number, so an integer distance such as 3 is stored as 3.0.
	if (json.has("distance"))
	    distance = json.getDouble("distance");

	// This second read of sourceType runs after friendSourceType, so when both keys are present,
	// the plain sourceType value is what remains.
	if (json.has("sourceType"))
	    sourceType = json.getString("sourceType");

	if (json.has("labels") && !json.isNull("labels")) {
	    JSONArray labelArray = json.getJSONArray("labels");
	    // labels keeps the array's JSON text, such as ["a","b"], rather than parsed items. An
	    // empty array leaves the field unset.
	    if(labelArray!=null && labelArray.length()>0){
		labels = labelArray.toString();
	    }
	}

	if (json.has("image") && !json.isNull("image")) {
	    JSONObject image = json.getJSONObject("image");
	    images = new String[3];
	    // All three keys must exist in the image object, or getString throws JSONException.
	    images[0] = image.getString("iconImgId");
	    images[1] = image.getString("midImgId");
	    images[2] = image.getString("bigImgId");
	}

	if (json.has("myInterestHalls") && !json.isNull("myInterestHalls")) {
	    JSONArray array = json.getJSONArray("myInterestHalls");
	    if (!CommonUtils.isJsonArrayEmpty(array)) {
		interestHalls = new ArrayList<Preference>();
		for (int i = 0; i < array.length(); i++) {
		    Preference pre = new Preference();
		    // Each element is read as a string and wrapped in a Preference, keeping the array's
		    // order.
		    pre.setValue(array.getString(i).toString());
		    interestHalls.add(pre);
		}
	    }
	}

	if (json.has("companyId")) {
	    companyId = json.getString("companyId");
	}

	if (json.has("companyType") && !json.isNull("companyType")) {
	    companyType = json.getInt("companyType");
	}

	if (json.has("mallType") && !json.isNull("mallType")) {
	    mallType = json.getInt("mallType");
	}

	if (json.has("invitorList") && !json.isNull("invitorList")) {
	    JSONArray array = json.getJSONArray("invitorList");
	    if (!CommonUtils.isJsonArrayEmpty(array)) {
		invitorList = new ArrayList<UserProfile>();
		for (int i = 0; i < array.length(); i++) {
		    // Recursion depth follows how deeply invitorList is nested in the JSON, and each
		    // nested invitor is parsed with all the rules of this method.
		    UserProfile up = new UserProfile();
		    up.fromJson(array.getJSONObject(i));
		    invitorList.add(up);
		}
	    }
	}

	// These counters are read without isNull guards, so a JSON null for any of them throws
	// JSONException.
	if (json.has("shareZanNums")) {
	    shareZanNums = json.getInt("shareZanNums");
	}

	if (json.has("acceptedNums")) {
	    acceptedNums = json.getInt("acceptedNums");
	}

	if (json.has("answerQuestionNums")) {
	    answerQuestionNums = json.getInt("answerQuestionNums");
	}

	if (json.has("questionNums")) {
	    questionNums = json.getInt("questionNums");
	}

	if (json.has("authenticationStatus")) {
	    authenticationStatus = json.getInt("authenticationStatus");
	}

	// lastLoginAppVersion tolerates JSON null and then keeps 0 on a new instance.
	if (json.has("lastLoginAppVersion") && !json.isNull("lastLoginAppVersion")) {
	    lastLoginAppVersion = json.getInt("lastLoginAppVersion");
	}
    }

    /**
     * This overrides whatever name fromJson chose, including one taken from a remark. A later
     * fromJson call may overwrite it again.
     */
    public void setUserName(String name) {
	userName = name;
    }

    public void setAvatarUrl(String url) {
	this.avatarUrl = url;
    }

    public int getLastLoginAppVersion() {
	return lastLoginAppVersion;
    }
    public int getAuthenticationStatus() {
	return authenticationStatus;
    }
    public int getAcceptedNums() {
	return acceptedNums;
    }
    public int getQuestionNums() {
	return questionNums;
    }
    public int getAnswerQuestionNums() {
	return answerQuestionNums;
    }
    public int getShareZanNums() {
	return shareZanNums;
    }
    public int getCompanyType() {
	return companyType;
    }
    public int getMallType() {
	return mallType;
    }
    public String getCompanyId() {
	return companyId;
    }
    public String getReserved1() {
	return reserved1;
    }
    public String getReserved2() {
	return reserved2;
    }
    public List<Preference> getInterestHalls() {
	return interestHalls;
    }
    public String[] getImages() {
	return images;
    }
    public String getRelationType() {
	return relationType;
    }
    public String getRecommendRelationName() {
	return recommendRelationName;
    }
    public int getRecommendRelationType() {
	return recommendRelationType;
    }
    public String getSourceType() {
	return sourceType;
    }
    public String getLabels() {
	return labels;
    }
    public double getDistance() {
	return distance;
    }
    public int getCommonFriendNum() {
	return commonFriendNum;
    }
    public int getGroupUserType() {
	return groupUserType;
    }
    public String getRemark() {
	return remark;
    }
    public int getUserType() {
	return userType;
    }
    public void setCompanyType(int companyType) {
	this.companyType = companyType;
    }
    public void setMallType(int mallType) {
	this.mallType = mallType;
    }
    public void setCompanyId(String companyId) {
	this.companyId = companyId;
    }
    public void setMobile(String moblie) {
	this.mobile = moblie;
    }

}

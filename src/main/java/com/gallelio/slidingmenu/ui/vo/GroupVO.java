/*
 * Describes one group as a serializable bean: two identifiers (a String id and a long gid), a
 * name, a description, an avatar URL, category labels, a member count, an owner, a member list and
 * the flags isDelete, isMine and isNeedAudit. Each accessor reads or writes one field with no
 * checks or copying.
 */
package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;
import java.util.List;

public class GroupVO implements Serializable {

	private static final long serialVersionUID = 6540337281699341001L;
  private boolean isDelete;
  private String description;
  private String avatarUrl;
  private String id;
  private List<String> category;
  private long gid;
  private String groupName;
  /**
   * Set separately from userList; this class never derives it from the list size, so the two agree
   * only if the caller keeps them in step.
   */
  private int totalPersonNum;
  private boolean isMine;
  /**
   * Serialization also writes the owner and every userList element, so UserVO must be serializable
   * for writeObject to succeed.
   */
  private UserVO onwer;
  private List<UserVO> userList;
  
  private boolean isNeedAudit;

  public String getAvatarUrl() {
    return avatarUrl;
  }

  public List<String> getCategory() {
    return category;
  }

  public String getDescription() {
    return description;
  }

  public long getGid() {
    return gid;
  }

  public String getGroupName() {
    return groupName;
  }

  public String getId() {
    return id;
  }

  public UserVO getOnwer() {
    return onwer;
  }

  public int getTotalPersonNum() {
    return totalPersonNum;
  }

  public List<UserVO> getUserList() {
    return userList;
  }

  public boolean isDelete() {
    return isDelete;
  }

  
public boolean isMine() {
	return isMine;
}
  public boolean isNeedAudit() {
	return isNeedAudit;
}

  public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  public void setCategory(List<String> category) {
    this.category = category;
  }

  public void setDelete(boolean isDelete) {
    this.isDelete = isDelete;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setGid(long gid) {
    this.gid = gid;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public void setId(String id) {
    this.id = id;
  }
  
  
  public void setMine(boolean isMine) {
	this.isMine = isMine;
}

  public void setNeedAudit(boolean isNeedAudit) {
	this.isNeedAudit = isNeedAudit;
}



public void setOnwer(UserVO onwer) {
    this.onwer = onwer;
  }

  public void setTotalPersonNum(int totalPersonNum) {
    this.totalPersonNum = totalPersonNum;
  }

  public void setUserList(List<UserVO> userList) {
    this.userList = userList;
  }

}

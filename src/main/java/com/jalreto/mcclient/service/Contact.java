/*
 * Holds one contact's names, de-duplicated lists of phone numbers and IM addresses, an optional
 * video address, organization details and an update time, and is Serializable. The nickname is
 * stored in lower case and falls back to the lowercased full name. The add methods drop empty
 * values and duplicates, while the list getters return the live lists. equals compares the names,
 * the number lists and IM addresses it names, and the temp number. hashCode uses only the two
 * names, which keeps the two methods consistent.
 */
package com.jalreto.mcclient.service;

import com.jalreto.features.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a contact.
 */
public final class Contact implements Serializable
{
  private static final long VERSION_ID = -1552440335472255671L;
  
  private String fullName;
  private String nickName;
  /**
   * Within this class, the add methods are the only code that fills these lists, so each keeps
   * insertion order and holds distinct non-empty strings.
   */
  private final List cellNumbers = new ArrayList(4);
  private final List homeNumbers = new ArrayList(4);
  private final List customNumbers = new ArrayList(4);
  private final List workNumbers = new ArrayList(4);
  private final List otherNumbers = new ArrayList(4);
  private final List mainNumbers = new ArrayList(4);
  private final List callbackNumbers = new ArrayList(4);
  private final List faxNumbers = new ArrayList(1);
  private final List pagerNumbers = new ArrayList(1);
  private final List imAddresses = new ArrayList(4);
  private String video;
  private long updateTime;
  private String organization;
  /** Job title at associated organization */
  private String jobTitle;
  /** Postal address */
  private String postalAddress;
  /**
   * Set to true by setVideo when given a non-empty value, and never set back to false here.
   */
  private boolean hasVideo = false;
  private String tempNumber;
  
  /**
   * Leaves both names null until setFullName or setNickName is called.
   */
  @Deprecated
  public Contact()
  {
  }
  
  /**
   * Example: ("Ann Lee", null) stores the nickname "ann lee", while ("Ann Lee", "AL") stores "al".
   * A full name that AppUtils.isEmpty flags is rejected with a NullPointerException before any
   * field is set.
   */
  public Contact(final String fullName, final String nickName)
  {
    if(AppUtils.isEmpty(fullName))
      throw new NullPointerException("Exception when setting name: full name can't be null or empty");
    this.fullName = fullName;
    if(AppUtils.isNotEmpty(nickName))
      this.nickName = nickName.toLowerCase();
    else
      this.nickName = fullName.toLowerCase();
  }
  
  /**
   * Applies the same rules as the two-argument constructor to an existing contact.
   */
  private void setNames(final String fullName, final String nickName)
  {
    if(AppUtils.isEmpty(fullName))
      throw new NullPointerException("Exception when setting name: full name can't be null or empty");
    this.fullName = fullName;
    if(AppUtils.isNotEmpty(nickName))
      this.nickName = nickName.toLowerCase();
    else
      this.nickName = fullName.toLowerCase();
  }
  
  private void setTempNumber(final String tempNumber)
  {
    this.tempNumber = tempNumber;
  }
  
  private boolean isVideoFlagged()
  {
    return hasVideo;
  }
  
  /**
   * The number lists, temp number, IM addresses and video address count as data. The names,
   * organization, job title and postal address do not.
   */
  private boolean hasAnyData()
  {
    if(!cellNumbers.isEmpty() || !homeNumbers.isEmpty() || !customNumbers.isEmpty() || !workNumbers.isEmpty() || !otherNumbers.isEmpty())
      return true;
    if(!faxNumbers.isEmpty() || !pagerNumbers.isEmpty())
      return true;
    if(!mainNumbers.isEmpty() || !callbackNumbers.isEmpty())
      return true;
    if(AppUtils.isNotEmpty(tempNumber))
      return true;
    if(!imAddresses.isEmpty())
      return true;
    if(AppUtils.isNotEmpty(video))
      return true;
    return false;
  }

  /**
   * Fetches the full name.
   *
   * @return the full name.
   */
  public final String getFullName()
  {
    return fullName;
  }

  public final void setUpdateTime(final long updateTime)
  {
    this.updateTime = updateTime;
  }

  
  /**
   * Unlike setNickName, an empty value throws instead of clearing, so the full name cannot be
   * blanked through this setter.
   */
  public final void setFullName(String fullName)
  {
    if(AppUtils.isEmpty(fullName))
      throw new NullPointerException("full name can't be null or empty");
    this.fullName = fullName;
  }

  public final String getNickName()
  {
    // A cleared nickname is reported as the lowercased full name, so "Ann Lee" with no nickname
    // yields "ann lee".
    if(AppUtils.isEmpty(nickName))
      return fullName.toLowerCase();
    return nickName;
  }
  
  public final void setNickName(String nickName)
  {
    // Storing null here makes getNickName fall back to the full name.
    if(AppUtils.isEmpty(nickName))
      this.nickName = null;
    else
      this.nickName = nickName.toLowerCase();
  }
  
  /**
   * Fetches the organization.
   *
   * @return the organization.
   */
  public final String getOrganization()
  {
    return organization;
  }

  /**
   * Assigns the organization; an empty value clears it.
   *
   * @param organization
   *            the organization.
   */
  public final void setOrganization(String organization)
  {
    if(AppUtils.isEmpty(organization))
      this.organization = null;
    else
      this.organization = organization;
  }

  /**
   * Fetches the job title.
   *
   * @return the job title.
   */
  public final String getJobTitle()
  {
    return jobTitle;
  }

  /**
   * Assigns the job title; an empty value clears it.
   *
   * @param jobTitle
   *            the job title.
   */
  public final void setJobTitle(String jobTitle)
  {
    if(AppUtils.isEmpty(jobTitle))
      this.jobTitle = null;
    else
      this.jobTitle = jobTitle;
  }

  /**
   * Fetches the postal address.
   *
   * @return the postal address.
   */
  public final String getPostalAddress()
  {
    return postalAddress;
  }

  /**
   * Assigns the postal address; an empty value clears it.
   *
   * @param postalAddress
   *            the postal address.
   */
  public final void setPostalAddress(String postalAddress)
  {
    if(AppUtils.isEmpty(postalAddress))
      this.postalAddress = null;
    else
      this.postalAddress = postalAddress;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public final boolean equals(Object aArg)
  {
    if (this == aArg)
      return true;
    if (!(aArg instanceof Contact))
      return false;
    final Contact other = (Contact) aArg;
    // Names are compared exactly and case-sensitively. Nicknames set through this class are
    // already lower case.
    if (nickName == null ? other.nickName != null : !nickName.equals(other.nickName))
      return false;
    if (fullName == null ? other.fullName != null : !fullName
        .equals(other.fullName))
      return false;
    // The list fields are final and initialised, so the null branches never apply. List.equals is
    // order-sensitive, so the same numbers added in a different order make two contacts unequal.
    if (cellNumbers == null ? other.cellNumbers != null : !cellNumbers.equals(other.cellNumbers))
      return false;
    if (homeNumbers == null ? other.homeNumbers != null : !homeNumbers.equals(other.homeNumbers))
      return false;
    if (customNumbers == null ? other.customNumbers != null : !customNumbers.equals(other.customNumbers))
      return false;
    if (workNumbers == null ? other.workNumbers != null : !workNumbers.equals(other.workNumbers))
      return false;
    if (mainNumbers == null ? other.mainNumbers != null : !mainNumbers.equals(other.mainNumbers))
      return false;
    if (callbackNumbers == null ? other.callbackNumbers != null : !callbackNumbers.equals(other.callbackNumbers))
      return false;
    if (otherNumbers == null ? other.otherNumbers != null : !otherNumbers.equals(other.otherNumbers))
      return false;
    if (tempNumber == null ? other.tempNumber != null : !tempNumber.equals(other.tempNumber))
      return false;
    if (imAddresses == null ? other.imAddresses != null : !imAddresses.equals(other.imAddresses))
      return false;
    return true;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public final int hashCode()
  {
    // Uses only the two names, which equals also compares, so equal contacts share a hash code.
    // Contacts that differ only in their numbers get the same hash.
    int result = fullName == null ? 0 : fullName.hashCode();
    result = 31 * result + (nickName == null ? 0 : nickName.hashCode());
    return result;
  }

  /**
   * Fetches the cell numbers.
   *
   * @return the cell numbers.
   */
  public final List getCellNumbers()
  {
    // Returns the live list, so items a caller adds here bypass the empty and duplicate checks of
    // addCellNumber.
    return cellNumbers;
  }

  public final void addCellNumber(final String newCellNumber)
  {
    // contains uses String.equals, so "0123" and "0 123" count as different numbers.
    if(AppUtils.isNotEmpty(newCellNumber) && !cellNumbers.contains(newCellNumber))
      cellNumbers.add(newCellNumber);
  }
  
  /**
   * Fetches the home numbers.
   *
   * @return the home numbers.
   */
  public final List getHomeNumbers()
  {
    return homeNumbers;
  }

  public final void addHomeNumber(final String newHomeNumber)
  {
    if(AppUtils.isNotEmpty(newHomeNumber) && !homeNumbers.contains(newHomeNumber))
      homeNumbers.add(newHomeNumber);
  }
  
  public final List getCustomNumbers()
  {
    return customNumbers;
  }

  public final void addCustomNumber(final String newCustomNumber) 
  {
    if(AppUtils.isNotEmpty(newCustomNumber) && !customNumbers.contains(newCustomNumber))
      customNumbers.add(newCustomNumber);
  }
  
  /**
   * Fetches the work numbers.
   *
   * @return the work numbers.
   */
  public final List getWorkNumbers()
  {
    return workNumbers;
  }

  public final void addWorkNumber(final String newWorkNumber)
  {
    if(AppUtils.isNotEmpty(newWorkNumber) && !workNumbers.contains(newWorkNumber))
      workNumbers.add(newWorkNumber);
  }
  
  /**
   * Fetches the other numbers.
   *
   * @return the other numbers.
   */
  public final List getOtherNumbers()
  {
    return otherNumbers;
  }
  
  public final void addMainNumber(final String newMainNumber)
  {
    if(AppUtils.isNotEmpty(newMainNumber) && !mainNumbers.contains(newMainNumber))
      mainNumbers.add(newMainNumber);
  }
  
  /**
   * Fetches the main numbers.
   *
   * @return the main numbers.
   */
  public final List getMainNumbers()
  {
    return mainNumbers;
  }

  public final void addCallbackNumber(final String newCallbackNumber) 
  {
    if(AppUtils.isNotEmpty(newCallbackNumber) && !callbackNumbers.contains(newCallbackNumber))
      callbackNumbers.add(newCallbackNumber);
  }
  
  /**
   * Fetches the callback numbers.
   *
   * @return the callback numbers.
   */
  public final List getCallbackNumbers()
  {
    return callbackNumbers;
  }

  public final void addOtherNumber(final String newOtherNumber)
  {
    if(AppUtils.isNotEmpty(newOtherNumber) && !otherNumbers.contains(newOtherNumber))
      otherNumbers.add(newOtherNumber);
  }

  /**
   * Fetches the fax numbers.
   *
   * @return the fax numbers.
   */
  public final List getFaxNumbers()
  {
    return faxNumbers;
  }

  public final void addFaxNumber(final String newFaxNumber)
  {
    if(AppUtils.isNotEmpty(newFaxNumber) && !faxNumbers.contains(newFaxNumber))
      faxNumbers.add(newFaxNumber);
  }

  /**
   * Fetches the pager numbers.
   *
   * @return the pager numbers.
   */
  public final List getPagerNumbers()
  {
    return pagerNumbers;
  }

  public final void addPagerNumber(final String newPagerNumber)
  {
    if(AppUtils.isNotEmpty(newPagerNumber) && !pagerNumbers.contains(newPagerNumber))
      pagerNumbers.add(newPagerNumber);
  }
  
  public final String getTempNumber()
  {
    return tempNumber;
  }

  /**
   * Follows the same empty and duplicate rules as the number lists.
   */
  public final void addImAddress(final String newUUID)
  {
    if(AppUtils.isNotEmpty(newUUID) && !imAddresses.contains(newUUID))
      imAddresses.add(newUUID);
  }
  
  public final List getImAddresses()
  {
    return imAddresses;
  }
  
  public final void setVideo(final String video)
  {
    // An empty value is ignored and does not clear an earlier address or the hasVideo flag.
    if(AppUtils.isNotEmpty(video))
    {
      this.video = video;
      hasVideo = true;
    }
  }

  /**
   * Fetches the video address.
   *
   * @return the video address.
   */
  public final String getVideo()
  {
    return video;
  }

  public final long getUpdateTime()
  {
    return updateTime;
  }
  
  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public final String toString()
  {
    // Lists print through ArrayList.toString, for example cell=[0123, 0456]. Fax and pager numbers
    // are not part of this text.
    return "fn=" + fullName + ", n=" + nickName
        + ", im=" + imAddresses
        + ", tmpNr=" + tempNumber
        + ", cell=" + cellNumbers 
        + ", home=" + homeNumbers 
        + ", cumstom=" + customNumbers 
        + ", work=" + workNumbers 
        + ", main=" + mainNumbers
        + ", callback=" + callbackNumbers
        + ", other=" + otherNumbers 
        + ", mVideo=" + video + ", mHasVideo=" + hasVideo
        + ", mOrganization=" + organization + ", mJobTitle=" + jobTitle 
        + ", mPostalAddress=" + postalAddress;
  }
  
}

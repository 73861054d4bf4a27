/*
 * A value holding one way to reach a contact, by email or voice, with its type label and
 * emergency-contact flag; every field is final.
 */
package com.miritec.android.models;

public class Communication {
  public enum ComType {EMAIL, VOICE}
  
  public final ComType mComType;
  public final String mContact;
  public final String mType;
  public final boolean mIsEmergencyContact;
  
  public Communication(ComType comType, String contact, String type, boolean emergencyContact){
    this.mComType = comType;
    this.mContact = contact;
    this.mType = type;
    this.mIsEmergencyContact = emergencyContact;
  }
}

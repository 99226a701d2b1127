/*
 * One friend-add row: id, name, phone, request state, head string and a Bitmap.
 */
package com.melrenia.wearhealth.bean;

import android.graphics.Bitmap;

/**
 *  item bean
 */
public class ItemFriendAdd {

	public String c_uid;

	public String c_name;

	public String c_phone;

	public String c_rq_state;

	public String c_head;

	public Bitmap c_bitmap;

}

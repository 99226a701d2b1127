/*
 * Holds a friend list reply: a result string and data with friend and caring-people lists. Info,
 * Friend and CarePeople are inner, non-static classes, so each needs an enclosing FriendInfo to be
 * instantiated.
 */
package com.melrenia.wearhealth.bean;

import java.io.Serializable;
import java.util.List;

/*
 * JSON 类
 */
public class FriendInfo {

	public Info data;

	public String result;

	public class Info {

		public List<Friend> friend_data;

		public List<CarePeople> caring_people_data;

	}

	public class Friend implements Serializable {

		public String c_uid;

		public String c_name;

		public String c_fid;

		public String c_src_uid;

		public String c_src_remark;

		public String c_des_uid;

		public String c_des_remark;

		public String c_head;

		public String p002;

	}

	public class CarePeople implements Serializable {

		public String c_uid;

		public String c_name;

		public String c_head;

		public String c_e_mobile;

		public String p002;

	}

}

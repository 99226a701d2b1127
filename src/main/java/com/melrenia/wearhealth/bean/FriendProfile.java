/*
 * Holds one friend's profile reply with a result string; OurFriends sits inside FriendData, both
 * non-static inner classes, so building one needs enclosing FriendProfile and FriendData
 * instances.
 */
package com.melrenia.wearhealth.bean;

import java.util.List;

/*
 * JSON类
 */
public class FriendProfile {

	public FriendData data;

	public String result;

	public class FriendData {

		public String c_head;

		public String c_uid;

		public String c_des_remark;

		public String c_des_uid;

		public String c_name;

		public String c_src_remark;

		public String c_src_uid;

		public String p002;

		public String c_mobile;

		public List<OurFriends> our_friends;

		public class OurFriends {

			public String c_fid;

			public String c_uid;

			public String c_name;

			public String c_head;

		}

	}
}

/*
 * Parses pending friend entries from a server JSON reply whose data key is itself an array.
 * getNewFriendModle turns each element into an object holding c_fid, c_src_uid, c_crt_tm,
 * c_message, c_head and c_src_name, skipping exact duplicates. getNewFriendSize and
 * getNewFriendLenght only inspect the same array, reporting whether it is non-empty and how many
 * elements it has. Unlike the parsers of data.health_data, a missing key does not abort: each
 * field is read only when its key is present and otherwise stays null.
 */
package com.melrenia.wearhealth.modle;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendModle {
    String _c_fid;
    String _c_src_uid;
    String _c_crt_tm;
    String _c_message;
    String _c_head;
    String _c_src_name;

    public String get_c_fid() {
        return _c_fid;
    }

    public void set_c_fid(String _c_fid) {
        this._c_fid = _c_fid;
    }

    public String get_c_src_uid() {
        return _c_src_uid;
    }

    public void set_c_src_uid(String _c_src_uid) {
        this._c_src_uid = _c_src_uid;
    }

    public String get_c_crt_tm() {
        return _c_crt_tm;
    }

    public void set_c_crt_tm(String _c_crt_tm) {
        this._c_crt_tm = _c_crt_tm;
    }

    public String get_c_message() {
        return _c_message;
    }

    public void set_c_message(String _c_message) {
        this._c_message = _c_message;
    }

    public String get_c_head() {
        return _c_head;
    }

    public void set_c_head(String _c_head) {
        this._c_head = _c_head;
    }

    public String get_c_src_name() {
        return _c_src_name;
    }

    public void set_c_src_name(String _c_src_name) {
        this._c_src_name = _c_src_name;
    }


    @Override
    public String toString() {
        return "NewFriendModle{" +
                "_c_fid='" + _c_fid + '\'' +
                ", _c_src_uid='" + _c_src_uid + '\'' +
                ", _c_crt_tm='" + _c_crt_tm + '\'' +
                ", _c_message='" + _c_message + '\'' +
                ", _c_head='" + _c_head + '\'' +
                ", _c_src_name='" + _c_src_name + '\'' +
                '}';
    }

    /**
     * Never returns null. If data is absent or not an array, the JSONException is logged and an
     * empty list comes back. A failure partway through keeps the elements already added. An
     * element with none of the six keys yields an object with all fields null, and a second such
     * element counts as a duplicate.
     */
    public static ArrayList<NewFriendModle> getNewFriendModle(JSONObject json){
        //判断数据是否存在

        ArrayList<NewFriendModle> al = new ArrayList<>();
        NewFriendModle temp = new NewFriendModle();
        String health_data = "";
        try {
            health_data = json.getJSONArray("data").toString();
            System.out.println("接受好友 好友2  health_data = " + health_data);
            JSONArray array = new JSONArray(health_data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                System.out.println("接受好友  好友3 temp = " + jsonObject.toString());
                // A new object per element keeps the one already stored in the list unchanged.
                temp = new NewFriendModle();
                if (jsonObject.has("c_fid")) {
                    temp.set_c_fid(jsonObject.getString("c_fid"));
                }
                if (jsonObject.has("c_src_uid")) {
                    temp.set_c_src_uid(jsonObject.getString("c_src_uid"));
                }
                if (jsonObject.has("c_crt_tm")) {
                    temp.set_c_crt_tm(jsonObject.getString("c_crt_tm"));
                }
                if (jsonObject.has("c_message")) {
                    temp.set_c_message(jsonObject.getString("c_message"));
                }
                if (jsonObject.has("c_head")) {
                    temp.set_c_head(jsonObject.getString("c_head"));
                }
                if (jsonObject.has("c_src_name")) {
                    temp.set_c_src_name(jsonObject.getString("c_src_name"));
                }
                if(!containsSame(al, temp)){
                    al.add(temp);
                }
            }

        } catch (JSONException e) {
            System.out.println("解析数据 好友4 = 解析错误");
            e.printStackTrace();
        }

        return al;
    }

    /**
     * TextUtils.equals treats two nulls as equal, which matters here because absent keys leave
     * fields null. For example, two entries with the same fid and sender, one of which lacks
     * c_message, are both kept, since null differs from any string.
     */
    private static boolean containsSame(ArrayList<NewFriendModle> al, NewFriendModle m) {
        for (NewFriendModle o : al) {
            if (TextUtils.equals(o._c_fid, m._c_fid) && TextUtils.equals(o._c_src_uid, m._c_src_uid)
                    && TextUtils.equals(o._c_crt_tm, m._c_crt_tm) && TextUtils.equals(o._c_message, m._c_message)
                    && TextUtils.equals(o._c_head, m._c_head) && TextUtils.equals(o._c_src_name, m._c_src_name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when data is an array with at least one element. An empty array and a
     * parse failure both give false, so the result cannot tell those two cases apart.
     */
    public static boolean getNewFriendSize(JSONObject json){
        //判断数据是否存在
        boolean b = false;
        String health_data = "";
        try {
            health_data = json.getJSONArray("data").toString();
            JSONArray array = new JSONArray(health_data);
            if (array.length() > 0) {
                System.out.println("解析数据 好友2 =  " + array.length());
                b = true;
            }  else {
                System.out.println("解析数据 好友3 =  " + array.length());
            }


        } catch (JSONException e) {
            System.out.println("解析数据 好友4 = 解析错误");
            e.printStackTrace();
        }

        return b;
    }
    /**
     * Returns the element count of data, or 0 when data is missing or not an array. For example,
     * two entries give 2. Duplicates are counted here but dropped by getNewFriendModle, so this
     * count can exceed the size of the parsed list.
     */
    public static int getNewFriendLenght(JSONObject json){
        //判断数据是否存在
        int c = 0;
        String health_data = "";
        try {
            health_data = json.getJSONArray("data").toString();
            JSONArray array = new JSONArray(health_data);
            c = array.length();
        } catch (JSONException e) {
            System.out.println("解析数据 好友4 = 解析错误");
            e.printStackTrace();
        }

        return c;
    }

}

/*
 * Reply with a result string and a user list; data and user_data are inner classes, so each needs
 * an enclosing instance.
 */
package com.melrenia.wearhealth.bean;

import java.util.List;

public class JoinBengxinBean {
    public data data;
    public String result;

    public class data{
        public List<user_data> user_data;
    }

    public class user_data{
        public String c_uid;
        public String c_name;
        public String c_head;
        public String c_mobile;
        public String c_state;

        /**
         * Joins name and head with a colon: "a" and "h.png" give "a:h.png".
         */
        @Override
        public String toString() {
            return c_name+":"+c_head;
        }
    }
}

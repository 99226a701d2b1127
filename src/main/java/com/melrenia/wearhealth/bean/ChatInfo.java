/*
 * Serializable holder for one chat message: sender id and nickname, receiver id, text and receive
 * time, all strings.
 */
package com.melrenia.wearhealth.bean;

import java.io.Serializable;

/**
 * 聊天记录
 * 
 */
public class ChatInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String c_from;//发送者uid
	public String c_from_nme;//发送者昵称
	public String c_to;//接受者uid
	public String c_message;//消息内容
	public String c_crt_tm;//消息接收到的时间

}

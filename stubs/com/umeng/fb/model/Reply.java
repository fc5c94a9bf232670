/* Replacement for the feedback SDK's Reply: one message of the conversation. */
package com.umeng.fb.model;

public class Reply {
	public String content;
	public boolean sent;
}

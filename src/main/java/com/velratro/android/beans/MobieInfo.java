/*
 * A plain holder for what is reported about a phone: its uuid, model, OS release and screen size
 * in pixels.
 */
package com.velratro.android.beans;

/**
 * 提交给服务器的手机信息
 */
public class MobieInfo {
	public String uuid;
	public String model;
	public String version;
	public int width;
	public int height;
}

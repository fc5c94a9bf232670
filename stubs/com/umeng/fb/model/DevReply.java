/* Replacement for the feedback SDK's DevReply: a developer's answer (none come back here). */
package com.umeng.fb.model;

public class DevReply extends Reply {
}

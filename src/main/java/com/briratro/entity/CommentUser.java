package com.briratro.entity;

/**
 * 朋友圈动态的点赞或回复者
 */
public class CommentUser {
}

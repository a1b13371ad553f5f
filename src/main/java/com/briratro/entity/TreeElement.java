/*
 * One node of a group tree; sub_item holds the nodes under it, so a group can contain its users.
 */
package com.briratro.entity;

import java.util.List;

/**
 * 分组树的节点：分组或其中的用户
 */
public class TreeElement {
	public String id;
	public String text;
	public String head;
	public String desc;
	public boolean isCheck;
	public List<TreeElement> sub_item;
}

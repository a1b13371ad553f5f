/*
 * Pairs the current and total page numbers returned with a page of results.
 */
package com.cynora.thinkchatsdk.entity;

/**
 * Description:分页信息
 */
public class TCPageInfo {

	public int currentPage;
	public int totalPage;

}

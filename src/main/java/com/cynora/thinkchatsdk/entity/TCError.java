/*
 * Carries failure text in one public mutable field, which onError listeners read.
 */
package com.cynora.thinkchatsdk.entity;

/**
 * Description:错误信息
 */
public class TCError {

	public String errorMessage;

}

/*
 * Abstract source of the parts of a request's Authorization header. Utility.openUrl calls
 * getWeiboAuthHeader on an Oauth2AccessTokenHeader and appends the login token to the result.
 */
package com.briratro.net;

/**
 * Makes the Authorization header of a request.
 */
public abstract class HttpHeaderFactory {

	public abstract void addAdditionalParams(Parameters des, Parameters src);

	public abstract String getWeiboAuthHeader(String method, String url, Parameters weiboParams);

	public abstract Parameters generateSignatureList(Parameters bundle);

	public abstract String generateSignature(String signatureStr);
}

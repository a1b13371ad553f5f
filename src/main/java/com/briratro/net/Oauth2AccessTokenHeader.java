/*
 * HttpHeaderFactory variant that signs nothing: it adds no parameters, returns a null signature
 * list and an empty signature, and its header is always the fixed text "OAuth2 ".
 */
package com.briratro.net;

public class Oauth2AccessTokenHeader extends HttpHeaderFactory {

	@Override
	public void addAdditionalParams(Parameters des, Parameters src) {
		
	}

	@Override
	public String getWeiboAuthHeader(String method, String url,
			Parameters weiboParams) {
		return "OAuth2 ";
	}
	
	@Override
	public Parameters generateSignatureList(Parameters bundle) {
		return null;
	}

	@Override
	public String generateSignature(String signatureStr) {
		return "";
	}

}

package com.ixsatec.hyapp;

import com.st.WebServiceException;

/**
 * Calls a web service through the gateway; url names it, its method and arguments.
 */
public class GetInfoFromWebService {
	private String url;
	private int style;

	public GetInfoFromWebService(String url, int style, Object extra) {
		this.url = url;
		this.style = style;
	}

	public String connect() throws WebServiceException {
		String endPoint = NetFlag.flag ? CommService.outEndPointURL : CommService.inEndPointURL;
		return new CommService().callService2(endPoint, url, style);
	}
}

/*
 * Calls the gateway service classes directly rather than through screens.
 * CommService.callServiceSoapXml is given an XML description of endpoint, namespace, method and
 * parameters. YdcxService and CxhcxService are called with NetFlag.flag switched to choose between
 * the inner and outer endpoint.
 */
package com.ixsatec.hyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.st.WebServiceException;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The gateway calls as the library makes them, through the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@Test
	public void soapFromXmlDescriptionReachesTheService() throws Exception {
		Stand.start();
		String xml = "<EndPointURL>" + CommService.outEndPointURL + "</EndPointURL>"
				+ "<NameSpace>http://service.eltato.com</NameSpace><Method>callService</Method>"
				+ "<Params><Url>http://203.0.113.54/kpxt/jzxzz.asmx?wsdl,NameSpace=http://platform.org/,"
				+ "method=GetCxhInfo,args={hm,lx,code},argv={4851234,ch,X}</Url><Style>0</Style></Params>";
		// The XML names the outer endpoint set by Stand.start(), so the call reaches the
		// StubServer and its reply carries the car tracking text.
		String reply = new CommService().callServiceSoapXml(xml);
		assertTrue(reply, reply.contains("车号4851234：已过南京东站"));
	}

	@Test
	public void innerEndpointIsUsedWhenFlagIsOff() throws Exception {
		Stand.start();
		String out = CommService.outEndPointURL;
		// inEndPointURL points at the working server and outEndPointURL at a port with nothing
		// listening, so each call's outcome shows which endpoint it used.
		CommService.inEndPointURL = out;
		CommService.outEndPointURL = "http://127.0.0.1:1/gateway/dkhmx/dkhmx/services/ComService";
		NetFlag.flag = false;
		try {
			ArrayList<HashMap<String, Object>> rows = new YdcxService().getYdcxInfo("123456789012345678");
			assertEquals(1, rows.size());
			assertEquals("合肥东", rows.get(0).get("dzhzzm"));
			NetFlag.flag = true;
			// With the flag back on, this call must go to the unreachable outer URL and fail with
			// the no-network message; getting past it without that exception fails the test.
			new CxhcxService().getCxhInfo("4851234", "车号");
		} catch (WebServiceException e) {
			assertEquals("本地未打开网络连接!", e.getMessage());
			return;
		} finally {
			// Restores the flag and the outer URL even on failure, since both are static and
			// outlive the test; inEndPointURL stays pointed at the server.
			NetFlag.flag = true;
			CommService.outEndPointURL = out;
		}
		throw new AssertionError("the outer endpoint was not used");
	}
}

package com.fenrelio.speedx;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class communicate with zapak services and manage all activity required
 */
public class Com_Shephertz_ZapakRestService {

	/** The game build id. */
	private String gameBuildId = null;

	/** The zapak tracker base url. */
	private String zapakTrackerBaseURL = null;

	/** The build version sent to the tracker. */
	private String buildVersion = "5";

	/** The zapak tracker http response msg. */
	private String zapakTrackerHttpResponseMsg = null;

	/** The str_ device_ maker. */
	private String str_Device_Maker = "";

	/** The str_ device_ imei. */
	private String str_Device_Imei = "";

	/** The zapak ad server url. */
	private String zapakAdServerUrl = "";

	/** The st buf_ device_ params. */
	private StringBuffer stBuf_Device_Params = null;

	/** The zapak ad xml response. */
	private Com_Shephertz_ZapakAdXmlResponse zapakAdXmlResponse = new Com_Shephertz_ZapakAdXmlResponse();

	/**
	 * Instantiates a new com_ shephertz_ zapak rest service.
	 *
	 * @param context the context
	 * @param baseUrl the base url
	 * @param stringBuffer the string buffer
	 * @param game_Id the game_ id
	 * @param deviceMaker the device maker
	 * @param imei the imei
	 */
	public Com_Shephertz_ZapakRestService(Context context, String baseUrl, StringBuffer stringBuffer, String game_Id, String deviceMaker, String imei) {
		// Both flags are reset before any network work so a caller polling bol_Service_Completed
		// never sees a result left over from an earlier run.
		Com_Shephertz_App_Context.bol_Service_Completed = false;
		Com_Shephertz_App_Context.bol_Error_Msg = false;
		try {
			this.stBuf_Device_Params = stringBuffer;
			this.str_Device_Imei = imei;
			this.str_Device_Maker = deviceMaker;
			gameBuildId = game_Id;
			zapakTrackerBaseURL = baseUrl;
			internalStart(context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** to open a http connection 
	 * and retrun response received from server	
	 *  
	 * @param urlString
	 * @return
	 * @throws Exception
	 */
	private String openHttpConnection(String urlString) throws Exception {
		InputStream in = null;
		String str_Http_Response = "";
		HttpURLConnection conn = null;
		StringBuffer sbuf = new StringBuffer();
		try {
			URL url = new URL(Com_Shephertz_Utility.urlSpaceEncode(urlString));
			Com_Shephertz_Utility.printLogs("Ad url request--", url.toString());

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Language", "en-US");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setUseCaches(false);
			conn.setDoInput(true);

			// getResponseCode() is what actually sends the GET; anything but 200 is reported to
			// the tracker and leaves the response as an empty string.
			int response = conn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();
				final int CHAR_SIZE = 2500;
				int size = 0;
				// The body is read one char per byte and capped at 2500 characters, so multi-byte
				// text is not decoded and anything past the cap is silently dropped before tag
				// extraction.
				while (true) {
					final int ch = in.read();
					if (ch == -1) {
						break;
					}
					sbuf.append((char) ch);

					size++;
					if (size >= CHAR_SIZE)
						break;

				}
				str_Http_Response = sbuf.toString();
			} else {
				Com_Shephertz_Utility.printLogs("HTTP Code", String.valueOf(response));
				zapaKErrorTracker("Tracker", "resCode-"+response);
				Com_Shephertz_App_Context.bol_Error_Msg = true;
			}
		} catch (Exception ex) {
			// Rethrown so internalStart's outer handler reports it; the finally block still closes
			// the stream and connection first.
			throw ex;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return str_Http_Response;
	}

	/** To call Error Tracker URl
	 * 
	 * @param Xml
	 * @param StackTrace
	 */
	private void zapaKErrorTracker(String Xml,String StackTrace){
		HttpURLConnection conn = null;
		String urlString=StackTrace;
		// With a null Xml the StackTrace argument is used as the whole URL, which is how the
		// landing-page-blank report passes a ready-made tracker URL.
		if(Xml!=null)
			urlString = zapakTrackerBaseURL+"?bid="+gameBuildId+"&st=as&xml="+ Com_Shephertz_Utility.urlEncode(Xml)+"&stk="+ Com_Shephertz_Utility.urlEncode(StackTrace)+"&vr="+Com_Shephertz_Utility.urlEncode(buildVersion);
		urlString=Com_Shephertz_Utility.get_Url_With_App_Id(Com_Shephertz_Utility.getUnique_Tracker(urlString));
		try {
			URL url = new URL(Com_Shephertz_Utility.urlSpaceEncode(urlString));
			Com_Shephertz_Utility.printLogs("Error request Tracker--", url.toString());

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Language", "en-US");
			conn.setConnectTimeout(15000);
			conn.setUseCaches(false);
			conn.setDoInput(true);

			// Only the call matters here; the response body is never read and the code is just
			// printed.
			int response = conn.getResponseCode();
			System.out.println("URL: called: "+response);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** It manage all Activity for Connecting to zapak
	 * 
	 * 
	 *  
	 * @param context
	 */
	private void internalStart(Context context) {
		String zMsg = "";
		String zBr ="";
		String zTimeout="";
		try {
			/** Generate your ZAPAK Tracker URL 	**/
			DeviceUuidFactory duffy = new DeviceUuidFactory(context);
			// The device maker goes in the xml parameter and st=1r marks this request; the
			// landing-page-blank report later rewrites exactly that "st=1r" substring, so both
			// must stay in step.
			Com_Shephertz_App_Context.zapakActivityTrackerURL = zapakTrackerBaseURL + "?bid=" + gameBuildId
					+ "&st=1r&xml=" + Com_Shephertz_Utility.urlEncode(str_Device_Maker)+"&vr="+Com_Shephertz_Utility.urlEncode(buildVersion);
			if (duffy.getDeviceUuid() != null)
				Com_Shephertz_App_Context.zapakActivityTrackerURL+="&duid="+duffy.getDeviceUuid();

			zapakTrackerHttpResponseMsg = openHttpConnection(Com_Shephertz_Utility.get_Url_With_App_Id(Com_Shephertz_Utility.getUnique_Tracker(Com_Shephertz_App_Context.zapakActivityTrackerURL)));
			Com_Shephertz_Utility.printLogs("Response Ad Tracker--", zapakTrackerHttpResponseMsg);
			String zAdUrl = Com_Shephertz_Utility.GetStringInTags("zAdUrl", zapakTrackerHttpResponseMsg);
			zBr = Com_Shephertz_Utility.GetStringInTags("zBr", zapakTrackerHttpResponseMsg);
			zTimeout = Com_Shephertz_Utility.GetStringInTags("zTimeout", zapakTrackerHttpResponseMsg);
			// The device id is persisted only after the tracker call returned without throwing.
			duffy.writeToFile();
			
			// A missing or non-numeric zTimeout leaves service_Time_Out at its previous value
			// instead of aborting the ad request.
			try {
				Com_Shephertz_App_Context.service_Time_Out=Integer.parseInt(zTimeout);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			zMsg = Com_Shephertz_Utility.GetStringInTags("zMsg", zapakTrackerHttpResponseMsg);
			// An empty zMsg or one containing "Error" ends the run here, with both flags set,
			// before any ad URL is built.
			if(zMsg.length()==0 || zMsg.indexOf("Error")>-1){
				zapaKErrorTracker("EM", zMsg);
				Com_Shephertz_App_Context.bol_Error_Msg = true;
				Com_Shephertz_App_Context.bol_Service_Completed = true;
				return;
			}
			zapakAdServerUrl = Com_Shephertz_Utility.buildZapakAdLink(zAdUrl, zBr, str_Device_Imei, str_Device_Maker, stBuf_Device_Params);
			System.out.println("AdURL: "+Com_Shephertz_Utility.get_Url_With_App_Id(zapakAdServerUrl));

			/* request Url conntection and parsing valaues. */
			zpakAdUrl(Com_Shephertz_Utility.get_Url_With_App_Id(zapakAdServerUrl));

			/* get ad_format setted for IF case. */
			String ad_Format = zapakAdXmlResponse.getAd_Format().trim();

			/* set ad_Click urls. */
			Com_Shephertz_App_Context.str_Zapak_AdClick_Url = Com_Shephertz_Utility.prefixHttp(zapakAdXmlResponse.getAd_ClickUrl().trim());
			/* set Impression urls. */
			Com_Shephertz_App_Context.str_Zapak_Impression_Url = Com_Shephertz_Utility.prefixHttp(zapakAdXmlResponse.getAd_ImpressionUrl().trim());

			Com_Shephertz_App_Context.str_Zapak_Pixel_Url = Com_Shephertz_Utility.prefixHttp(zapakAdXmlResponse.getAd_PixelUrl().trim());
			String ad_LandingPageUrl_user = Com_Shephertz_Utility.prefixHttp(zapakAdXmlResponse.getAd_LandingPageUrl().trim());

			try {
				/* If case to decide landingPageUrl to pass as an payload. */
				if (ad_LandingPageUrl_user.length() == 0) {
					if (Com_Shephertz_App_Context.str_Zapak_AdClick_Url.length() > 0) {
						ad_LandingPageUrl_user = Com_Shephertz_App_Context.str_Zapak_AdClick_Url;
					} else {
						zapaKErrorTracker(null,Com_Shephertz_Utility.get_Url_With_App_Id(Com_Shephertz_Utility.getUnique_Tracker(Com_Shephertz_App_Context.zapakActivityTrackerURL.replaceAll("st=1r", "st=adlandingpageblank"))));
					}
					Com_Shephertz_App_Context.str_Zapak_AdClick_Url = "";
				}
				/* Set finalized Url to go on */
				Com_Shephertz_App_Context.str_Go_ToAdd_Url = Com_Shephertz_Utility.get_Url_With_App_Id(ad_LandingPageUrl_user);
				Com_Shephertz_Utility.printLogs("log", "Step1");
			} catch (Exception ex) {
				Com_Shephertz_Utility.printLogs("tracker Url-Exception1", ex + "");
				ex.printStackTrace();
			}

			// The ad format maps to bit_Add_Type 1 to 5; any other value leaves the previous type
			// in place.
			try {

				/* get values form zapakUrl on basis of ad_Format 	*/

				String ad_CreativeUrl = zapakAdXmlResponse.getAd_CreativeUrl().trim();

				String ad_SupportiveUrl = zapakAdXmlResponse.getAd_SupportiveUrl().trim();

				if (ad_Format.equalsIgnoreCase("image"))
					Com_Shephertz_App_Context.bit_Add_Type = 1;
				else if (ad_Format.equalsIgnoreCase("text"))
					Com_Shephertz_App_Context.bit_Add_Type = 2;
				else if (ad_Format.equalsIgnoreCase("video"))
					Com_Shephertz_App_Context.bit_Add_Type = 3;
				else if (ad_Format.equalsIgnoreCase("html"))
					Com_Shephertz_App_Context.bit_Add_Type = 4;
				else if (ad_Format.equalsIgnoreCase("flash"))
					Com_Shephertz_App_Context.bit_Add_Type = 5;

				Com_Shephertz_App_Context.str_Ad_creative_Url = ad_CreativeUrl;
				Com_Shephertz_App_Context.str_Ad_Supportive_Url = ad_SupportiveUrl;
				Com_Shephertz_Utility.printLogs("log", "Step2");
			} catch (Exception ex) {
				Com_Shephertz_Utility.printLogs("tracker Url-Exception2", ex + "");
				ex.printStackTrace();
			}

		} catch (Exception ex) {
			zapaKErrorTracker("ER","Browser: "+zBr+" Device IMEI: "+str_Device_Imei+" Device Maker: "+str_Device_Maker+" Device Params: "+stBuf_Device_Params+""+ex+" zMsg: "+zMsg+" zTimeout: "+zTimeout);
			Com_Shephertz_Utility.printLogs("tracker Url-Exception", ex + "");
			Com_Shephertz_App_Context.bol_Error_Msg = true;
			Com_Shephertz_App_Context.bol_Service_Completed = true;
		}
		// Reached on every path except the early return, so callers always see completion once
		// this method ends.
		Com_Shephertz_App_Context.bol_Service_Completed = true;


	}

	/** To parse zapak xml url and Set all values to zapak inside Object
	 * 
	 * 
	 * @param url
	 */
	private void zpakAdUrl(String url) {
		InputStream in = null;
		KXmlParser xmlParser = new KXmlParser();
		HttpURLConnection conn = null;
		try {
			URL url1 = new URL(Com_Shephertz_Utility.urlSpaceEncode(url));
			Com_Shephertz_Utility.printLogs("request for Url xml--", url1.toString());

			conn = (HttpURLConnection) url1.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Language", "en-US");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);


			int response = conn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				try {
					in = conn.getInputStream();
					Com_Shephertz_Utility.printLogs("response for Url xml--", in.toString());

					// Two nextTag calls step past the root element onto its first child, then
					// exactly eight child elements are read in order; a response with fewer
					// elements throws and keeps whatever was stored so far.
					xmlParser.setInput(new InputStreamReader(in));
					xmlParser.nextTag(); //Point to Start of Document's Tags/Elements
					xmlParser.nextTag(); //Point to Start of Document's Tags/Elements
					xmlParser = assignPrintAdvance(xmlParser);
					xmlParser = assignPrintAdvance(xmlParser);
					xmlParser = assignPrintAdvance(xmlParser);
					xmlParser = assignPrintAdvance(xmlParser);
					xmlParser = assignPrintAdvance(xmlParser);
					xmlParser = assignPrintAdvance(xmlParser);
					xmlParser = assignPrintAdvance(xmlParser);
					xmlParser = assignPrintAdvance(xmlParser);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				Com_Shephertz_Utility.printLogs("HTTP Code for AdURL", String.valueOf(response));
				zapaKErrorTracker("Tracker", "resCode-"+response);
				Com_Shephertz_App_Context.bol_Error_Msg = true;
			}
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/** This method is use to get the string from element but keep checking that
	 * element ends with properly.
	 * 
	 * 
	 * @param xp
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private String safeNextText(XmlPullParser xp) throws XmlPullParserException , IOException {
		String prev_TAG = xp.nextText(); //Will Return Text inside TAG/element
		if (xp.getEventType() != XmlPullParser.END_TAG)
		{
			// nextText normally stops on the end tag; this only advances when it did not.
			xp.nextTag(); //Will Point to TAG/element end - that we don't want to skip here.
		}
		return prev_TAG;
	}

	/**
	 * Reads the current element's text, logs it, stores it in the response
	 * object and moves the parser to the next element.
	 *
	 * @param xp the parser positioned on a start tag
	 * @return the same parser, advanced
	 * @throws Exception the exception
	 */
	private KXmlParser assignPrintAdvance(KXmlParser xp) throws Exception{
		String key_Tag =xp.getName();
		String value_Tag = safeNextText(xp);

		System.out.println(key_Tag+"--"+value_Tag);
		Com_Shephertz_Utility.printLogs("",key_Tag+"--"+value_Tag);

		// Fails unless the parser sits on the end tag of the same element, so mismatched nesting
		// aborts the remaining reads.
		xp.require(XmlPullParser.END_TAG, null, key_Tag);
		xp.nextTag();
		createXMLResponseObj(key_Tag, value_Tag.trim());
		return xp;
	}

	/**
	 * Sets the values of zapakAdXmlResponse object.
	 *
	 * @param key_Tag the key_ tag
	 * @param value_Tag the value_ tag
	 */
	private void createXMLResponseObj(String key_Tag, String value_Tag) {
		// Tag names match case-insensitively; unknown tags are ignored, and both adimpressurl and
		// adimpressionurl fill the impression URL.
		if (key_Tag.toLowerCase().equals("adcreativeurl"))
			zapakAdXmlResponse.setAd_CreativeUrl(value_Tag);
		else if (key_Tag.toLowerCase().equals("adimpressurl") || key_Tag.toLowerCase().equals("adimpressionurl"))
			zapakAdXmlResponse.setAd_ImpressionUrl(value_Tag);
		else if (key_Tag.toLowerCase().equals("adclick"))
			zapakAdXmlResponse.setAd_ClickUrl(value_Tag);
		else if (key_Tag.toLowerCase().equals("landingpage"))
			zapakAdXmlResponse.setAd_LandingPageUrl(value_Tag);
		else if (key_Tag.toLowerCase().equals("adsupportive"))
			zapakAdXmlResponse.setAd_SupportiveUrl(value_Tag);
		else if (key_Tag.toLowerCase().equals("defaultad"))
			zapakAdXmlResponse.setAd_DefaultTag(value_Tag);
		else if (key_Tag.toLowerCase().equals("adpixelurl"))
			zapakAdXmlResponse.setAd_PixelUrl(value_Tag);
		else if (key_Tag.toLowerCase().equals("adformat"))
			zapakAdXmlResponse.setAd_Format(value_Tag);
		else if (key_Tag.toLowerCase().equals("adserver"))
			zapakAdXmlResponse.setAd_Server(value_Tag);
		else if (key_Tag.toLowerCase().equals("adinfo"))
			zapakAdXmlResponse.setAd_Info(value_Tag);

	}

}

/*
 * Holds the fields of one ad response as plain strings, with a setter and getter for each field.
 * Values are stored and returned exactly as given, including null, with no parsing or checks.
 * Every field stays null until its setter is called, so callers reading a getter must handle null.
 */
package com.fenrelio.speedx;

public class Com_Shephertz_ZapakAdXmlResponse
{  
	
	//Ad URL
	private String creative_Url;

	private String impression_Url;

	private String add_Click;
	//Ad Click URL
	private String landinPage_Url;
	// Ad Text
	private String supportive_Url;

	private String default_Tag;

	private String pixel_Url;

	private String add_Format;
    
    private String server;

    private String ad_Info;
	/**
	 * Each setter simply overwrites the previous value; calling it twice keeps only the last.
	 */
	public void setAd_CreativeUrl(String creative_Url) {
		this.creative_Url = creative_Url;
	}

	public void setAd_ImpressionUrl(String impression_Url) {
		this.impression_Url = impression_Url;
	}

	public void setAd_ClickUrl(String add_Click) {
		this.add_Click = add_Click;
	}

	public void setAd_LandingPageUrl(String landinPage_Url) {
		this.landinPage_Url = landinPage_Url;
	}

	public void setAd_SupportiveUrl(String supportive_Url) {
		this.supportive_Url = supportive_Url;
	}
	
	public void setAd_DefaultTag(String default_Tag) {
		this.default_Tag = default_Tag;
	}
	
	public void setAd_PixelUrl(String pixel_Url) {
		this.pixel_Url = pixel_Url;
	}
	public void setAd_Format(String add_Format) {
		this.add_Format = add_Format;
	}
	
	public void setAd_Server(String server) {
		this.server = server;
	}
	
	public void setAd_Info(String ad_Info) {
		this.ad_Info = ad_Info;
	}
	
	public String getAd_CreativeUrl()  {
		return creative_Url;
	}

	public String getAd_ImpressionUrl() {
		return impression_Url;
	}

	public String getAd_ClickUrl() {
		return add_Click;
	}

	public String getAd_LandingPageUrl() {
		return landinPage_Url;
	}

	public String getAd_SupportiveUrl() {
		return supportive_Url;
	}
	
	public String getAd_DefaultTag() {
		return default_Tag;
	}
	
	public String getAd_PixelUrl() {
		return pixel_Url;
	}
	
	public String getAd_Format() {
		return add_Format;
	}
	public String getAd_Server() {
		return server;
	}
	
	public String getAd_Info() {
		return ad_Info;
	}

}

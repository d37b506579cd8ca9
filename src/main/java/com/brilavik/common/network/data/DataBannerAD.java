/*
 * Holds the string fields of one banner ad record. Setters store values as given, clear blanks
 * every field, and toString formats the fields for logging.
 */
package com.brilavik.common.network.data;

public class DataBannerAD implements IData {
	/**
	 * All fields stay null until set. Nothing here parses or validates them, so sizes, colours and
	 * end times are kept as text and any conversion is left to whoever reads them.
	 */
	private String cmp_no;
        private String ad_group_no;
	private String ad_no;
	private String img_path;
	private String img_name;
	private String click_option;
	private String click_action_type;
	private String landing_url;
	private String bg_color;
	private String width;
	private String height;
	private String end_datetime;
	private String impression_api;
	private String click_api;
        private String click_tracking_api;
	/**
	 * The html text is stored whole, with no escaping or length limit applied here.
	 */
	private String html;


	/**
	 * A new instance has every field null, unlike a cleared one, so code that tests for null and
	 * code that tests for empty text treat the two differently.
	 */
	public DataBannerAD() {
	}

	public String getCmp_no() {
		return cmp_no;
	}

	public void setCmp_no(String cmp_no) {
		this.cmp_no = cmp_no;
	}
        
        public String getAd_group_no() {
		return ad_group_no;
	}

	public void setAd_group_no(String ad_group_no) {
		this.ad_group_no = ad_group_no;
	}

	public String getAd_no() {
		return ad_no;
	}

	public void setAd_no(String ad_no) {
		this.ad_no = ad_no;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
        
	public String getImg_name() {
		return img_name;
	}

	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}

	public String getClick_option() {
		return click_option;
	}

	public void setClick_option(String click_option) {
		this.click_option = click_option;
	}

	public String getClick_action_type() {
		return click_action_type;
	}

	public void setClick_action_type(String click_action_type) {
		this.click_action_type = click_action_type;
	}
        
	public String getLanding_url() {
		return landing_url;
	}

	public void setLanding_url(String landing_url) {
		this.landing_url = landing_url;
	}

	public String getBg_color() {
		return bg_color;
	}

	public void setBg_color(String bg_color) {
		this.bg_color = bg_color;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getEnd_datetime() {
		return end_datetime;
	}

	public void setEnd_datetime(String end_datetime) {
		this.end_datetime = end_datetime;
	}

	public String getImpression_api() {
		return impression_api;
	}

	public void setImpression_api(String impression_api) {
		this.impression_api = impression_api;
	}

	public String getClick_api() {
		return click_api;
	}

	public void setClick_api(String click_api) {
		this.click_api = click_api;
	}
        public String getClick_tracking_api() {
		return click_tracking_api;
	}
        public void setClick_tracking_api(String click_tracking_api) {
		this.click_tracking_api = click_tracking_api;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	/**
	 * Resets every field to the empty string rather than null, so after clear no getter returns
	 * null.
	 */
	@Override
	public void clear() {
	    setCmp_no("");
            setAd_group_no("");
            setAd_no("");
            setImg_path("");
            setImg_name("");
            setClick_option("");
            setClick_action_type("");
            setLanding_url("");
            setBg_color("");
            setWidth("");
            setHeight("");
            setEnd_datetime("");
            setImpression_api("");
            setClick_api("");
            setClick_tracking_api("");
            setHtml("");

	}

        /**
         * Writes one "name : value" line per field inside a DataBannerAD{ } block, for example
         * "cmp_no : 7". A null field appends the text null.
         */
        @Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DataBannerAD{\n");
                sb.append("cmp_no : ").append(cmp_no).append("\n");
                sb.append("ad_no : ").append(ad_no).append("\n");
                sb.append("img_path : ").append(img_path).append("\n");
                sb.append("img_name : ").append(img_name).append("\n");
                sb.append("click_option : ").append(click_option).append("\n");
                sb.append("click_action_type : ").append(click_action_type).append("\n");
                sb.append("landing_url : ").append(landing_url).append("\n");
                sb.append("bg_color : ").append(bg_color).append("\n");
                sb.append("width : ").append(width).append("\n");
                sb.append("height : ").append(height).append("\n");
                sb.append("end_datetime : ").append(end_datetime).append("\n");
                sb.append("impression_api : ").append(impression_api).append("\n");
                sb.append("click_api : ").append(click_api).append("\n");
                sb.append("click_tracking_api : ").append(click_tracking_api).append("\n");
                sb.append("html : ").append(html).append("\n");
		return sb.append("}\n").toString();
	}
}

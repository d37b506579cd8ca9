/*
 * Holds one parsed SSP reply and can cross component boundaries as a Parcelable. RequestSSP fills
 * every field except chk_ssp_click, which starts empty. writeToParcel and the private Parcel
 * constructor move the same fourteen strings in the same order, which is what lets CREATOR rebuild
 * an equal object on the other side.
 */
package com.brilavik.common.network.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SSP response. code_type picks the content: "0" html, "1" image (img_path), "2" adm markup.
 * Parcelable, because the interstitial hands it to InterstitialView as an Intent extra.
 * chk_ssp_click records that the SSP click was already reported for this ad.
 */
public class DataNTSSP implements Parcelable {

	/**
	 * Only YES is defined; the initial "" of chk_ssp_click differs from it, so a fresh object
	 * never reads as already reported.
	 */
	public static final class SSPCLICK {
		public static final String YES = "Y";
	}

	private String error_code;
	private String code_type;
	private String html;
	private String adm;
	private String img_path;
	private String bg_color;
	private String width;
	private String height;
	private String landing_url;
	private String ssp_imp;
	private String ssp_click;
	private String dsp_imp;
	private String dsp_click;
	/**
	 * Starts as "" rather than null; RequestSSP never sets it, so every freshly parsed reply
	 * carries "" here.
	 */
	private String chk_ssp_click = "";

	/**
	 * Used by RequestSSP, which then sets each field from the reply.
	 */
	public DataNTSSP() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a Parcel carries no field
	 * names, so adding or moving a field in one method but not the other shifts every later value.
	 */
	private DataNTSSP(Parcel in) {
		error_code = in.readString();
		code_type = in.readString();
		html = in.readString();
		adm = in.readString();
		img_path = in.readString();
		bg_color = in.readString();
		width = in.readString();
		height = in.readString();
		landing_url = in.readString();
		ssp_imp = in.readString();
		ssp_click = in.readString();
		dsp_imp = in.readString();
		dsp_click = in.readString();
		chk_ssp_click = in.readString();
	}

	/**
	 * flags is ignored because every field is a plain string, written the same way whatever the
	 * flags say.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(error_code);
		out.writeString(code_type);
		out.writeString(html);
		out.writeString(adm);
		out.writeString(img_path);
		out.writeString(bg_color);
		out.writeString(width);
		out.writeString(height);
		out.writeString(landing_url);
		out.writeString(ssp_imp);
		out.writeString(ssp_click);
		out.writeString(dsp_imp);
		out.writeString(dsp_click);
		out.writeString(chk_ssp_click);
	}

	/**
	 * 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must stay public, static and named CREATOR; the framework looks it up by that name when it
	 * unpacks the object.
	 */
	public static final Parcelable.Creator<DataNTSSP> CREATOR = new Parcelable.Creator<DataNTSSP>() {
		@Override
		public DataNTSSP createFromParcel(Parcel in) {
			return new DataNTSSP(in);
		}

		@Override
		public DataNTSSP[] newArray(int size) {
			return new DataNTSSP[size];
		}
	};

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getCode_type() {
		return code_type;
	}

	public void setCode_type(String code_type) {
		this.code_type = code_type;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getAdm() {
		return adm;
	}

	public void setAdm(String adm) {
		this.adm = adm;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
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

	public String getLanding_url() {
		return landing_url;
	}

	public void setLanding_url(String landing_url) {
		this.landing_url = landing_url;
	}

	public String getSsp_imp() {
		return ssp_imp;
	}

	public void setSsp_imp(String ssp_imp) {
		this.ssp_imp = ssp_imp;
	}

	public String getSsp_click() {
		return ssp_click;
	}

	public void setSsp_click(String ssp_click) {
		this.ssp_click = ssp_click;
	}

	public String getDsp_imp() {
		return dsp_imp;
	}

	public void setDsp_imp(String dsp_imp) {
		this.dsp_imp = dsp_imp;
	}

	public String getDsp_click() {
		return dsp_click;
	}

	public void setDsp_click(String dsp_click) {
		this.dsp_click = dsp_click;
	}

	public String getChk_ssp_click() {
		return chk_ssp_click;
	}

	public void setChk_ssp_click(String chk_ssp_click) {
		this.chk_ssp_click = chk_ssp_click;
	}
}

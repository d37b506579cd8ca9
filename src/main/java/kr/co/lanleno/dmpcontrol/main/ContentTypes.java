/*
 * Maps the content type names in an ad item to the int codes that AdLoader.getContentType returns;
 * VIDEO has no code of its own.
 */
package kr.co.lanleno.dmpcontrol.main;

public interface ContentTypes {

	public static final int htmlType = 1;

	public static final int defaultType = 2;

	public static final int imageType = 3;
	
	public static final String videoTypeName = "VIDEO";
	
	public static final String imageTypeName = "IMAGE";
	
	public static final String htmlTypeName = "HTML";

}

/*
 * Holds one ad group record whose target and filter package lists arrive as caret-separated
 * strings. Their setters keep the raw string and also split it into an array, and clear resets the
 * strings to empty.
 */
package com.brilavik.common.network.data;

public class DataAD implements IData {
	private String ad_group_no;
	private String pkg_target;
	private String pkg_target_list;
	private String pkg_filter;
	private String pkg_filter_list;
        /**
         * split takes a regex, so the caret is escaped to match literally: "a^b^c" gives
         * {"a","b","c"}. Trailing empties are dropped, so "a^b^" gives {"a","b"}, while "^a" gives
         * {"","a"}.
         */
        private String gubun = "\\^";
	private String[] pkgTargetList;
	private String[] pkgFilterList;
        public DataAD(){}
	public DataAD(final String ad_group_no, final String pkg_target,
			final String pkg_target_list, final String pkg_filter,
			final String pkg_filter_list) {
		setAd_group_no(ad_group_no);
		setPkg_target(pkg_target);
		setPkg_target_list(pkg_target_list);
		setPkg_filter(pkg_filter);
		setPkg_filter_list(pkg_filter_list);
	}

	public String getAd_group_no() {
		return ad_group_no;
	}

  public void setAd_group_no(String ad_group_no) {
		this.ad_group_no = ad_group_no;
	}

	public String getPkg_target() {
		return pkg_target;
	}

   public void setPkg_target(String pkg_target) {
		this.pkg_target = pkg_target;
	}

	public String getPkg_target_list() {
		return pkg_target_list;
	}

   /**
    * Null or empty input leaves pkgTargetList as it was, so after clear() the array still holds
    * the previous split.
    */
   public void setPkg_target_list(String pkg_target_list) {
		this.pkg_target_list = pkg_target_list;
		if(pkg_target_list != null && !"".equals(pkg_target_list) )
                setPkgTargetList(pkg_target_list.split(gubun));
              
	}

	public String getPkg_filter() {
		return pkg_filter;
	}

   public void setPkg_filter(String pkg_filter) {
		this.pkg_filter = pkg_filter;
	}

	public String getPkg_filter_list() {
		return pkg_filter_list;
	}

   public void setPkg_filter_list(String pkg_filter_list) {
		this.pkg_filter_list = pkg_filter_list;
                if(pkg_filter_list != null && !"".equals(pkg_filter_list))
                setPkgFilterList(pkg_filter_list.split(gubun));
	}

	public String[] getPkgTargetList() {
		return pkgTargetList;
	}

  /**
   * Storing an array directly does not update pkg_target_list, so the string and the array can
   * disagree.
   */
  public void setPkgTargetList(String[] pkgTargetList) {
		this.pkgTargetList = pkgTargetList;
	}

	public String[] getPkgFilterList() {
		return pkgFilterList;
	}

	 public void setPkgFilterList(String[] pkgFilterList) {
		this.pkgFilterList = pkgFilterList;
	}
        
        
	/**
	 * The strings become empty rather than null, and the derived arrays are kept.
	 */
	@Override
	public void clear() {
            setAd_group_no("");
            setPkg_target("");
            setPkg_target_list("");
            setPkg_filter("");
            setPkg_filter_list("");
	}
        
        /**
         * Prints only the raw string fields, not the split arrays; a field that was never set
         * prints as null.
         */
        @Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DataAD{\n");
                sb.append("ad_group_no : ").append(ad_group_no).append("\n");
                sb.append("pkg_target : ").append(pkg_target).append("\n");
                sb.append("pkg_target_list : ").append(pkg_target_list).append("\n");
                sb.append("pkg_filter : ").append(pkg_filter).append("\n");
                sb.append("pkg_filter_list : ").append(pkg_filter_list).append("\n");
		return sb.append("}\n").toString();
	}

}

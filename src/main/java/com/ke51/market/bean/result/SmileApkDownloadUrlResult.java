/*
 * Response giving the latest version string and its download URL at the top level.
 */
package com.ke51.market.bean.result;

public class SmileApkDownloadUrlResult extends BaseResult{
    public String last_ver;
    public String url;
}

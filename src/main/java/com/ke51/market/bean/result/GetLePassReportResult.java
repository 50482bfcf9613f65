/*
 * Report response model, outside BaseResult, giving an ad count and ads that each hold a list of
 * impression links.
 */
package com.ke51.market.bean.result;

import java.util.List;

/**
 * 上报注册获得的广告模型
 */
public class GetLePassReportResult {

    /**
     * 获取到的广告数量
     */
    public int adnum;

    public List<Ad> ads;

    public static class Ad {

        /**
         * 曝光链接
         */
        public List<String> impression_url;
    }

}

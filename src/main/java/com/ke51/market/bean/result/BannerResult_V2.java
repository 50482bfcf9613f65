/*
 * Banner response whose list holds Banner objects, each with an order index, ad type, link and
 * image address, plus a rotation interval kept as text.
 */
package com.ke51.market.bean.result;

import java.util.ArrayList;

/**
 * 轮播图广告图结果
 */
public class BannerResult_V2 extends BaseResult {

    public Result result;

    public static class Result{
        /** 切换频率 */
        public String interval;

        /** 广告列表 */
        public ArrayList<Banner> list;
    }

    public static class Banner {
        /**  顺序 */
        public int index;

        /** 广告类型 */
        public String ad_type;

        /** 广告连接 */
        public String ad_url;

        /** 广告图片连接地址 */
        public String ad_img;

    }

}

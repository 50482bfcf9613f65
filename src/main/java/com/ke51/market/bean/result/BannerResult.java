/*
 * Banner response whose result holds a rotation interval kept as text and a list of image strings.
 */
package com.ke51.market.bean.result;

import java.util.ArrayList;

/**
 * 轮播图广告图结果
 */
public class BannerResult extends BaseResult {

    public Result result;

    public class Result{
        /**
         * 切换频率
         */
        public String interval;
        /**
         * 轮播广告图列表
         */
        public ArrayList<String> list;
    }

}

/*
 * Response wrapping a list of member consumption records in its static nested result.
 */
package com.ke51.market.bean.result;

import com.ke51.market.bean.MemberConsumeRecord;

import java.util.List;

public class MemberConsumeRecordResult extends BaseResult {
    public Result result;

    public static class Result {
        public List<MemberConsumeRecord> data;
    }

}

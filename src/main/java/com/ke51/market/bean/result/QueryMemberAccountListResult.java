/*
 * Response wrapping a list of member account data entries inside its nested result.
 */
package com.ke51.market.bean.result;

import com.ke51.market.bean.MemberAccountData;

import java.util.List;

public class QueryMemberAccountListResult extends BaseResult {
    public Result result;

    public class Result {
        public List<MemberAccountData> list;
    }
}

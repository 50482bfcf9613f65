/*
 * Login response whose nested result holds the issued token string.
 */
package com.ke51.market.bean.result;

public class LoginResult extends BaseResult {

    public Result result;

    public class Result {
        public String token;
    }
}

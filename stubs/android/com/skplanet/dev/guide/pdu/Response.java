/*
 * STAND-IN for the T store sample's payment response: result code, message, transaction id and
 * receipt.
 */
package com.skplanet.dev.guide.pdu;

public class Response {
    public Result result;

    public static class Result {
        public String code, message, txid, receipt;
    }

    @Override
    public String toString() {
        return result == null ? "Response[]" : "Response[code=" + result.code + ", message=" + result.message
                + ", txid=" + result.txid + ", receipt=" + result.receipt + "]";
    }
}

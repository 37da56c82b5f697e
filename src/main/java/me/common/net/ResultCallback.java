/*
 * Single-method callback that is handed one NetUtil.Result.
 */
package me.common.net;

public interface ResultCallback {
     void onResult(NetUtil.Result result);
}

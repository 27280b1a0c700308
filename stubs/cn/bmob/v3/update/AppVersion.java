/*
 * Stand-in for the row of the Bmob update service's AppVersion table.
 */
package cn.bmob.v3.update;

class AppVersion extends UpdateResponse {
}

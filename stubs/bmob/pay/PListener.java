/*
 * Stand-in for Bmob pay's PListener: what an order reports.
 */
package bmob.pay;

public interface PListener {
    void orderId(String orderId);

    void succeed();

    void fail(int code, String reason);

    void unknow();
}

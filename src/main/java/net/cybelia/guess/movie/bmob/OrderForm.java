/*
 * Bmob order record that links a payment order number to the points it grants, with paid and used
 * flags that the setters flip. Every field is a wrapper or reference type, so each one can be
 * absent.
 */
package net.cybelia.guess.movie.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 订单，其objectId即激活码。未设置的字段为null，部分更新时保持不变
 */
public class OrderForm extends BmobObject {

    private String orderId;             // 支付订单号
    private String name;
    private String body;
    private Integer point;              // 积分
    private Boolean isPay;              // 是否已支付
    private String payType;             // 支付方式
    private String channel;             // 渠道
    private Boolean availability;       // 是否已使用
    private Double money;               // 金额

    /**
     * No-argument form for building objects from results, or for setting only a few fields through
     * the setters before an update.
     */
    public OrderForm() {
    }

    /**
     * Full constructor for a new order; its arguments map one-to-one onto the fields in
     * declaration order.
     */
    public OrderForm(String orderId, String name, String body, Integer point, Boolean isPay, String payType,
                     String channel, Boolean availability, Double money) {
        this.orderId = orderId;
        this.name = name;
        this.body = body;
        this.point = point;
        this.isPay = isPay;
        this.payType = payType;
        this.channel = channel;
        this.availability = availability;
        this.money = money;
    }

    public Integer getPoint() {
        return point;
    }

    /**
     * The bean name getIsPay matches the isPay field; null means the flag was never set.
     */
    public Boolean getIsPay() {
        return isPay;
    }

    public void setIsPay(Boolean isPay) {
        this.isPay = isPay;
    }

    /**
     * Wrapper type: null when the field was never set, which differs from false.
     */
    public Boolean getAvailability() {
        return availability;
    }

    public void setAvailability(Boolean availability) {
        this.availability = availability;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}

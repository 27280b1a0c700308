/*
 * Fixed offer of points: the money amount, the points granted and a type string, set once in the
 * constructor and never changed.
 */
package net.cybelia.guess.movie.data;

/**
 * 获取积分的方式：金额、积分和类型
 */
public class PointData {

    private double money;
    private int point;
    private String type;

    public PointData(double money, int point, String type) {
        this.money = money;
        this.point = point;
        this.type = type;
    }

    public double getMoney() {
        return money;
    }

    public int getPoint() {
        return point;
    }

    public String getType() {
        return type;
    }
}

/*
 * Payment method choice: a numeric id with a display name, both fixed at construction.
 */
package net.cybelia.guess.movie.data;

/**
 * 支付方式
 */
public class PayData {

    private int id;
    private String name;

    public PayData(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

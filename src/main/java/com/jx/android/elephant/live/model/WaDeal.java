/*
 * Purchasable item read by Gson: id, name, price as a double and sales as a string.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WaDeal implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public double price;
    @Expose
    public String sales;
}

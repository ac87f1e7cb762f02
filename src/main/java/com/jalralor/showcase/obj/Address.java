package com.jalralor.showcase.obj;

import com.jalralor.showcase.obj.root.RootObject;

/**
 * Address row (venue line, city, state).
 */
public class Address extends RootObject {

    public static final int OBJECT_ID = 994;

    private String address1;
    private String city;
    private String state;

    public Address() {
        this.objectId = OBJECT_ID;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}

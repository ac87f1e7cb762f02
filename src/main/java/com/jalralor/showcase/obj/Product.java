/*
 * Carries a product's key, name and image value as immutable fields. They are set once in the
 * constructor, which does no checks on its arguments.
 */
package com.jalralor.showcase.obj;

/**
 * A trending exhibitor product of the mobile dashboard.
 */
public class Product {
    private final String key;
    private final String name;
    private final String image;

    public Product(String key, String name, String image) {
        this.key = key;
        this.name = name;
        this.image = image;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
